package unnamed;

/**
 * Plain mutable holder pairing a label and icon rect with an index and count.
 */
public final class TextBox {
    public String label;
    public Rect icon;
    public int index;
    public int count;

    public TextBox(final String label, final Rect icon, final int index, final int count) {
        super();
        this.label = label;
        this.icon = icon;
        this.index = index;
        this.count = count;
    }
}
