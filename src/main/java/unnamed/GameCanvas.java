/*
 * Full-screen canvas that drives the game: its own thread ticks the screen about every 100 ms by
 * updating the state, handing on a deferred key release and repainting. Key events go straight to
 * the screen, and hiding the canvas pauses it. The loop ends when stop clears the thread field,
 * when a quit is requested, or when the sleep is interrupted.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import cat.platform.j2me.MainLet;

/**
 * 全屏画布：经GameScreen绘制，转发按键，隐藏时暂停，并以每100毫秒一次的节奏运行游戏循环
 */
public class GameCanvas extends Canvas implements Runnable {

    private GameScreen screen;
    private volatile Thread loop;
    private volatile int pressedKey;
    private volatile int deferredRelease;

    public GameCanvas(GameScreen screen) {
        this.screen = screen;
        setFullScreenMode(true);
    }

    public synchronized void start() {
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public synchronized void stop() {
        loop = null;
    }

    public void run() {
        // stop only clears the field, and the running thread leaves at its next check of this
        // condition.
        while (loop == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            if (GameState.quitRequested) {
                // The quit is made from the loop thread, which then returns.
                MainLet.instance.quit();
                return;
            }
            try {
                screen.updateState();
                // 同一帧内按下又松开的键，在这一帧更新之后才松开
                int release = deferredRelease;
                deferredRelease = 0;
                pressedKey = 0;
                if (release != 0) {
                    screen.releaseKey(release);
                }
                screen.repaintNow();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The sleep fills the rest of the 100 ms frame: a 30 ms tick sleeps 70 ms, and a tick
            // of 99 ms or more sleeps 1 ms.
            long wait = 100 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics graphics) {
        screen.paint(graphics);
    }

    protected void keyPressed(int keyCode) {
        pressedKey = keyCode;
        screen.handleKey(keyCode);
    }

    protected void keyReleased(int keyCode) {
        // When a key is released before the loop has run since it was pressed, the release waits
        // until after the next update, so that update still sees the key held.
        if (keyCode == pressedKey) {
            deferredRelease = keyCode;
        } else {
            screen.releaseKey(keyCode);
        }
    }

    protected void hideNotify() {
        screen.pause();
    }

    /**
     * 重新显示画布并立即重绘
     */
    public void flush() {
        Display.getDisplay(MainLet.instance).setCurrent(this);
        repaint();
        serviceRepaints();
    }
}
