package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sprite sheets, animation and the text box. The test sheet's sequence 0 has 3 frames with a body
 * box (-8,-16,16,16); sequence 1 has 2 frames (200 each, events 1 and 0) with the body box, a hit
 * box (8,-16,16,8) and a heavy box (8,-8,16,8).
 */
public class SpriteTest {
    private static Graphics graphics;

    @BeforeClass
    public static void setUp() {
        Midp.init();
        graphics = Midp.graphics;
    }

    @Test
    public void aSheetLoadsAndASequencePlaysToItsEnd() {
        Animation animation = new Animation("/sprite_test");
        assertEquals(2, animation.getSequenceCount());
        assertEquals(1, animation.getSequence().frameEvents[0]);
        int ticks = 0;
        while (!animation.isFinished() && ticks < 20) {
            animation.play(0, 1);
            animation.draw(graphics, 100, 100);
            ++ticks;
        }
        // Each frame lasts one tick, and the first tick of a play only starts the clock.
        assertEquals(4, ticks);
        assertEquals(2, animation.frameIndex);
        assertTrue(animation.isStopped());
        // The bounds of sequence 0 are its body box, 16 wide.
        assertEquals(16, animation.getBounds(0).width);

        // Two repeats: the end of the first loop is seen, but the animation goes on from frame 0.
        animation.play(1, 2);
        assertEquals(0, animation.getSequence().frameEvents[1]);
        // Four more plays run both loops of the two-frame sequence.
        for (int i = 0; i < 4; ++i) {
            animation.play(1, 2);
        }
        assertTrue(animation.isFinished());
        assertFalse(animation.isStopped());
        assertEquals(0, animation.frameIndex);
        animation.release();
    }

    @Test
    public void theThreeHitTestsCompareTheFramesZones() {
        Animation attacker = new Animation("/sprite_test");
        Animation target = new Animation("/sprite_test");
        attacker.play(1, -1);
        target.play(0, -1);
        Hitbox[] a = attacker.getFrame().getZones();
        Hitbox[] b = target.getFrame().getZones();
        // The target's body (116..132, 84..100) is under the hit box (108..124, 84..92) and the
        // heavy box (108..124, 92..100), but not under the attacker's body (92..108).
        assertTrue(Animation.attackHits(a, 100, 100, b, 124, 100));
        assertTrue(Animation.hitsOfType(a, 100, 100, b, 124, 100, 2));
        assertFalse(Animation.hitsOfType(a, 100, 100, b, 124, 100, 3));
        assertFalse(Animation.bodyHits(a, 100, 100, b, 124, 100));
        assertTrue(Animation.bodyHits(a, 100, 100, b, 110, 100));
        // The target has no hit box, so it cannot hit back; a target out of reach is not hit.
        assertFalse(Animation.attackHits(b, 124, 100, a, 100, 100));
        assertFalse(Animation.attackHits(a, 100, 100, b, 124, 130));
        attacker.release();
        target.release();
    }

    @Test
    public void aMapItemKeepsLoopingAndStaysAfterBeingWalkedInto() {
        Item item = new Item();
        item.start("sprite_test", 0);
        for (int i = 0; i < 12; ++i) {
            item.draw(graphics, 0, 0);
        }
        // BattleUnit tests the zones of every item it walks over, so the sprite must stay loaded.
        assertTrue(item.visible);
        assertNotNull(item.sprite.getFrame().getZones());
        // An item marked finished starts its loop again on the next draw and stays shown.
        item.finished = true;
        for (int i = 0; i < 12; ++i) {
            item.draw(graphics, 0, 0);
        }
        assertFalse(item.finished);
        assertTrue(item.visible);
        assertEquals(0, item.sprite.actionId);
        item.reset();
    }

    private static int drawUntilState(FontRenderer text, int state) {
        int draws = 0;
        // Capped at 500 draws, so a box that never reaches the state returns instead of hanging.
        while (text.state != state && draws < 500) {
            text.draw(graphics, 9, 233, 0, 20);
            ++draws;
        }
        return draws;
    }

    @Test
    public void aLongTextIsTypedAndPagedThroughTheBox() {
        Font font = Font.getDefaultFont();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 60; ++i) {
            // All 60 characters share one width, so the line count is a ceiling division: at width
            // 12, 100/12 = 8 per line and (60+7)/8 = 8 lines.
            text.append((char) ('一' + i));
        }
        int perLine = 100 / font.charWidth('一');
        FontRenderer box = new FontRenderer(0);
        box.setText(text.toString(), font, 100, font.getHeight() * 2, 4, false);
        assertEquals((60 + perLine - 1) / perLine, box.lineCount);
        assertEquals(2, box.visibleLines);
        assertTrue(box.width <= 100);
        // More than one draw: the text is typed in over several frames.
        assertTrue(drawUntilState(box, 1) > 1);

        int pages = 1;
        // Each page scrolls once, and state 3 types the next lines; 8 lines with 2 visible make 4
        // pages.
        while (box.offset < box.lineCount - box.visibleLines) {
            box.scroll(1);
            box.setState(3);
            drawUntilState(box, 1);
            ++pages;
        }
        assertEquals((box.lineCount + 1) / 2, pages);
        assertTrue(box.offset + box.visibleLines >= box.lineCount);
        assertFalse(box.done);
        // Only state 4 marks the box done; reaching the last page does not.
        box.setState(4);
        assertTrue(box.done);
    }

    @Test
    public void messagesCloseByThemselvesAndHeldLinesWait() {
        Font font = Font.getDefaultFont();
        FontRenderer message = new FontRenderer(0);
        message.setText("获得秘宝剑", font, 200, 30, 5);
        for (int i = 0; i < 100 && !message.done; ++i) {
            message.draw(graphics, 9, 233, 0, 20);
        }
        assertTrue(message.done);

        FontRenderer story = new FontRenderer(0);
        // A held story line stops at state 2 and waits.
        story.setText("东汉末年", font, 160, 40, 3, true);
        drawUntilState(story, 2);
        for (int i = 0; i < 50; ++i) {
            story.draw(graphics, 40, 260, 0xFFFFFF, 20);
        }
        assertEquals(2, story.state);
        assertFalse(story.done);

        // Help text (mode 0) is shown at once, its lines split at '\n', and scrolled by line.
        FontRenderer help = FontRenderer.getInstance();
        help.setText("1\n2\n3\n4\n5\n6", font, 200, font.getHeight() * 3, 0, false);
        assertEquals(6, help.lineCount);
        assertEquals(1, help.state);
        help.scrollBy(help.visibleLines - 1);
        assertEquals(2, help.offset);
        help.scrollTo(0);
        assertEquals(0, help.offset);
    }
}
