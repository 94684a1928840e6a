/*
 * Draws short strings with glyphs cut from a single strip image, in which the glyph with index i
 * sits at x = i * 14. A Hashtable maps each supported character to its index as a string.
 * Characters missing from the table are skipped, but their 14-pixel slot is still advanced.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 使用图片资源显示文本
 */
public final class GlyphText {
	Image glyphs; //图片文字
	private int glyphWidth; //文字宽度
	private int glyphHeight; //文字高度
	Hashtable glyphIndex = new Hashtable(); //文字索引
	
	public GlyphText() {
		String[] word = {"战", "役", "评", "价", "击", "破", "敌", "兵", "副",
		"将", "主", "将", "分", "总"};
		for (int i = 0; i < word.length; i++) {
			// "将" occurs twice, so the second put overwrites the first and the character maps to
			// index 11.
			glyphIndex.put(word[i], Integer.toString(i));
		}
		glyphWidth = 14;
		glyphHeight = 14;
		glyphs = Util.loadImage("/zi.png");
	}
	
	/**
	 * 绘制文本
	 *
	 * @param graphics Graphics
	 * @param text String
	 * @param x int
	 * @param y int
	 * @param anchor int
	 */
	public final void drawText(Graphics graphics, String text, int x, int y,
						 int anchor) {
		if (text == null)
			return;
		text = text.trim();
		int drawX = x;
		int i,i2;
		char c;
		String str;
		Image img = glyphs;
		switch (anchor) {
			case Graphics.TOP | Graphics.HCENTER:
				// Width is counted after trimming, at 14 pixels per character: "总分" centred at x
				// 120 is 28 wide and starts at 106. Anchors other than top-centre and top-right
				// start at x.
				drawX = x - ( (text.length() * glyphWidth) / 2);
				break;
			case Graphics.TOP | Graphics.RIGHT:
				drawX = x - (text.length() * glyphWidth);
				break;
		}
		for (i = 0; i < text.length(); i++) {
			c = text.charAt(i);
			str = (new Character(c)).toString();
			if (glyphIndex.containsKey(str)) {
				i2 = Integer.parseInt( (String) glyphIndex.get(str));
				// The clip exposes one 14x14 cell, and the strip is shifted left by index * 14 so
				// the wanted glyph lands in it.
				graphics.setClip(drawX, y, glyphWidth, glyphHeight);
				graphics.drawImage(img, drawX - i2 * glyphWidth, y, 0);
			}
			drawX += glyphWidth;
		}
		// The clip is restored to the full screen so later drawing is not cut off.
		graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
	}
	
}
