package unnamed;

import java.io.DataInputStream;

/**
 * One action of a sprite sheet: the frames it shows in turn, how long each lasts (compared with
 * Animation.frameTick, which grows by 100 a tick) and an event code per frame (0 makes a shooter
 * fire). Record: s2 count, then count times { s2 frame index, s2 duration, s1 event }.
 */
public final class Sequence {
    public SpriteFrame[] frames;
    public short[] frameDurations;
    public byte[] frameEvents;

    /**
     * index is not read. A read error is swallowed, leaving the arrays allocated with their later
     * entries null or zero.
     */
    protected final void load(int index, DataInputStream dataInputStream, SpriteSheet sheet) {
        try {
            // Read as a signed short, so a count above 32767 comes out negative and the allocation
            // throws.
            int count = dataInputStream.readShort();
            this.frames = new SpriteFrame[count];
            this.frameDurations = new short[count];
            this.frameEvents = new byte[count];
            for (int i = 0; i < count; ++i) {
                // The frame index refers to sheet.frames, which are loaded before the sequences.
                this.frames[i] = sheet.frames[dataInputStream.readShort()];
                this.frameDurations[i] = dataInputStream.readShort();
                this.frameEvents[i] = dataInputStream.readByte();
            }
        } catch (Exception e) {
        }
    }
}
