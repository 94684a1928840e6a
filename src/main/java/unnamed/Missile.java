package unnamed;

/**
 * One falling particle of the opening story (StoryScene.missiles).
 */
public final class Missile {
    public int x;
    public int y;
    public int vx;
    public int vy;
    public int accel;
    public int speedTarget;
    public boolean alive;
}
