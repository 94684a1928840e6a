package unnamed;

/**
 * Plain mutable holder pairing a label and icon rect with a marker position.
 */
public final class TextBox {
    public String text;
    public Rect rect;
    public int x;
    public int y;

    public TextBox(final String label, final Rect icon, final int x, final int y) {
        super();
        this.text = label;
        this.rect = icon;
        this.x = x;
        this.y = y;
    }
}
