/*
 * Checks the shared helpers apart from battle: the unit text records, BaseLayer's held-key stack,
 * Util's string, geometry, random and resource helpers, and SoundPlayer after a failed load.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class CoreTest {
    /**
     * Sets up the emulated device once, which loadImage needs.
     */
    @BeforeClass
    public static void setUp() {
        Midp.init();
    }

    private static BaseLayer layer() {
        return new BaseLayer() {
            public void drawContent(Graphics graphics) {
            }
        };
    }

    @Test
    public void textRecordsCoverEveryUnitType() {
        // Unit types 0..10 (heroes, soldiers, archers, lieutenants, generals, chest) index the records.
        assertEquals(11, GameUtil.textRecords.length);
        assertEquals("关羽", GameUtil.textRecords[0].name);
        assertEquals("guanyu", GameUtil.textRecords[0].fileName);
        assertEquals("chest", GameUtil.textRecords[10].resourceName);
    }

    @Test
    public void releasingAKeyFallsBackToTheKeyStillHeld() {
        // -3, -5 and -1 are LEFT, FIRE and UP in Midp's constants. Releasing the newest key shows
        // the one held before it, releasing an older one leaves the newest, and with none held the
        // state is 0.
        BaseLayer layer = layer();
        layer.handleKey(-3);
        layer.handleKey(-5);
        assertTrue(GameUtil.isFirePressed());
        layer.releaseKey(-5);
        assertTrue(GameUtil.isLeftPressed());
        layer.handleKey(-1);
        layer.releaseKey(-3);
        assertTrue(GameUtil.isUpPressed());
        layer.releaseKey(-1);
        assertEquals(0, GameUtil.state);
    }

    @Test
    public void consumingAKeyClearsTheHeldKeys() {
        BaseLayer layer = layer();
        // 52 is the digit-4 key code and -6 the left soft key. After clearKeys, even the release
        // of a key still held leaves the state at 0.
        layer.handleKey(52);
        layer.handleKey(-6);
        BaseLayer.clearKeys();
        assertEquals(0, GameUtil.state);
        layer.releaseKey(52);
        assertEquals(0, GameUtil.state);
    }

    @Test
    public void splitKeepsEmptyFields() {
        // A trailing separator yields a final empty field, and a string without the separator
        // comes back whole as one field.
        assertArrayEquals(new String[] {"a", "", "b", ""}, Util.split("a,,b,", ","));
        assertArrayEquals(new String[] {"voc", "x", "true"}, Util.split("voc x true", " "));
        assertArrayEquals(new String[] {"npc"}, Util.split("npc", " "));
    }

    @Test
    public void rectanglesThatTouchOverlap() {
        // Edges that meet at x 10 count as overlap; a 2 px gap does not.
        assertTrue(Util.rectsOverlap(0, 0, 10, 10, 10, 0, 10, 10));
        assertTrue(Util.rectsOverlap(0, 0, 10, 10, 5, 5, 2, 2));
        assertFalse(Util.rectsOverlap(0, 0, 10, 10, 12, 0, 10, 10));
        assertFalse(Util.rectsOverlap(0, 0, 10, 10, 0, 12, 10, 10));
    }

    @Test
    public void distanceRoundsDown() {
        assertEquals(5, Util.distance(0, 0, 3, 4));
        // sqrt(3 * 3 + 1 * 1) = sqrt(10), about 3.16, is returned as 3.
        assertEquals(3, Util.distance(0, 0, 3, 1));
    }

    @Test
    public void randomRangeIncludesBothBounds() {
        boolean low = false, high = false;
        // 2000 draws from three values make missing either bound practically impossible.
        for (int i = 0; i < 2000; i++) {
            int v = Util.randomRange(3, 5);
            assertTrue(v >= 3 && v <= 5);
            low |= v == 3;
            high |= v == 5;
        }
        assertTrue(low && high);
    }

    @Test
    public void resourcesOpenThroughOpenResource() throws Exception {
        DataInputStream in = Util.openResource("/Npc.bin");
        assertEquals("npc", in.readUTF());
        in.close();
        Image image = Util.loadImage("/core_plain");
        assertEquals(3, image.getWidth());
        assertEquals(2, image.getHeight());
        // A missing image comes back as null rather than as an exception.
        assertNull(Util.loadImage("/no_such_image"));
    }

    @Test
    public void playingAfterAFailedLoadDoesNothing() {
        // Passes when none of these calls throws after the load found no file.
        SoundPlayer player = new SoundPlayer();
        player.load("/no_such_music.mid");
        player.setLooping(true);
        player.play();
        player.stop();
        player.release();
    }
}
