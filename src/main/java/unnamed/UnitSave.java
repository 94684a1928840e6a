/*
 * Serializes the per-city rows as a length-prefixed table of ints: the row count, then each row's
 * length followed by its values. Rows may therefore differ in length, and read mirrors write field
 * for field.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Save section 2: one row per city {owner, soldiers, supply}.
 */
public final class UnitSave extends Persistable {
    public int[][] cityStates;

    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(cityStates.length);
        for (int i = 0; i < cityStates.length; i++) {
            out.writeInt(cityStates[i].length);
            for (int j = 0; j < cityStates[i].length; j++) {
                out.writeInt(cityStates[i][j]);
            }
        }
    }

    public final void read(DataInputStream in) throws IOException {
        int[][] rows = new int[in.readInt()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new int[in.readInt()];
            for (int j = 0; j < rows[i].length; j++) {
                rows[i][j] = in.readInt();
            }
        }
        // Assigned only once every row has been read, so an IOException partway through leaves the
        // earlier cityStates untouched.
        cityStates = rows;
    }
}
