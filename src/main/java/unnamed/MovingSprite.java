/*
 * Sprite moved by simple per-step velocity and acceleration and drawn by a host Animation. advance
 * moves it and plays the action stored in hitWidth, reset2 restores the start position and motion,
 * and reset releases the host.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MovingSprite extends Sprite {
    private int velX, velY, accX, accY;
    public int startX, startY;
    private int startVelX, startVelY, startAccX, startAccY;
    public boolean visible2, looping;
    public int frameCount, lifetime;
    public Animation host;

    public MovingSprite() {
    }

    /**
     * Velocity and acceleration start at zero; zorder becomes lifetime, and speed becomes the
     * animation action kept in hitWidth.
     */
    public MovingSprite(int x2, int y2, int velx, int vely, int accx, int accy,
                        int mass, int rotation, int zorder, boolean active,
                        boolean flip, Animation host, int speed) {
        x = x2;
        y = y2;
        velX = 0;
        velY = 0;
        accX = 0;
        accY = 0;
        startX = x2;
        startY = y2;
        startVelX = 0;
        startVelY = 0;
        startAccX = 0;
        startAccY = 0;
        frameCount = 3;
        lifetime = zorder;
        visible2 = true;
        looping = false;
        this.host = host;
        hitWidth = speed;
    }

    public final void update() {
    }

    public void advance() {
        // Position moves by the old velocity before acceleration is added; with velY 2 and accY 1,
        // y gains 2 and velY becomes 3.
        x += velX;
        y += velY;
        velX += accX;
        velY += accY;
        // hitWidth is used as the animation action; a looping sprite repeats it, others play it
        // once.
        if (looping) {
            host.play(hitWidth, -1);
        }
        else {
            host.play(hitWidth, 1);
        }
    }

    public final void reset2() {
        x = startX;
        y = startY;
        accX = startAccX;
        accY = startAccY;
        velX = startVelX;
        velY = startVelY;
    }

    public final void reset() {
        // The host is released and nulled, so advance and draw must not be called afterwards.
        host.release();
        host = null;
    }

    public final void draw(Graphics graphics, int x2, int y2) {
        // x2 and y2 are subtracted as a view offset, giving screen coordinates.
        host.draw(graphics, x - x2, y - y2);
    }

    public final int getBottom() {
        return y;
    }
}
