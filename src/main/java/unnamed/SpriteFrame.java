/*
 * Holds one animation frame: image parts placed at offsets with flip codes, plus typed rectangles.
 * load must run after the sheet's parts exist. draw paints the parts in stored order, so later
 * parts cover earlier ones, and getBounds measures their union.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteFrame {
	private DrawCommand[] parts;
	private short[] offsetX;
	private short[] offsetY;
	private byte[] flips;
	protected Hitbox[] zones;

	protected final void load(int index, DataInputStream dataInputStream, SpriteSheet sheet) {
		// A read error stops loading without notice, leaving the arrays unset or only partly
		// filled.
		try {
			int count = dataInputStream.readShort();
			this.offsetX = new short[count];
			this.offsetY = new short[count];
			this.flips = new byte[count];
			this.parts = new DrawCommand[count];

			int i;
			// Each record is a part index into sheet.parts, an x and y offset and a flip byte.
			// Only the shared part it names is stored, not the index.
			for(int partIndex = 0; partIndex < count; ++partIndex) {
				i = dataInputStream.readShort();
				DrawCommand part = sheet.parts[i];
				this.offsetX[partIndex] = dataInputStream.readShort();
				this.offsetY[partIndex] = dataInputStream.readShort();
				this.flips[partIndex] = dataInputStream.readByte();
				this.parts[partIndex] = part;
			}

			// The hitbox count is a single byte, unlike the part count, and each hitbox is five
			// shorts.
			count = dataInputStream.readByte();
			this.zones = new Hitbox[count];

			for(i = 0; i < count; ++i) {
				Hitbox zone;
				(zone = new Hitbox()).type = dataInputStream.readShort();
				zone.x = dataInputStream.readShort();
				zone.y = dataInputStream.readShort();
				zone.width = dataInputStream.readShort();
				zone.height = dataInputStream.readShort();
				this.zones[i] = zone;
			}
		} catch (Exception e) {
		}
	}

	public final void draw(Graphics g, int x, int y) {
		for(int i = 0; i < this.parts.length; ++i) {
			DrawCommand part = this.parts[i];
			part.paint(g, x + this.offsetX[i], y + this.offsetY[i], this.flips[i]);
		}
	}

	public final Rect getBounds() {
		int left = Integer.MAX_VALUE;
		int top = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE;
		int bottom = Integer.MIN_VALUE;

		for(int i = 0; i < this.parts.length; i++) {
			DrawCommand command = this.parts[i];
			byte flip = this.flips[i];
			left = Math.min(this.offsetX[i], left);
			top = Math.min(this.offsetY[i], top);
			// flip values of 4 and above swap width and height
			right = Math.max(this.offsetX[i] + (flip < 4 ? command.width : command.height), right);
			bottom = Math.max(this.offsetY[i] + (flip < 4 ? command.height : command.width), bottom);
		}

		return new Rect(left, top, right - left, bottom - top);
	}

	public final Hitbox[] getZones() {
		return this.zones;
	}
}
