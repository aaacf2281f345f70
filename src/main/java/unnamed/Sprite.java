/*
 * Reads frame rectangles from a resource of big-endian shorts: the action count, then for each
 * action a frame count followed by x, y, w, h for each frame. It then draws the current frame of
 * the current action from the sheet at the set position. Callers pick an action, advance it with
 * nextFrame each tick, and paint.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵：从 .sprite 文件读取每个动作的帧矩形（动作数；每个动作的帧数；每帧 x, y, w, h），
 * 在图片上按当前动作和帧绘制。
 */
public final class Sprite {
    private Image sheet;
    private short[][][] frames;
    private int action;
    private int frame;
    private int x;
    private int y;

    public Sprite(String spritePath, Image sheet) {
        this.sheet = sheet;
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(spritePath));
            frames = new short[dis.readShort()][][];
            for (int a = 0; a < frames.length; a++) {
                frames[a] = new short[dis.readShort()][4];
                for (int f = 0; f < frames[a].length; f++) {
                    for (int i = 0; i < 4; i++) {
                        frames[a][f][i] = dis.readShort();
                    }
                }
            }
            dis.close();
        } catch (IOException e) {
            System.out.println("Sprite " + spritePath + " : " + e.getMessage());
        }
    }

    public final void setAction(int action) {
        // The frame resets only when the action changes, so callers can set the same action every
        // tick without restarting its animation.
        if (this.action != action) {
            this.action = action;
            frame = 0;
        }
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void nextFrame() {
        // Wraps back to 0, e.g. with 3 frames, frame 2 becomes 0; the current action needs at
        // least one frame.
        frame = (frame + 1) % frames[action].length;
    }

    public final void paint(Graphics g) {
        short[] r = frames[action][frame];
        // Transform 0 draws the region unrotated, and the TOP|LEFT anchor puts its top-left corner
        // at (x, y).
        g.drawRegion(sheet, r[0], r[1], r[2], r[3], 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
