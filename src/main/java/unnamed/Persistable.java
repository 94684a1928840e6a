package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One section of the saved game; SaveStore writes it into its own record.
 */
public abstract class Persistable {
    /**
     * Must write exactly the bytes that read consumes, in the same order.
     */
    public abstract void write(DataOutputStream out) throws IOException;

    public abstract void read(DataInputStream in) throws IOException;
}
