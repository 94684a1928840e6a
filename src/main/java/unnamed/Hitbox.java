package unnamed;

/**
 * One collision zone of a sprite frame, relative to the frame's anchor. Type 0 is the body, 1 to 3
 * are attack zones of rising strength.
 */
public final class Hitbox {
    /**
     * x and y are relative, so the sprite's position must be added before testing.
     */
    public int type;
    public int x;
    public int y;
    public int width;
    public int height;
}
