package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The text box of every screen: setText wraps a text to the box width and shows it a page
 * (visibleLines lines) at a time, typed out two characters per draw. States: 0 typing, 1 page shown
 * and waiting, 2 held (hold set, last page typed), 3 typing a page after scroll, 4 closed (done).
 * Modes 3 and 5 turn their pages and close by themselves; mode 0 shows its text at once and is
 * scrolled by line. One shared instance (getInstance) and private ones (new FontRenderer(0)).
 */
public final class FontRenderer {
    public static FontRenderer instance;
    public int offset;
    public int lineCount;
    public int visibleLines;
    public int state;
    public boolean done;
    public int width;
    public Font image;
    private String[] lines = new String[0];
    private int lineHeight;
    private int mode;
    private boolean hold;
    private int typed;
    private int wait;

    public FontRenderer(int unused) {
    }

    public static FontRenderer getInstance() {
        if (instance == null) {
            instance = new FontRenderer(0);
        }
        return instance;
    }

    public final void setText(String text, Font font, int boxWidth, int boxHeight, int mode) {
        setText(text, font, boxWidth, boxHeight, mode, false);
    }

    public final void setText(String text, Font font, int boxWidth, int boxHeight, int mode, boolean hold) {
        Vector wrapped = new Vector();
        this.width = 0;
        int start = 0;
        // i runs up to text.length() so the last line is flushed; an empty text gives one empty
        // line.
        for (int i = 0; i <= text.length(); ++i) {
            // A line ends at '\n', at the end of the text, or before the character that would
            // overflow the box.
            boolean newline = i < text.length() && text.charAt(i) == '\n';
            // The i > start test puts at least one character on each line, even one wider than the
            // box.
            if (i == text.length() || newline || (i > start && font.substringWidth(text, start, i - start + 1) > boxWidth)) {
                String line = text.substring(start, i);
                wrapped.addElement(line);
                this.width = Math.max(this.width, font.stringWidth(line));
                // A newline is dropped; a character that overflowed starts the next line.
                start = newline ? i + 1 : i;
            }
        }
        this.lines = new String[wrapped.size()];
        wrapped.copyInto(this.lines);
        this.lineCount = this.lines.length;
        this.lineHeight = font.getHeight();
        // At least one line even in a box shorter than the font: height 50 with 16-pixel lines
        // gives 3.
        this.visibleLines = Math.max(1, boxHeight / this.lineHeight);
        this.image = font;
        this.mode = mode;
        this.hold = hold;
        this.offset = 0;
        this.wait = 0;
        this.done = false;
        if (mode == 0) {
            // Mode 0 shows the whole page at once and waits; typed is never counted up.
            this.typed = Integer.MAX_VALUE;
            this.state = 1;
        } else {
            this.typed = 0;
            this.state = 0;
        }
    }

    public final void setState(int state) {
        this.state = state;
        if (state == 4) {
            this.done = true;
        }
    }

    // Turns pages forward; the caller then sets state 3 to type the new page.
    public final void scroll(int pages) {
        // Nothing stops offset passing the last line; draw then shows nothing.
        this.offset += pages * this.visibleLines;
        this.typed = 0;
    }

    // The callers keep the first line shown within the text themselves.
    public final void scrollBy(int lines) {
        this.offset += lines;
    }

    public final void scrollTo(int line) {
        this.offset = line;
    }

    private int pageLength() {
        int length = 0;
        for (int i = this.offset; i < this.offset + this.visibleLines && i < this.lineCount; ++i) {
            length += this.lines[i].length();
        }
        return length;
    }

    private void step() {
        boolean auto = this.mode == 3 || this.mode == 5;
        boolean lastPage = this.offset + this.visibleLines >= this.lineCount;
        if (this.state == 0 || this.state == 3) {
            // Two characters per draw, so a 40-character page takes 20 draws. Newlines are not
            // counted here or in draw.
            this.typed += 2;
            if (this.typed >= pageLength()) {
                this.typed = pageLength();
                this.wait = 0;
                // With hold, the last page stays in state 2 instead of waiting to close.
                this.state = this.hold && lastPage ? 2 : 1;
            }
        } else if (this.state == 1 && auto && ++this.wait >= 15) {
            if (lastPage) {
                setState(4);
            } else {
                scroll(1);
                this.state = 3;
            }
        }
    }

    /**
     * Draws the shown page with its top-left line at (x, y) and steps the typing and the state.
     */
    public final void draw(Graphics g, int x, int y, int color, int anchor) {
        // Once closed, nothing draws or steps until the next setText.
        if (this.done || this.image == null) {
            return;
        }
        // Typing advances once per draw, so drawing less often types more slowly.
        step();
        g.setFont(this.image);
        g.setColor(color);
        int left = this.typed;
        // left is the count of typed characters still to place, so the line where typing stopped
        // is cut short.
        for (int i = 0; i < this.visibleLines && this.offset + i < this.lineCount && left > 0; ++i) {
            String line = this.lines[this.offset + i];
            g.drawString(line.length() > left ? line.substring(0, left) : line, x, y + i * this.lineHeight, anchor);
            left -= line.length();
        }
    }

    // White text with a black outline.
    public final void drawText(Graphics g, String text, int x, int y, int anchor, Font font) {
        drawString(g, text, x, y, anchor, 0xFFFFFF, 0, font);
    }

    /**
     * Draws the text in the outline colour one pixel off on each side, then in its colour on top.
     */
    public final void drawString(Graphics g, String text, int x, int y, int anchor, int color, int outline, Font font) {
        g.setFont(font);
        g.setColor(outline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
