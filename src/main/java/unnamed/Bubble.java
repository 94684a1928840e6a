package unnamed;

/**
 * One pop-up message queued in GameScene.bubbleQueue and shown in the /message_ui box: phase 3
 * opens the box, 4 shows the text until it is done, 5 closes it. kind says what happens after it
 * (BattleScene.updateMessages).
 */
public final class Bubble {
    public static Animation messageAnim;
    /**
     * Every bubble starts at phase 3, so its box opens before any text shows.
     */
    public int phase = 3;
    public boolean done;
    public int kind;
    /**
     * Each bubble has its own text box, so it never changes the shared FontRenderer instance.
     */
    public FontRenderer text = new FontRenderer(0);
    public String message;

    public Bubble(String message, int kind) {
        this.message = message;
        this.kind = kind;
    }
}
