package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class contains the information needed for a code attribute.
 */
public final class CodeAttribute extends IndexedInfo {

    /**
     * The maximum number of locations used on the operand stack.
     */
    public int maxStack;

    /**
     * The maximum number of entries used in the local variables array.
     */
    public int maxLocals;

    /**
     * The length of the byte code in bytes.
     */
    private int codeLength;

    /**
     * The byte code for the method that this code attribute is in.
     */
    private int[] code;

    /**
     * The number of exception handlers that this code attribute contains.
     */
    private int exceptionTableLength;

    /**
     * The list of exception handlers for this code attribute.
     */
    private ExceptionEntry[] exceptionTable;

    /**
     * The number of attributes that this attribute currently contains.
     */
    private int attributeCount;

    /**
     * The list of attributes that currently make up this attribute.
     */
    private AttributeInfo[] attributes;

    /**
     * Constructs a new Attribute Code. Only the name index and the byte code are taken
     * from the arguments; the remaining values are set to those of an empty code attribute.
     * @param attributeNameIndex Index into the class constant pool that contains the name of this attribute.
     * @param length Length of the code attribute in bytes.
     * @param maxStack Maximum number of entries on the operand stack.
     * @param maxLocals Maximum number of entries in the local variable array.
     * @param codeLength Length of the byte code in bytes.
     * @param code Byte code that makes up this code attribute.
     * @param exceptionTableLength Number of exception handlers in this code attribute.
     * @param exceptionTable List of exception handlers for this code attribute.
     * @param attributeCount Number of attributes this code attribute is made up of.
     * @param attributes List of attributes in this code attribute.
     */
    private CodeAttribute(int attributeNameIndex, int length, int maxStack,
                          int maxLocals, int codeLength, int[] code,
                          int exceptionTableLength,
                          ExceptionEntry[] exceptionTable, int attributeCount,
                          AttributeInfo[] attributes) {

        // A length of 13 is passed to the superclass; the delegating constructor also passes a
        // length of 13, which is unused here.
        super(attributeNameIndex, 13);
        // Only the name index and code arguments are stored; the other arguments are ignored, so
        // this always describes an empty code attribute.
        this.maxStack = 0;
        this.maxLocals = 0;
        // This hardcodes a code length of 1, so code must hold exactly one byte or writing it will
        // not match.
        this.codeLength = 1;
        this.code = code;
        this.exceptionTableLength = 0;
        this.exceptionTable = new ExceptionEntry[0];
        this.attributeCount = 0;
        this.attributes = null;
    }

    /**
     * Constructs a new minimized Attribute Code with just the index of the attribute name in the constant pool.
     * @param attributeNameIndex Index into the class constant pool that contains the name of this attribute.
     */
    public CodeAttribute(int attributeNameIndex) {
        // the byte code is a single return instruction
        this(attributeNameIndex, 13, 0, 0, 1, new int[] {177}, 0,
             null, 0, null);
    }

    /**
     * Constructs a new Attribute Code with the supplied DataInputStream.  Used to load a code attribute from the class file.
     * @param input DataInputStream used to load the code attribute.
     * @param attributeNameIndex Index into the class constant pool that contains the name of this attribute.
     * @param constantPool ConstantPool that gets passed in, so that we can access the constant pool from the class constant.
     * @throws IOException Exception if an error occurs while reading the object from the class file.
     */
    CodeAttribute(DataInputStream input, int attributeNameIndex,
                  ConstantEntry[] constantPool)
            throws IOException {
        super(input, attributeNameIndex);

        this.maxStack = input.readUnsignedShort();
        this.maxLocals = input.readUnsignedShort();
        // The code length is a four-byte field and is used directly as the array size; a negative
        // value would make the allocation fail.
        this.codeLength = input.readInt();

        this.code = new int[this.codeLength];

        for (int i = 0; i < this.codeLength; i++) {
            // Each byte is stored as an unsigned value from 0 to 255, which the disassembler
            // relies on when it treats code values as opcodes.
            this.code[i] = input.readUnsignedByte();
        }

        this.exceptionTableLength = input.readUnsignedShort();
        // A zero-length table gives an empty array rather than null, so the write loop needs no
        // special case.
        this.exceptionTable = new ExceptionEntry[exceptionTableLength];
        for (int i = 0; i < this.exceptionTableLength; i++) {
            this.exceptionTable[i] = new ExceptionEntry(input);
        }

        this.attributeCount = input.readUnsignedShort();
        this.attributes = new AttributeInfo[attributeCount];
        for (int i = 0; i < this.attributeCount; i++) {
            // Nested attributes are resolved using the constant pool passed in, which must be the
            // pool of the owning class.
            this.attributes[i] = AttributeInfo.read(input, constantPool);
        }
    }

    /**
     * Retrieves the byte code from this code attribute.
     * @return The byte code from this code attribute.
     */
    public final int[] getCode() {
        return this.code;
    }

    /**
     * Replaces the byte code within this code attribute.
     * @param code New byte code to make up this code attribute.
     * @param codeLength Number of bytes of the new byte code.
     */
    public final void setCode(int[] code, int codeLength) {
        // The new code is copied, so later changes to the caller's array do not affect this
        // attribute.
        this.code = new int[codeLength];
        // Only the first codeLength entries are copied; the source array must be at least that
        // long.
        System.arraycopy(code, 0, this.code, 0, this.code.length);
        // The attribute length changes by the same number of bytes as the code, keeping the
        // written length in step with the body: replacing 1 byte with 10 adds 9.
        this.length += codeLength - this.codeLength;
        this.codeLength = codeLength;
    }

    /**
     * Retrieves the exception handlers of this code attribute.
     * @return The exception table.
     */
    public final ExceptionEntry[] getExceptionTable() {
        return this.exceptionTable;
    }

    /**
     * Replaces the exception handlers; the attribute length changes by eight bytes a row.
     * @param exceptionTable New exception table.
     */
    public final void setExceptionTable(ExceptionEntry[] exceptionTable) {
        this.length += 8 * (exceptionTable.length - this.exceptionTableLength);
        this.exceptionTable = exceptionTable;
        this.exceptionTableLength = exceptionTable.length;
    }

    /**
     * Writes this code attribute to a DataOutputStream.
     * @param output DataOutputStream to write this code attribute to.
     * @throws IOException Exception if an error occurs while writing to the output stream.
     */
    public final void write(DataOutputStream output)
            throws IOException {

        // The common header is written first, then the fields in the same order the stream
        // constructor reads them.
        super.write(output);
        output.writeShort(this.maxStack);
        output.writeShort(this.maxLocals);

        output.writeInt(this.codeLength);
        // Written bytes are bounded by codeLength, not by the array length.
        for (int i = 0; i < this.codeLength; i++) {
            output.writeByte(this.code[i]);
        }

        output.writeShort(this.exceptionTableLength);
        for (int i = 0; i < this.exceptionTableLength; i++) {
            ExceptionEntry exceptionEntry = this.exceptionTable[i];
            DataOutputStream dataOutputStream = output;
            ExceptionEntry localExceptionEntryVar = exceptionEntry;
            // Each exception entry is four two-byte fields in start, end, handler and catch type
            // order.
            dataOutputStream.writeShort(localExceptionEntryVar.startPc);
            dataOutputStream.writeShort(localExceptionEntryVar.endPc);
            dataOutputStream.writeShort(localExceptionEntryVar.handlerPc);
            dataOutputStream.writeShort(localExceptionEntryVar.catchType);
        }

        output.writeShort(this.attributeCount);
        for (int i = 0; i < this.attributeCount; i++) {
            this.attributes[i].write(output);
        }
    }

}
