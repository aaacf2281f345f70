/*
 * Plays the MIDI resource /sound/<index>.mid through one lazily created shared instance. play
 * closes any current Player before it creates the next one, so at most one track sounds at a time,
 * and play and stop synchronize on that instance.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 声音管理：播放资源中的 MIDI 曲目 /sound/<序号>.mid，0 号为循环的背景音乐。
 */
public final class SoundManager {
    private static SoundManager instance;
    private Player player;

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * 返回播放器（即本对象，提供 play 与 stop）。
     */
    public final SoundManager getPlayer() {
        return this;
    }

    public final synchronized void play(int index) {
        stop();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/sound/" + index + ".mid"), "audio/midi");
            // A loop count of -1 is MMAPI's loop-forever value, so track 0 repeats until stop is
            // called; every other track plays once.
            player.setLoopCount(index == 0 ? -1 : 1);
            player.start();
        } catch (Exception e) {
            System.out.println("SoundManager play " + index + " : " + e.getMessage());
        }
    }

    public final synchronized void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
