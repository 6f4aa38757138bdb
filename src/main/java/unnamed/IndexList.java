/*
 * Reads and writes, after the superclass fields, a two-byte count then that many two-byte unsigned
 * indexes, in the same order both ways.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class IndexList extends IndexedInfo{
    private int count;
    private int[] indexes;

    IndexList(final DataInputStream in,final int tag) throws IOException{
        super(in, tag);
        count=in.readUnsignedShort();
        indexes=new int[count];
        for(int i= 0; i<count; i++){
            indexes[i]=in.readUnsignedShort();
        }
    }

    public final void write(final DataOutputStream out) throws IOException{
        super.write(out);
        // writeShort keeps the low 16 bits, so a count of 65535 round-trips.
        out.writeShort(count);
        for(int i= 0; i<count; i++){
            out.writeShort(indexes[i]);
        }
    }
}
