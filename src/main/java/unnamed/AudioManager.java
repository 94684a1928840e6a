package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of GameScreen. Screens call its statics right after acting on a key, so that the held key
 * does not act again on the next tick: each one clears the held keys.
 */
public abstract class AudioManager extends BaseLayer {
    public static void playClick() {
        clearKeys();
    }

    public static void playSound() {
        clearKeys();
    }

    public static void stop() {
        clearKeys();
    }

    public static void stopAll() {
        clearKeys();
    }

    public void handleKey(int keyCode) {
        pressKey(keyCode);
    }

    public void drawContent(Graphics graphics) {
        paintTransition(graphics);
    }

    public abstract void paintTransition(Graphics graphics);

    /**
     * Called at the end of each state switch: the key that caused it is not passed to the new state.
     */
    protected void applyState() {
        clearKeys();
    }
}
