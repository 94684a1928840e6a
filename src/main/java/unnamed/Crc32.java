/*
 * Computes a table-driven CRC-32 over the first len bytes of an array. The 256-entry lookup table
 * is built on the first call and reused after that.
 */
package unnamed;

final class Crc32 {
    private static int[] crcTable;

    static int crc32(byte[] mArr, int w, int len) {
        int crc = 0xFFFFFFFF;
        if(crcTable == null) {
            crcTable = new int[256];
            for(int i=0; i< 256; i++) {
                int c = i;
                for(int k=0; k<8; k++) {
                    if((c& 1)==1) {
                        c = 0xEDB88320 ^ (c>>>1);
                    }
                    else {
                        c >>>= 1;
                    }
                }
                crcTable[i] = c;
            }
        }
        for(int j=0; j<len; j++){
            // The low 8 bits of crc xor the next byte pick the table entry, and the remaining crc
            // bits shift down.
            crc = crcTable[(crc^mArr[j]) & 255]^(crc>>>8);
        }
        // Inverting the result pairs with the all-ones start value.
        return ~crc;
    }
}
