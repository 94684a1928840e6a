/*
 * Entry MIDlet of the game: it builds the GameScreen and its canvas, links them, then shows the
 * canvas and starts its loop; pausing pauses the screen, and destroying stops the loop and the
 * music.
 */
package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameScreen;

/**
 * 游戏的MIDlet：创建GameScreen与画布，显示画布并启动循环
 */
public class MainLet extends MIDlet {

    public static MainLet instance;

    private GameScreen screen;
    private GameCanvas canvas;

    public MainLet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after a pause, so the screen and canvas are built only on the first
        // call and reused.
        if (screen == null) {
            screen = new GameScreen();
            canvas = new GameCanvas(screen);
            screen.setCanvas(canvas);
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    protected void pauseApp() {
        screen.pause();
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
            screen.music.stop();
        }
    }

    /**
     * 退出游戏
     */
    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
