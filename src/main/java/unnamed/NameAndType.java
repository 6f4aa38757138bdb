/*
 * Holds a constant-pool entry with tag 12 pairing a name index and a descriptor index, read from a
 * stream or given directly, and written back as the tag byte then both indexes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NameAndType extends ConstantEntry{
    private final int nameIndex;
    private final int descriptorIndex;
    private final int hash;
    
    NameAndType(DataInputStream in) throws IOException{
        nameIndex=in.readUnsignedShort();
        descriptorIndex=in.readUnsignedShort();
        // The hash is fixed once because both indexes are final; entries equal by indexes share a
        // class, so their hashes match.
        hash=(getClass().hashCode()*31)^(nameIndex*37)^(descriptorIndex*41);
    }
    
    NameAndType(int nameIndex,int descriptorIndex){
        this.nameIndex=nameIndex;
        this.descriptorIndex=descriptorIndex;
        hash=(getClass().hashCode()*31)^(nameIndex*37)^(descriptorIndex*41);
    }
    
    /**
     * The stream constructor reads no tag byte; write emits this value first.
     */
    public final int getTag(){
        return 12;
    }
    
    public final int getNameIndex(){
        return nameIndex;
    }
    
    public final int getDescriptorIndex(){
        return descriptorIndex;
    }
    
    /**
     * Writes five bytes in total.
     */
    public final void write(DataOutputStream out) throws IOException{
        out.writeByte(getTag());
        out.writeShort(nameIndex);
        out.writeShort(descriptorIndex);
    }
    
    public final int hashCode(){
        return hash;
    }
    
    public final boolean equals(final Object that){
        if(that==this){
            return true;
        }
        if(!(that instanceof NameAndType)){
            return false;
        }
        return (nameIndex==((NameAndType)that).nameIndex) && 
        (descriptorIndex==((NameAndType)that).descriptorIndex);
    }
    
    public final String toString(){
        return "NameAndType : descriptor="+descriptorIndex+" : name="+nameIndex;
    }
}
