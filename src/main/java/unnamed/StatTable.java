package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One hero stat record: StatLayout.columns.length ints read in order.
 */
public final class StatTable {
    public int[] values;

    /**
     * A short stream throws EOFException and leaves values partly filled.
     */
    public final void load(DataInputStream in) throws IOException {
        this.values = new int[StatLayout.columns.length];
        for (int i = 0; i < this.values.length; ++i) {
            this.values[i] = in.readInt();
        }
    }
}
