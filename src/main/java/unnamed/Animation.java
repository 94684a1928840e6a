/*
 * Plays frame sequences from a SpriteSheet loaded from a ".bin" resource, and tests hitbox
 * overlaps between frames. Sheets are shared between instances through three parallel static
 * Vectors keyed by path, each with a reference count. The constructor raises that count and
 * release() lowers it, freeing the sheet's images when the count would reach zero. play() is
 * called once per tick: it picks the action, moves frameIndex once the frame's duration is reached
 * and adds 100 to frameTick. draw() and getFrame() then read the current frame, and each instance
 * should call release() once when done so the counts match.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Animation {
    public int frameIndex;
    private boolean playing;
    private boolean finished;
    /**
     * Full passes still to play; play() stops playback when a pass brings this to exactly 0.
     */
    private int repeatsLeft;
    /**
     * Time spent on the current frame, raised by 100 per play() call and compared with the frame's
     * entry in frameDurations.
     */
    public int frameTick;
    public int actionId;
    private SpriteSheet sheet;
    /**
     * sheetPaths, sheets and refCounts are parallel: index i in each refers to the same sheet, and
     * every add or remove touches all three at that index.
     */
    private static Vector sheetPaths = new Vector();
    private static Vector sheets = new Vector();
    private static Vector refCounts = new Vector();

    public final int getSequenceCount() {
        return this.sheet.sequences.length;
    }

    public Animation(String path) {
        this(path, false);
    }

    public Animation(String path, boolean preload) {
        int index;
        this.playing = false;
        this.finished = false;
        this.repeatsLeft = 0;
        // Normalizing the suffix makes "x" and "x.bin" share one cache entry.
        if (!path.endsWith(".bin")) {
            path = new StringBuffer().append(path).append(".bin").toString();
        }
        // sheets are shared and reference counted by path
        if ((index = sheetPaths.indexOf(path)) != -1) {
            SpriteSheet spriteSheet = (SpriteSheet)sheets.elementAt(index);
            int count = (Integer)refCounts.elementAt(index);
            refCounts.setElementAt(new Integer(count + 1), index);
            this.sheet = spriteSheet;
        } else {
            SpriteSheet spriteSheet = new SpriteSheet(path, preload);
            this.sheet = spriteSheet;
            sheetPaths.addElement(path);
            sheets.addElement(spriteSheet);
            refCounts.addElement(new Integer(1));
        }
    }

    public final void reset() {
        this.frameIndex = 0;
        this.frameTick = 0;
    }

    public final void play(int action, int repeats) {
        if (action >= this.sheet.sequences.length) {
            return;
        }
        // Only a change of action restarts from frame 0, so calling play() every tick with the
        // same action keeps its progress.
        if (this.actionId != action) {
            this.frameIndex = 0;
            this.frameTick = 0;
            this.finished = false;
        }
        this.playing = true;
        // A new repeat count is taken only once the previous one has run out. A repeats of 0 or
        // less is decremented past 0 and never equals it, so the sequence keeps looping.
        if (this.repeatsLeft <= 0) {
            this.repeatsLeft = repeats;
        }
        this.actionId = action;
        if (this.playing) {
            try {
                // The check runs before the tick is added. With a duration of 200, call one sees 0
                // and call two sees 100; call three sees 200 and advances, so the frame is kept
                // for two calls.
                if (this.frameTick >= this.sheet.sequences[this.actionId].frameDurations[this.frameIndex]) {
                    this.frameTick = 0;
                    if (this.frameIndex < this.sheet.sequences[this.actionId].frames.length - 1) {
                        ++this.frameIndex;
                        this.finished = false;
                    } else {
                        // On the last frame a pass is used up: with passes left it wraps to frame
                        // 0, otherwise playing becomes false and the last frame stays shown.
                        this.finished = true;
                        --this.repeatsLeft;
                        if (this.repeatsLeft == 0) {
                            this.playing = false;
                        } else {
                            this.frameIndex = 0;
                        }
                    }
                }
            }
            catch (Exception exception) {
                System.out.println(new StringBuffer().append("ID = ").append(action).toString());
                System.out.println(new StringBuffer().append("currentFrameID = ").append(this.frameIndex).toString());
                System.out.println(new StringBuffer().append("currActionId =  ").append(this.actionId).toString());
                System.out.println(new StringBuffer().append("ag.actions[currActionId].length =  ").append(this.sheet.sequences[this.actionId].frames.length).toString());
                exception.printStackTrace();
            }
            this.frameTick += 100;
        }
    }

    public final void draw(Graphics graphics, int x, int y) {
        this.sheet.sequences[this.actionId].frames[this.frameIndex].draw(graphics, x, y);
    }

    /**
     * True when any type-1 box of the first set, offset by (x, y), overlaps any type-0 box of the
     * second set, offset by (x2, y2).
     */
    public static boolean attackHits(Hitbox[] hitboxes, int x, int y, Hitbox[] hitboxes2, int x2, int y2) {
        for (int i = 0; i < hitboxes.length; ++i) {
            Hitbox hitbox;
            if ((hitbox = hitboxes[i]).type != 1) continue;
            for (int j = 0; j < hitboxes2.length; ++j) {
                Hitbox hitbox2;
                if ((hitbox2 = hitboxes2[j]).type != 0 || !Util.rectsOverlap(hitbox.x + x, hitbox.y + y, hitbox.width, hitbox.height, hitbox2.x + x2, hitbox2.y + y2, hitbox2.width, hitbox2.height)) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as attackHits, but the first set's box type comes from the caller; type 1 gives
     * attackHits and type 0 gives bodyHits.
     */
    public static boolean hitsOfType(Hitbox[] hitboxes, int x, int y, Hitbox[] hitboxes2, int x2, int y2, int type) {
        for (int i = 0; i < hitboxes.length; ++i) {
            Hitbox hitbox;
            if ((hitbox = hitboxes[i]).type != type) continue;
            for (int j = 0; j < hitboxes2.length; ++j) {
                Hitbox hitbox2;
                if ((hitbox2 = hitboxes2[j]).type != 0 || !Util.rectsOverlap(hitbox.x + x, hitbox.y + y, hitbox.width, hitbox.height, hitbox2.x + x2, hitbox2.y + y2, hitbox2.width, hitbox2.height)) continue;
                return true;
            }
        }
        return false;
    }

    public static boolean bodyHits(Hitbox[] hitboxes, int x, int y, Hitbox[] hitboxes2, int x2, int y2) {
        for (int i = 0; i < hitboxes.length; ++i) {
            Hitbox hitbox;
            if ((hitbox = hitboxes[i]).type != 0) continue;
            for (int j = 0; j < hitboxes2.length; ++j) {
                Hitbox hitbox2;
                if ((hitbox2 = hitboxes2[j]).type != 0 || !Util.rectsOverlap(hitbox.x + x, hitbox.y + y, hitbox.width, hitbox.height, hitbox2.x + x2, hitbox2.y + y2, hitbox2.width, hitbox2.height)) continue;
                return true;
            }
        }
        return false;
    }

    public final SpriteFrame getFrame() {
        return this.sheet.sequences[this.actionId].frames[this.frameIndex];
    }

    public final Rect getBounds(int index) {
        // Reads frame 0 of the current action, not the frame at frameIndex.
        return this.sheet.sequences[this.actionId].frames[0].getBounds();
    }

    public final boolean isStopped() {
        if (!this.playing) {
            return true;
        }
        return false;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final Sequence getSequence() {
        return this.sheet.sequences[this.actionId];
    }

    public final void release() {
        // Looks the sheet up by path; the last reference removes all three entries at that index
        // and frees the sheet's images.
        int index = sheetPaths.indexOf(this.sheet.path);
        int count = (Integer)refCounts.elementAt(index);
        if (count > 1) {
            refCounts.setElementAt(new Integer(count - 1), index);
        } else {
            sheetPaths.removeElementAt(index);
            SpriteSheet spriteSheet = (SpriteSheet)sheets.elementAt(index);
            sheets.removeElementAt(index);
            spriteSheet.releaseImages();
            refCounts.removeElementAt(index);
        }
    }

    /**
     * True if any frame of the given action has a zone of type 0.
     */
    public final boolean hasAttackZone(int action) {
        Sequence sequence = this.sheet.sequences[action];
        for (int i = 0; i < sequence.frames.length; ++i) {
            SpriteFrame spriteFrame = sequence.frames[i];
            for (int j = 0; j < spriteFrame.zones.length; ++j) {
                if (spriteFrame.zones[j].type != 0) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * True if any frame of the given action has a zone of type 1.
     */
    public final boolean hasDefenseZone(int action) {
        Sequence sequence = this.sheet.sequences[action];
        for (int i = 0; i < sequence.frames.length; ++i) {
            SpriteFrame spriteFrame = sequence.frames[i];
            for (int j = 0; j < spriteFrame.zones.length; ++j) {
                if (spriteFrame.zones[j].type != 1) continue;
                return true;
            }
        }
        return false;
    }
}
