/*
 * Shows short-lived score popups that rise, hover and vanish, drawn from horizontal strips of
 * glyph cells cut out with clip rectangles. Each popup gets a position, kind and value, is
 * advanced by update() once per frame and is painted by render(), which passes its strip to
 * drawDigits. loadImages() must fill the shared strip array before any render. The static helpers
 * draw numbers and digit text from any strip the caller passes in.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FloatingScore {
    private int x;
    private int y;
    private byte type;
    private int value;
    private int step = 0;
    private int repeat = 0;
    private boolean alive;
    public static byte KIND_NEUTRAL = 0;
    public static byte KIND_PLUS_ONE = 1;
    public static byte KIND_PLUS_TWO = 2;
    public static byte KIND_MINUS = 3;
    /**
     * Paired with frameCounts by step; the running totals are -8, -16, -24, -16, -24 and then hold
     * at -24, so a popup climbs 24 pixels, dips 8 and climbs back.
     */
    private final int[] dyOffsets = new int[]{-8, -8, -8, 8, -8, 0, 0, 0};
    private final int[] frameCounts = new int[]{4, 4, 4, 4, 3, 2, 1, 0};
    public static Image[] digitImages = new Image[7];
    public static int digitWidth = 17;
    private static int digitHeight = 16;

    public FloatingScore(int x, int y, byte type, int value) {
        this.alive = true;
        this.x = x;
        this.y = y;
        this.type = type;
        this.value = value;
        this.step = 0;
        this.alive = true;
    }

    public static void loadImages() {
        for (int i = 0; i < digitImages.length; ++i) {
            digitImages[i] = Util.loadImage("/n0" + i);
        }
    }

    public final boolean isAlive() {
        return this.alive;
    }

    /**
     * Steps 0 to 7 each apply one offset and set repeat, and the ninth call finds step at 8 and
     * clears alive. Step 7 sets repeat to 0, so the last live frame draws nothing. Kinds above
     * KIND_MINUS never move or expire.
     */
    public final void update() {
        if (this.type <= KIND_MINUS) {
            if (this.step < this.dyOffsets.length && this.alive) {
                this.y += this.dyOffsets[this.step];
                this.repeat = this.frameCounts[this.step];
            } else {
                this.alive = false;
            }
        }
        // Holding step at 8 keeps later calls in the expiry branch instead of indexing past the
        // arrays.
        if (this.step < this.dyOffsets.length) {
            ++this.step;
        }
    }

    /**
     * The sign is added only for the plus and minus kinds: value 12 becomes "+12" as KIND_PLUS_ONE
     * and stays "12" as KIND_NEUTRAL.
     */
    public final void render(Graphics g) {
        if (this.type <= KIND_MINUS) {
            Image img = digitImages[this.type];
            String s = null;
            s = "" + this.value;
            if (this.type == KIND_PLUS_ONE || this.type == KIND_PLUS_TWO) {
                s = "+" + s;
            } else if (this.type == KIND_MINUS) {
                s = "-" + s;
            }
            this.drawDigits(g, img, s, this.x, this.y);
        }
    }

    /**
     * Works from the last character leftward, each cell 12 pixels (digitWidth - 5) left of the one
     * before, so x is the right edge: "+12" puts '2' at x-12, '1' at x-24 and '+' at x-36. The
     * strip is shifted left by n cells behind a one-cell clip so only cell n shows, and each glyph
     * is painted repeat times.
     */
    private void drawDigits(Graphics g, Image img, String number, int x, int y) {
        if (number != null && number.length() != 0) {
            char[] ch = null;
            ch = number.toCharArray();
            g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            for (int i = ch.length - 1; i >= 0; --i) {
                for (int r = 0; r < this.repeat; ++r) {
                    // Any other character, such as the minus of a negative value, uses the one
                    // glyph after the digits.
                    if (Character.isDigit(ch[i])) {
                        int n = Integer.parseInt("" + ch[i]);
                        g.setClip(x - (ch.length - i) * (digitWidth - 5), y, digitWidth, digitHeight);
                        g.drawImage(img, x - (ch.length - i) * (digitWidth - 5) - n * digitWidth, y, 0);
                        continue;
                    }
                    // sign glyphs sit after the ten digits in the strip
                    g.setClip(x - (ch.length - i) * (digitWidth - 5), y, digitWidth, digitHeight);
                    g.drawImage(img, x - digitWidth * 10 - (ch.length - i) * (digitWidth - 5), y, 0);
                }
            }
            g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        } else {
            return;
        }
    }

    /**
     * Same right-edge layout as drawDigits, with the cell width taken as a tenth of the image;
     * each character is parsed as a digit, so number must not be negative.
     */
    public static void drawNumber(Graphics g, Image img, int number, int x, int y, int align) {
        String string = null;
        if ((string = "" + number) == null || string.length() == 0) {
            return;
        }
        char[] ch = null;
        ch = string.toCharArray();
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        for (int i = ch.length - 1; i >= 0; --i) {
            int n = Integer.parseInt("" + ch[i]);
            int w = img.getWidth() / 10;
            int h = img.getHeight();
            g.setClip(x - (ch.length - i) * (w - 5), y, w, h);
            g.drawImage(img, x - (ch.length - i) * (w - 5) - n * w, y, 0);
        }
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
    }

    /**
     * As drawNumber, but each digit further left sits one pixel lower: for 345, '5' is at y, '4'
     * at y+1 and '3' at y+2.
     */
    public static void drawNumberStacked(Graphics g, Image img, int number, int x, int y, int align) {
        String number2 = null;
        if ((number2 = "" + number) == null || number2.length() == 0) {
            return;
        }
        char[] ch = null;
        ch = number2.toCharArray();
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        for (int i = ch.length - 1; i >= 0; --i) {
            int n = Integer.parseInt("" + ch[i]);
            int w = img.getWidth() / 10;
            int h = img.getHeight();
            g.setClip(x - (ch.length - i) * (w - 5), y + (ch.length - i - 1), w, h);
            g.drawImage(img, x - (ch.length - i) * (w - 5) - n * w, y + (ch.length - i - 1), 0);
        }
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
    }

    /**
     * Lays characters left to right with a (w - 1) step over twelve cells: digits at 0 to 9, ':'
     * at 10, '/' at 11. TOP|RIGHT moves x left by the whole run, three characters with w = 10 by
     * 27, making x the right edge; other alignments act as left.
     */
    public static void drawTextImage(Graphics g, Image img, String string, int x, int y, int alignment) {
        if (string == null || string.length() == 0) {
            return;
        }
        char[] ch = string.toCharArray();
        int w = img.getWidth() / 12;
        int h = img.getHeight();
        if (alignment == (Graphics.TOP | Graphics.LEFT)) {
            // empty
        } else if (alignment == (Graphics.TOP | Graphics.RIGHT)) {
            x -= ch.length * (w - 1);
        }
        for (int i = 0; i < ch.length; ++i) {
            // Unlisted characters keep 100, which pushes the whole strip left of the clip and
            // leaves that cell blank.
            int index = 100;
            if (Character.isDigit(ch[i])) {
                index = Integer.parseInt("" + ch[i]);
            } else if (ch[i] == ':') {
                index = 10;
            } else if (ch[i] == '/') {
                index = 11;
            }
            g.setClip(x + i * (w - 1), y, w, h);
            g.drawImage(img, x + i * (w - 1) - index * w, y, 0);
        }
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
    }

    public static void releaseImages() {
        for (int i = 0; i < digitImages.length; ++i) {
            digitImages[i] = null;
        }
    }
}
