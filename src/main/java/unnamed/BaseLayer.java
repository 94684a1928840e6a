/*
 * Base for screens: paint() passes straight to drawContent(), and key events keep two shared
 * static records of input. One is a bitmask of held keys; the other is a stack of held key codes
 * whose top is copied into GameUtil.state. A press pushes the code once and sets its bit. A
 * release clears the bit, removes the code and restores GameUtil.state to the latest key still
 * held, or 0 when none remain.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class BaseLayer implements ScreenHandler {
    private static int keyMask = 0;
    private static Vector keyStack = new Vector();

    public final void paint(Graphics graphics) {
        this.drawContent(graphics);
    }

    public abstract void drawContent(Graphics graphics);

    /**
     * Key 48 ('0') maps to bit value 1, up to 57 ('9') at 512; for example key 53 gives 32. '*'
     * gives 1024, '#' 2048, and codes -1 to -7 get 4096 to 262144. Every other code shares 524288.
     */
    private static int keyToBit(int keyCode) {
        switch (keyCode) {
            case -1: {
                return 4096;
            }
            case -2: {
                return 8192;
            }
            case -3: {
                return 16384;
            }
            case -4: {
                return 32768;
            }
            case -5: {
                return 65536;
            }
            case -7: {
                return 131072;
            }
            case -6: {
                return 262144;
            }
            case 35: {
                return 2048;
            }
            case 42: {
                return 1024;
            }
            case 48: {
                return 1;
            }
            case 49: {
                return 2;
            }
            case 50: {
                return 4;
            }
            case 51: {
                return 8;
            }
            case 52: {
                return 16;
            }
            case 53: {
                return 32;
            }
            case 54: {
                return 64;
            }
            case 55: {
                return 128;
            }
            case 56: {
                return 256;
            }
            case 57: {
                return 512;
            }
            default: {
                return 524288;
            }
        }
    }

    public void handleKey(int keyCode) {
        Integer key = new Integer(keyCode);
        // A code is pushed once, so a single release removes it completely.
        if (!keyStack.contains(key)) {
            keyStack.addElement(key);
        }
        GameUtil.state = keyCode;
        keyMask |= BaseLayer.keyToBit(keyCode);
    }

    public final void releaseKey(int keyCode) {
        keyMask &= ~BaseLayer.keyToBit(keyCode);
        keyStack.removeElement(new Integer(keyCode));
        if (!keyStack.isEmpty()) {
            // fall back to the most recent key still held
            GameUtil.state = (Integer)keyStack.lastElement();
        } else {
            // Only the stack and GameUtil.state are reset here; keyMask keeps whatever bits
            // remain.
            BaseLayer.clearKeys();
        }
    }

    public static void clearKeys() {
        keyStack.removeAllElements();
        GameUtil.state = 0;
    }
}
