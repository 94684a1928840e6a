package unnamed;

/**
 * Set by the title menu's exit; the canvas loop ends the MIDlet when it sees it.
 */
public final class GameState {
    /**
     * Nothing here resets it; once set, the next frame ends the MIDlet.
     */
    public static boolean quitRequested;
}
