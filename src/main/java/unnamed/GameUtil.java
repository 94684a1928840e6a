/*
 * Holds shared display and input state: system fonts and their metrics, the screen size, the
 * current key code in state with tests on it, camera values and text records. The static block
 * runs after the field initializers, so settings are loaded before the record file name is built.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

public final class GameUtil
{
  public GameUtil()
  {
  }

  /**
   * Each test accepts a negative code or the MIDP number-key code; 50, 56, 52, 54 and 53 are keys
   * 2, 8, 4, 6 and 5.
   */
  public static final boolean isUpPressed()
  {
    return (state == -1) || (state == 50);
  }

  public static final boolean isDownPressed() {
    return (state == -2) || (state == 56);
  }
  public static final boolean isLeftPressed() {
    return (state == -3) || (state == 52);
  }
  public static final boolean isRightPressed() {
    return (state == -4) || (state == 54);
  }
  public static final boolean isKeyCode(int keyCode) {
    return state == keyCode;
  }
  public static final boolean isFirePressed() {
    return (state == -5) || (state == 53);
  }
  public static final boolean isLeftSoftPressed() {
    return state == -6;
  }
  public static final boolean isRightSoftPressed() {
    return state == -7;
  }

  /**
   * Face 0, style 0 and size 8 mean system, plain and small; size 16 is large.
   */
  public static Font smallFont = Font.getFont(0, 0, 8);

  public static int smallFontHeight = smallFont.getHeight();

  public static int chineseCharWidth = smallFont.charWidth('啊');

  public static Font largeFont = Font.getFont(0, 0, 16);

  public static Font defaultFont = smallFont;


  public static int anchorTopCenter = 17;
  public static int anchorBottomCenter = 33;

  public static int state;

  public static int screenWidth = 240;
  public static int screenHeight = 320;
  public static TextRecord[] textRecords;
  public static int cameraActorId;
  public static int scrollDx;
  public static int scrollDy;

  public static Hashtable actorCache = new Hashtable();

  static {
    SettingsLoader.load();

    loadTextRecords();
  }

  /**
   * Reads a UTF header that is skipped, then an int count, then that many UTF triples; any
   * exception is swallowed, leaving textRecords null or partly filled.
   */
  private static void loadTextRecords() {
    try {
      String str = new StringBuffer().append("/").append(SettingsLoader.npcName).append(".bin").toString();
      DataInputStream in = Util.openResource(str);
      in.readUTF();
      int i = in.readInt();
      textRecords = new TextRecord[i];
      for (int j = 0; j < i; j++) {
        textRecords[j] = new TextRecord(in.readUTF(), in.readUTF(), in.readUTF());
      }

      in.close();
    }
    catch (Exception e)
    {
    }
  }
}
