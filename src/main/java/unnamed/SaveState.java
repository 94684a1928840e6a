package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveState extends Persistable {
	public int stage = 1;
	public int difficulty = 1;
	public boolean[] flags = new boolean[5];
	public boolean allCaptured = false;
	public boolean soundOn = true; //音效
	
	/**
	 * 读取游戏存档
	 *
	 * @param in DataInputStream
	 * @throws IOException
	 */
	public final void read(DataInputStream in) throws IOException {
		// The fields are read in exactly the order write writes them. Any change to one method
		// must be mirrored in the other, or older saves will be misread.
		this.stage = in.readInt();
		this.difficulty = in.readInt();
		// Always exactly five flags. Reading into a temporary array leaves the old flags in place
		// if the stream ends early.
		boolean[] temp = new boolean[5];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = in.readBoolean();
		}
		this.flags = temp;
		allCaptured = in.readBoolean();
		soundOn = in.readBoolean();
	}
	
	/**
	 * 保存游戏存档
	 *
	 * @param out DataOutputStream
	 * @throws IOException
	 */
	public final void write(DataOutputStream out) throws IOException {
		out.writeInt(stage);
		out.writeInt(difficulty);
		for (int i = 0; i < flags.length; i++) {
			out.writeBoolean(flags[i]);
		}
		out.writeBoolean(allCaptured);
		out.writeBoolean(soundOn);
	}
	
}
