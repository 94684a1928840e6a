package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What the canvas calls on the game: painting, key presses and releases, the tick and pausing.
 */
public interface ScreenHandler {
    void paint(Graphics graphics);

    void handleKey(int keyCode);

    void releaseKey(int keyCode);

    void updateState();

    void pause();
}
