/*
 * Save section holding one boolean per faction, stored as an int count followed by that many
 * booleans and read back in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Save section 3: one flag per faction (Squad.isEnabled).
 */
public final class FlagSave extends Persistable {
    public boolean[] activeFlags;

    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(activeFlags.length);
        for (int i = 0; i < activeFlags.length; i++) {
            out.writeBoolean(activeFlags[i]);
        }
    }

    public final void read(DataInputStream in) throws IOException {
        boolean[] flags = new boolean[in.readInt()];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = in.readBoolean();
        }
        // The field is replaced only after every flag is read, so a stream that ends early leaves
        // the previous flags in place.
        activeFlags = flags;
    }
}
