/*
 * Drives the menu screens of the shared game canvas. Each test forces the main menu, picks entries
 * by setting menuIndex and pressing FIRE, then follows keys through the tutorial, help, about,
 * pause, high-score and gallery screens by reading the state field. pixel renders a frame off
 * screen to see whether a drawing changed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class ScreensTest {
    private static final int MENU = 0, ASK_TRAINING = 1, TRAINING = 2, PLAY = 3, PAUSE = 4, HELP = 7, ABOUT = 8,
            SCORES = 9, GALLERY = 10;
    private Object canvas;

    @Before
    public void openTheMenu() throws Exception {
        canvas = GameHost.start(GameHost.LEFT_SOFT);
        GameHost.set(canvas, "state", new Integer(MENU));
    }

    private void choose(int entry) throws Exception {
        GameHost.set(canvas, "menuIndex", new Integer(entry));
        GameHost.key(GameHost.FIRE);
    }

    /** Paints the canvas off screen and reads one pixel. */
    private int pixel(int x, int y) throws Exception {
        // This is the same size as the device GameHost starts, so the coordinates match the real
        // screen.
        Image image = Image.createImage(240, 320);
        canvas.getClass().getMethod("paint", new Class[] {Graphics.class}).invoke(canvas, new Object[] {image.getGraphics()});
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    private int state() throws Exception {
        return GameHost.getInt(canvas, "state");
    }

    @Test
    public void tutorialPagesAdvanceAndTheExitPromptReturnsToTheMenu() throws Exception {
        choose(1);
        assertEquals(TRAINING, state());
        GameHost.key(GameHost.FIRE);
        assertEquals(1, GameHost.getInt(canvas, "page"));
        // Two right soft presses leave the tutorial open; a third followed by left soft leaves it
        // for the menu.
        GameHost.key(GameHost.RIGHT_SOFT);
        GameHost.key(GameHost.RIGHT_SOFT);
        assertEquals(TRAINING, state());
        GameHost.key(GameHost.RIGHT_SOFT);
        GameHost.key(GameHost.LEFT_SOFT);
        assertEquals(MENU, state());
    }

    @Test
    public void newGameOffersTheTutorialThenLevelOneAndHashReturnsToTheLevel() throws Exception {
        choose(0);
        assertEquals(ASK_TRAINING, state());
        // Left soft accepts the tutorial, which then takes one FIRE per introLines entry before
        // level 1 starts.
        GameHost.key(GameHost.LEFT_SOFT);
        for (int i = 0; i < Strings.introLines.length; i++) {
            assertEquals(TRAINING, state());
            GameHost.key(GameHost.FIRE);
        }
        assertEquals(PLAY, state());
        assertEquals(1, GameHost.getInt(canvas, "level"));
        // # reopens the tutorial from play with the clock stopped, and the same right-then-left
        // exit now returns to PLAY instead of the menu.
        GameHost.key('#');
        assertEquals(TRAINING, state());
        Object time = GameHost.get(canvas, "timeLeft");
        Thread.sleep(200);
        assertEquals(time, GameHost.get(canvas, "timeLeft"));
        GameHost.key(GameHost.RIGHT_SOFT);
        GameHost.key(GameHost.LEFT_SOFT);
        assertEquals(PLAY, state());
    }

    @Test
    public void helpAndAboutPageThroughAndReturn() throws Exception {
        choose(6);
        // Help takes two FIREs to page through and leaves on the third; about has a single page.
        GameHost.keys("55");
        assertEquals(HELP, state());
        GameHost.keys("5");
        assertEquals(MENU, state());
        choose(7);
        GameHost.keys("5");
        assertEquals(ABOUT, state());
        GameHost.keys("5");
        assertEquals(MENU, state());
    }

    @Test
    public void pauseMenuOpensHelpAndFlipsTheSound() throws Exception {
        GameHost.newGame();
        GameHost.key(GameHost.RIGHT_SOFT);
        // Two 8s and FIRE pick help from the pause menu, and right soft comes back to the pause
        // menu.
        GameHost.keys("885");
        assertEquals(HELP, state());
        GameHost.key(GameHost.RIGHT_SOFT);
        assertEquals(PAUSE, state());
        int sound = GameHost.storeInts("HQXBGAMECONFIG", 1)[0];
        // One more 8 and FIRE flip the sound flag, which is saved as the first int of the config
        // store: 0 becomes 1 and 1 becomes 0.
        GameHost.keys("85");
        assertEquals(1 - sound, GameHost.storeInts("HQXBGAMECONFIG", 1)[0]);
    }

    @Test
    public void aFinishedGamesScoreShowsFirstInTheHighScores() throws Exception {
        // The stored 500 gives the new score an existing entry to rank against.
        HighScores.getInstance().addScore("A|B", 500);
        GameHost.newGame();
        GameHost.set(canvas, "score", new Integer(98765));
        GameHost.set(canvas, "timeLeft", new Long(1));
        GameHost.waitFor("game over", new GameHost.Check() {
            public boolean ok() throws Exception {
                return state() == 12;
            }
        });
        // FIRE leaves the game-over screen for the menu, where entry 3 opens the high scores.
        GameHost.key(GameHost.FIRE);
        choose(3);
        assertEquals(SCORES, state());
        assertEquals("98765", GameHost.call("unnamed.HighScores", "getScore1", new Object[0]));
    }

    @Test
    public void aCollectedAntiqueShowsItsCounterInTheGallery() throws Exception {
        choose(2);
        assertEquals(GALLERY, state());
        int empty = pixel(183, 53);
        // Bumps the counter at (3, 0) directly, after which the gallery must paint the pixel at
        // (183,53) differently.
        GameHost.call("unnamed.GameConfig2", "incrementCounter", new Object[] {new Integer(3), new Integer(0)});
        assertTrue(empty != pixel(183, 53));
        GameHost.key(GameHost.FIRE);
        assertEquals(MENU, state());
    }
}
