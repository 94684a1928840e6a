package unnamed;

/**
 * One gain line shown over the battle ("获得元宝 100"); it expires after duration updates.
 */
public final class Message {
    public String text;
    public int elapsed;
    /**
     * Counted against elapsed; after 20 updates the line is expired.
     */
    public int duration = 20;
    public boolean expired;

    public Message(String text) {
        this.text = text;
    }
}
