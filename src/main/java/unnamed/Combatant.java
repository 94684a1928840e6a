/*
 * A shot that moves in a straight line from its start point towards a target over duration steps.
 * It keeps the Actor that fired it and plays its animation at each step.
 */
package unnamed;

public final class Combatant
extends MovingSprite {
    public static byte speed = 30;
    public static byte flightTime = 8;
    public static int[] shotTypes = new int[]{100, 150};
    public static int[] bossShotTypes = new int[]{250, 250, 300, 300};
    private int targetX;
    private int targetY;
    private int step;
    private int duration;
    private Actor actor;
    private int delay;

    public final Actor getOwner() {
        return this.actor;
    }

    // moves linearly from the start point towards the target
    public final void advance() {
        // Each step sets the point step/duration of the way along: start x 10, target 70, duration
        // 6 and step 3 give 10 + 60 * 3 / 6 = 40. A duration of 0 throws on this division.
        this.x = this.startX + (this.targetX - this.startX) * this.step / this.duration;
        this.y = this.startY + (this.targetY - this.startY) * this.step / this.duration;
        // step is not capped, so once it passes duration the shot keeps going beyond the target.
        ++this.step;
        if (this.host != null) {
            this.host.play(this.hitWidth, this.delay);
        }
    }

    public Combatant(int x, int y, int targetX, int targetY, int duration, int interval, int frameCount, int lifetime, Animation animation, int hitWidth, Actor actor, int delay) {
        this.x = x;
        this.y = y;
        this.startX = x;
        this.startY = y;
        this.targetX = targetX;
        this.targetY = targetY;
        this.duration = duration;
        this.frameCount = frameCount;
        // lifetime names the map layer ActorManager puts the sprite on.
        this.lifetime = lifetime;
        this.host = animation;
        this.hitWidth = hitWidth;
        this.actor = actor;
        this.delay = delay;
    }
}
