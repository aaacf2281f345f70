/*
 * Loading and sound-selection canvas: construction starts a background thread running GameLoop.
 * Each paint draws one of three screens into a static off-screen buffer, chosen from
 * ImageCache.stage and the local progress counter, then copies the buffer to the display. Up to
 * stage 20 a white logo screen shows; above that, a progress bar with logo, word image and
 * percentage; once progress reaches 80, three sound images. runFrame performs one synchronous
 * repaint padded to frameDelay, and keyPressed hands control to the game through startGame once
 * stage is 100.
 */
package unnamed;

import com.dalvanix.hywl.hqxb.HQXBmainMIDP;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {
    /**
     * Bar position from 0 to 80; paint raises it by 2 per call, so it advances once per repaint
     * rather than once per loading step.
     */
    private int        progress;
    private Thread     loaderThread;
    /**
     * Target frame length in milliseconds used by runFrame.
     */
    private long       frameDelay;
    private HQXBmainMIDP game;
    /**
     * Static, so every GameView shares one buffer; each constructor replaces it with one sized to
     * that canvas.
     */
    private static Image buffer;
    private static Graphics bufferGraphics;

    public GameView(HQXBmainMIDP game) {
        // Passing false leaves key events delivered, which keyPressed depends on.
        super(false);

        progress = 0;
        loaderThread = new Thread(new GameLoop(this));
        frameDelay = 25;

        // Switched before the buffer is sized so getWidth and getHeight are read in full-screen
        // mode.
        setFullScreenMode(true);
        this.game = game;
        buffer = Image.createImage(getWidth(), getHeight());
        bufferGraphics = buffer.getGraphics();

        loaderThread.start();
    }

    public final void paint(final Graphics g) {
        super.paint(g);
        // All drawing goes to the off-screen buffer first and is copied to g in one call at the
        // end, so a half-drawn frame is never shown.
        Graphics graphics = bufferGraphics;
        graphics.setColor(0, 0, 0);
        // Cleared to black each frame; the early-stage branch overdraws it with white.
        graphics.fillRect(0, 0, getWidth(), getHeight());

        // progress runs up to 80; at that point the sound choice screen is shown
        if (this.progress >= 80) {
             // Image 0 is centred horizontally with its bottom edge on the vertical midpoint;
             // images 1 and 2 sit in the bottom-left and bottom-right corners.
             graphics.drawImage(
                    ImageLoader.getInstance().getSoundImages()[0],
                    (getWidth() - ImageLoader.getInstance().getSoundImages()[0].getWidth()) / 2,
                    getHeight() / 2 - ImageLoader.getInstance().getSoundImages()[0].getHeight(),
                    Graphics.TOP | Graphics.LEFT);
          
            graphics.drawImage(
                    ImageLoader.getInstance().getSoundImages()[1],
                    0,
                    getHeight() - ImageLoader.getInstance().getSoundImages()[1].getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        
            graphics.drawImage(
                    ImageLoader.getInstance().getSoundImages()[2],
                    getWidth() - ImageLoader.getInstance().getSoundImages()[2].getWidth(),
                    getHeight() - ImageLoader.getInstance().getSoundImages()[2].getHeight(),
                    Graphics.TOP | Graphics.LEFT);
      
        } else {
            if (ImageCache.stage > 20) {
                // the bar only advances while it stays behind the loading stage
                if (this.progress <= ImageCache.stage - 20) {
                    // Example: with stage 60 the bar climbs 0, 2, ... 40, 42 and stops, since 42
                    // exceeds 40; reaching 80 needs a stage of at least 98, because 78 must not
                    // exceed stage minus 20.
                    progress += 2;
                }
                // Scales 0..80 to 0..200 pixels: progress 40 gives 100, and 80 fills the 200-pixel
                // bar inside the 202-wide frame drawn from x 19.
                int progressWidth = this.progress * 200 / 80;
                graphics.setColor(184, 237, 252);
                // Two bands, a 4-pixel light strip over a 5-pixel darker one, form the 9-pixel bar
                // 70 pixels below centre.
                graphics.fillRect(20, getHeight() / 2 + 70, progressWidth, 4);
                graphics.setColor(63, 205, 248);
                graphics.fillRect(20, getHeight() / 2 + 70 + 4, progressWidth, 5);
                graphics.setColor(255, 255, 0);
                // Two nested yellow outlines, one and two pixels outside the bar.
                graphics.drawRect(19, getHeight() / 2 + 69, 202, 11);
                graphics.drawRect(18, getHeight() / 2 + 68, 204, 13);
                graphics.drawImage(
                        ImageLoader.getInstance().getLogoImage(),
                        getWidth() / 2,
                        getHeight() / 2 - 20,
                        Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(
                        ImageLoader.getInstance().getWordImage(),
                        getWidth() / 2,
                        getHeight() - getHeight() / 3,
                        Graphics.HCENTER | Graphics.VCENTER);
                graphics.setColor(255, 255, 255);
                // Percentage is progress scaled to 100 with integer division: progress 42 shows
                // 52%.
                String loadText = new StringBuffer(
                        Strings.loadingText)
                        .append(100 * this.progress / 80).append(
                                "%").toString();
                // Centred horizontally from the current font's width of the text, two line heights
                // above the bottom edge.
                graphics.drawString(loadText,
                        (getWidth() - graphics.getFont().stringWidth(loadText)) / 2,
                        getHeight()
                                - 2 * graphics.getFont().getHeight(),
                        Graphics.TOP | Graphics.LEFT);
       
            } else {
                // Stage 20 or below: white background with the dllogo image and no bar.
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.drawImage(
                        ImageLoader.getInstance().getDllogoImage(),
                        getWidth() / 2,
                        getHeight() / 2 - 20,
                        Graphics.HCENTER | Graphics.VCENTER);
                
            }
        }

        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void runFrame() {
        // Times the repaint plus serviceRepaints, which blocks until paint has run, so elapsed
        // includes drawing.
        long frameStart = System.currentTimeMillis();
        repaint();
        serviceRepaints();
        long elapsed = System.currentTimeMillis() - frameStart;
        try {
            // Example: a 10 ms frame sleeps 15 ms to make 25; a frame of 25 ms or more returns
            // without sleeping.
            if (elapsed >= frameDelay) {
                return;
            } else {
                Thread.sleep(frameDelay - elapsed);
                return;
            }
        } catch (InterruptedException e) {
            // An interrupt just ends the wait early.
            return;
        }
    }

    protected final void keyPressed(int keyCode) {
        // Keys are ignored until the loading stage is exactly 100.
        if (ImageCache.stage == 100) {
            // Key -6 stores 1 and -7 stores 0 through setSoundOnOff; any other key leaves the
            // setting unchanged, and every key at this stage starts the game.
            if (keyCode == -6) {
                GameConfig.getInstance().setSoundOnOff(1);
            }
            if (keyCode == -7) {
                GameConfig.getInstance().setSoundOnOff(0);
            }
            game.startGame();
        }
    }
}
