package unnamed;

/**
 * Plain mutable holder pairing a label and icon rect with an index and count.
 */
public final class TextBox {
    public String text;
    public Rect rect;
    public int x;
    public int y;

    public TextBox(final String label, final Rect icon, final int index, final int count) {
        super();
        this.text = label;
        this.rect = icon;
        this.x = index;
        this.y = count;
    }
}
