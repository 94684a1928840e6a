/*
 * Draws short strings from a fixed character set by cutting cells out of two preloaded bitmap
 * sheets, falling back to a font for the rest. The constructor loads both sheets and maps each
 * listed character to its position in the list. drawText looks up each character, picks the sheet
 * or the font by that position, and advances the pen by the cell or string width.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GlyphTextRenderer {
	private Image glyphSheet;
	private Image symbolSheet;
	private int glyphWidth;
	private int glyphHeight;
	private int width;
	private int height;
	/**
	 * Keys are one-character strings and values are positions as decimal strings. A character
	 * listed twice keeps its later position, so 都 maps to 59 and 中 to 62.
	 */
	private Hashtable charIndex = new Hashtable();
	    
	public GlyphTextRenderer() {
		super();
		this.glyphSheet = Util.loadImage("/b06");
		this.symbolSheet = Util.loadImage("/b05");
		this.glyphWidth = 14;
		this.glyphHeight = 14;
		this.width = 9;
		this.height = 14;
		// Order matters: a character's position selects its cell, ten cells per row of /b06, so
		// inserting one entry shifts every later glyph.
		String[] keys = new String[] {"辽", "东", "幽", "州", "青", "并", "冀", "徐", "允",
			"西", "安", "长", "新", "野", "洛", "阳", "予", "扬", "建",
			"业", "江", "夏", "交", "沙", "荆", "定", "零", "陵", "衡",
			"郁", "林", "涪", "凉", "平", "成", "都", "汉", "中", "云",
			"南", "永", "晶", "刘", "备", "孙", "权", "曹", "操", "表",
			"璋", "所", "属", "收", "城", "防", "商", "业", "要", "塞",
			"都", "市", "大", "中", "小", "型", "需", "进", "攻", "结",
			"束", "本", "确", "认", "吗", "是", "否", "资", "金", "不",
			"足", "可", "获", "夺", "得", "提", "高", "和", "降", "低",
			"军", "的", "战", "略", "胜", "利", "灭", "亡", "年", "月", "-",
			"发", "展", "巩", "固", "道", "具", "武", "器", "征", "税",
			"会", "对", "等", "级", "强", "化", "还", "按", "键", "开",
			"始", "宝", "石", "最", "能", "继", "续", "功", "个", "仙",
			"桃", "灵", "芝", "虹", "剑", "龙", "鳞", "铠", "时", "间",
			"机", "太", "术", "下", "场", "斗", "自", "动", "回", "复",
			"生", "命", "无", "双", "击", "力", "御", "限", "欢", "迎",
			"购", "买", "什", "么", "多", "只", "持", "有", "了", "从",
			"使", "用", "教", "学", "之", "计", "返", "到",
			"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "?", "!", "↑",
			"A", "B", "C", "D",
		};
		for (int i = 0; i < keys.length; i++) {
			this.charIndex.put(keys[i], Integer.toString(i));
		}
	}
	
	public final void drawText(Graphics g, String text, int x, int y) {
		if (text == null) {
			return;
		}
		// Only leading and trailing whitespace is removed here.
		text = text.trim();
		int pos = x;
		for (int i = 0; i < text.length(); i++) {
			String key = new Character(text.charAt(i)).toString();
			// Characters outside the table are skipped without moving the pen, so spaces inside
			// the text leave no gap.
			if (!this.charIndex.containsKey(key)) {
				continue;
			}
			// 0-177: /b06 中的汉字, 178-190: /b05 中的数字和符号, 其余用字体绘制
			int glyph = Integer.parseInt((String) charIndex.get(key));
			if (glyph <= 177) {
				g.setClip(pos, y, this.glyphWidth, this.glyphHeight);
				// The clip exposes one cell at the pen, and the whole sheet is shifted so the
				// wanted cell lands there. For 沙 at position 23 (column 3, row 2), the sheet is
				// drawn at (pos - 42, y - 28).
				g.drawImage(this.glyphSheet, pos - (glyph % 10) * this.glyphWidth, y - (glyph / 10) * this.glyphHeight, 0);
				pos += this.glyphWidth;
			} else if (glyph <= 190) {
				g.setClip(pos, y, this.width, this.height);
				// For the digit 5 at position 183, the sheet shifts left by (183 - 178) * 9 = 45
				// pixels.
				g.drawImage(this.symbolSheet, pos - (glyph - 178) * this.width, y, 0);
				pos += this.width;
			} else {
				g.setClip(pos - 1, y - 1, GameUtil.smallFont.stringWidth(key) + 2, GameUtil.smallFont.getHeight() + 2);
				FontRenderer.getInstance().drawString(g, key, pos, y, 0, 16768512, 0, GameUtil.smallFont);
				pos += GameUtil.smallFont.stringWidth(key);
			}
		}
		// Leaves the clip covering the whole screen instead of restoring the caller's clip.
		g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
	}
}
