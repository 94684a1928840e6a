/*
 * Holds the player's numeric state and four slot values, and copies them to and from a stream as a
 * flat run of ints. write and read use the same order, which differs from the field order: defense
 * and timer come after the slots.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveData extends Persistable {
	
	public int health;
	public int mana;
	public int level;
	public int experience;
	public int gold;
	public int attack;
	public int defense;
	public int timer;
	public int stage;
	public int kills;
	public int flags;
	public int[] slots;

	public SaveData() {
		this.health = 0;
		this.mana = 0;
		this.level = 0;
		this.experience = 0;
		this.gold = 0;
		this.attack = 0;
		this.defense = 0;
		this.timer = 0;
		this.stage = 0;
		this.kills = 0;
		this.flags = 0;
		// Four slots start at -1, and read always rebuilds exactly four.
		this.slots = new int[]{-1,-1,-1,-1};
	}

	// 写入顺序须与 read 的读取顺序一致
	public final void write(DataOutputStream stream) {
		// With four slots this writes 15 ints, or 60 bytes. An IOException stops writing partway
		// without telling the caller, so the stream may hold a partial record.
		try {
			stream.writeInt(this.health);
			stream.writeInt(this.mana);
			stream.writeInt(this.level);
			stream.writeInt(this.experience);
			stream.writeInt(this.gold);
			stream.writeInt(this.attack);
			stream.writeInt(this.stage);
			stream.writeInt(this.kills);
			stream.writeInt(this.flags);
			for (int i=0;i<this.slots.length;i++) stream.writeInt(this.slots[i]);
			stream.writeInt(this.defense);
			stream.writeInt(this.timer);
		} catch (IOException e) {
			return;
		}
	}
	
	/**
	 * Expects exactly four slot ints, however many write emitted. The new slots array is assigned
	 * only after all four are read, so a failure before that keeps the old slots while earlier
	 * fields are already replaced.
	 */
	public final void read(DataInputStream stream) {
		try {
			this.health = stream.readInt();
			this.mana = stream.readInt();
			this.level = stream.readInt();
			this.experience = stream.readInt();
			this.gold = stream.readInt();
			this.attack = stream.readInt();
			this.stage = stream.readInt();
			this.kills = stream.readInt();
			this.flags = stream.readInt();
			int[] slots = new int[]{
				stream.readInt(),
				stream.readInt(),
				stream.readInt(),
				stream.readInt()
			};
			this.slots = slots;
			this.defense = stream.readInt();
			this.timer = stream.readInt();
		} catch (IOException e) {
			return;
		}
	}
}
