/*
 * Turns a method's byte code array into a text listing with one line per instruction, plus LabelN:
 * lines before branch targets. disassemble walks the array once and appends each instruction's
 * line to a buffer. It records the instruction's start offset in offsets and every jump target it
 * computes in labels, then stores the buffer as text. getListing reads that text, so it must
 * follow disassemble; it matches each line to its offset by position and inserts the label lines.
 * Operand indexes are rendered through the associated ClassFile, and mnemonics and instruction
 * formats come from Opcodes.
 */
package unnamed;

/**
 * Class that knows how to deassemble Java byte code into textual representations.
 */
public final class CodeDisassembler {

    /**
     * Reference to the class file which contains the byte code to disassemble.
     */
    private ClassFile pool;

    /**
     * Temporary StringBuffer used to store the disassembled listing.
     */
    private StringBuffer output;

    /**
     * Offsets of each byte code instruction.
     */
    private ObjectList offsets;

    /**
     * String containing the disassembled byte code listing.
     */
    private String text;

    /**
     * ObjectList of all the label entries used in the byte code.
     */
    private ObjectList labels;

    /**
     * Creates a new disassembler that is associated with a specific class.
     * @param pool Class to associated this disassembler with.
     */
    public CodeDisassembler(ClassFile pool) {
        this.pool = pool;
        // These collections start empty and disassemble never clears them, so a second call on the
        // same instance appends to the earlier listing, offsets and labels.
        output = new StringBuffer();
        labels = new ObjectList();
        offsets = new ObjectList();
    }

    /**
     * disassemble Disassmbles a set of Java byte code instructions.
     * @param code int[] of Java byte code instructions to disassemble.
     */
    public final void disassemble(int[] code) {
        // Any throwable, such as an index past the end of a truncated array, ends the walk; its
        // trace is printed and the partial listing is still kept below.
        try {
            // There is no increment here: each case moves i past the whole instruction, opcode and
            // operands, so i lands on the next opcode.
            for (int i = 0; i < code.length; ) {
                // The offset is recorded before any output for the instruction, which keeps
                // offsets in step with the lines getListing will split out.
                offsets.add(new Integer(i));
                // For formats 1 to 6 the instruction is that many bytes long, opcode included; 170
                // and 171 route to the switch readers, whose length varies.
                switch (Opcodes.getFormat(code, i)) {
                    case (1): {
                        // mnemonic only
                        output.append(Opcodes.getMnemonic(code[i++]));
                        output.append("\n");
                        break;
                    }
                    case (2): {
                        // The single operand byte is read differently for ldc, newarray and the
                        // other two-byte instructions.
                        switch (code[i]) {
                            case (18): // ldc
                                // one-byte constant pool index
                                output.append(Opcodes.getMnemonic(code[i++]));
                                output.append(" ");
                                // The unsigned byte is a constant pool index, rendered as text by
                                // the class file.
                                output.append(pool.getConstantValueString(code[i++]));
                                output.append("\n");
                                break;
                            case (188): // newarray
                                // one-byte primitive array type
                                output.append(Opcodes.getMnemonic(code[i++]));
                                output.append(" ");
                                // Each recognised type code appends its type name and steps i past
                                // the operand byte.
                                switch (code[i]) {
                                    case (4): {
                                        output.append("boolean");
                                        i++;
                                        break;
                                    }
                                    case (7): {
                                        output.append("double");
                                        i++;
                                        break;
                                    }
                                    case (6): {
                                        output.append("float");
                                        i++;
                                        break;
                                    }
                                    case (11): {
                                        output.append("long");
                                        i++;
                                        break;
                                    }
                                    case (8): {
                                        output.append("byte");
                                        i++;
                                        break;
                                    }
                                    case (9): {
                                        output.append("short");
                                        i++;
                                        break;
                                    }
                                    case (5): {
                                        output.append("char");
                                        i++;
                                        break;
                                    }
                                    case (10): {
                                        output.append("int");
                                        i++;
                                        break;
                                    }
                                }
                                output.append("\n");
                                break;
                            default: {
                                // one-byte value, signed for bipush
                                output.append(Opcodes.getMnemonic(code[i++]));
                                output.append(" ");
                                // code[i - 1] is the opcode just consumed; for bipush (16) the
                                // operand is cast to byte, so 255 prints -1, while other opcodes
                                // print it unsigned, 255 as 255.
                                output.append(String.valueOf(code[i - 1] == 16 ? (byte) code[i++] : code[i++]));
                                output.append("\n");
                                break;
                            }
                        }
                        break;
                    }
                    case (3): {
                        // two-byte operand
                        if (code[i] == 19 || code[i] == 20) { // ldc_w, ldc2_w
                            output.append(Opcodes.getMnemonic(code[i++]));
                            output.append(" ");
                            // The two operand bytes form a big-endian unsigned index: bytes 1 and
                            // 2 give 1 * 256 + 2 = 258.
                            int x = code[i++] << 8;
                            x |= code[i++];
                            output.append(pool.getConstantValueString(x));//index
                            output.append("\n");
                        } else if (Opcodes.isFieldInstruction(code[i])) {
                            // field instruction
                            output.append(Opcodes.getMnemonic(code[i++]));
                            output.append(" ");
                            int x = code[i++] << 8;
                            x |= code[i++];
                            output.append(pool.getFieldRefString(x));
                            output.append("\n");
                        } else if (Opcodes.isMethodInstruction(code[i])) {
                            // method instruction
                            output.append(Opcodes.getMnemonic(code[i++]));
                            output.append(" ");
                            int methodRefIndex = code[i++] << 8;
                            methodRefIndex |= code[i++];
                            output.append(pool.getMethodRefString(methodRefIndex));
                            output.append("\n");
                        } else if (Opcodes.isBranch(code[i])) {
                            // branch
                            output.append(Opcodes.getMnemonic(code[i++]));
                            output.append(" Label");
                            // The two bytes are first joined unsigned, then cast to short below so
                            // that backward jumps become negative.
                            int label = code[i++] << 8;
                            label |= code[i++];
                            // branch offsets are signed and relative to the opcode
                            label = (short) label + i - 3;
                            // i now points past the three-byte instruction, hence the - 3: an
                            // opcode at 10 with bytes 255 and 250 gives 65530, cast to -6, and a
                            // target of -6 + 13 - 3 = 4.
                            output.append(label);
                            output.append("\n");
                            // Targets are saved so getListing can place a LabelN: line before the
                            // instruction at that offset; a target reached by several branches is
                            // added once per branch.
                            labels.add(new Integer(label));
                        } else if (code[i] == 17) { // sipush
                            // signed two-byte value
                            output.append(Opcodes.getMnemonic(code[i++]));
                            output.append(" ");
                            int x = code[i++] << 8;
                            x |= code[i++];
                            // Cast to short for the signed value: bytes 255 and 254 give 65534,
                            // printed as -2.
                            output.append(String.valueOf((short) x));
                            output.append("\n");
                        } else if (code[i] == 132) { // iinc
                            // local variable index and signed increment
                            output.append(Opcodes.getMnemonic(code[i++]));
                            output.append(" ");
                            // The local variable index prints unsigned and the increment after it
                            // prints signed, so an increment byte of 255 prints -1.
                            output.append(String.valueOf(code[i++]));
                            output.append(" ");
                            output.append(String.valueOf((byte) code[i++]));
                            output.append("\n");
                        } else {
                            // class reference
                            output.append(Opcodes.getMnemonic(code[i++]));
                            output.append(" ");
                            int x = code[i++] << 8;
                            x |= code[i++];

                            output.append(pool.getClassName(x));//index
                            output.append("\n");
                        }
                        break;
                    }
                    case (4): {
                        // class name followed by a one-byte value
                        output.append(Opcodes.getMnemonic(code[i++]));
                        output.append(' ');
                        //Get the index - this references a class name
                        int index = code[i++] << 8;
                        index |= code[i++];
                        //Dump out the class name
                        output.append(pool.getClassName(index));

                        output.append(' ');
                        // The last byte prints unsigned.
                        output.append(String.valueOf(code[i++]));
                        output.append("\n");
                        break;
                    }
                    case (5): {
                        // method reference, one printed byte and one skipped byte
                        output.append(Opcodes.getMnemonic(code[i++]));
                        output.append(" ");
                        int methodRefIndex = code[i++] << 8;
                        methodRefIndex |= code[i++];
                        output.append(pool.getMethodRefString(methodRefIndex));
                        output.append(" ");
                        // The print does not move i; i += 2 then covers both trailing bytes, for
                        // five bytes in all.
                        output.append(String.valueOf(code[i]));
                        i += 2;
                        output.append("\n");
                        break;
                    }
                    case (6): {
                        // wide prefix followed by the modified instruction
                        output.append(Opcodes.getMnemonic(code[i++]));
                        // The prefix and the opcode it modifies print as one token joined by &,
                        // followed by two 16-bit values printed as plain unsigned numbers, six
                        // bytes in all.
                        output.append(new StringBuffer().append("&").append(
                                Opcodes.getMnemonic(code[i++])).toString());
                        output.append(' ');
                        int index1 = code[i++] << 8;
                        index1 |= code[i++];
                        output.append(new StringBuffer().append("").append(
                                index1).toString());
                        output.append(' ');
                        int index2 = code[i++] << 8;
                        index2 |= code[i++];
                        output.append(new StringBuffer().append("").append(
                                index2).toString());
                        output.append("\n");
                        break;
                    }
                    case (170): {
                        output.append(Opcodes.getMnemonic(code[i++]));
                        output.append(' ');
                        // The reader returns the bytes it used after the opcode, padding included,
                        // and ends the line itself.
                        i += readTableSwitch(code, i);
                        break;
                    }

                    case (171): {
                        output.append(Opcodes.getMnemonic(code[i++]));
                        output.append(' ');
                        // Same contract as the tableswitch reader: it returns the byte count after
                        // the opcode and appends the newline.
                        i += readLookupSwitch(code, i);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Set even after a caught error, so getListing works on the partial listing.
        text = output.toString();
    }

    /**
     * Gets the disassembled listing of the instructions that were passed into the disassemble method.
     * @return A String representation of the disassembled code.
     */
    public final String getListing() {
        // Lines are walked from last to first and each is inserted at the front, so realOutput
        // ends up in original order with every label line just above its instruction.
        ObjectList realOutput = new ObjectList();
        String[] lineArray = StringUtil.split(text, "\n");
        for (int i = lineArray.length - 1; i >= 0; i--) {
            realOutput.insertFirst(0, (String) lineArray[i]);
            // Line i belongs to offsets entry i, which holds because each instruction ends its
            // output with exactly one newline.
            int offset = ( (Integer) offsets.get(i)).intValue();
            // contains compares by Integer value, so a target added many times still gives one
            // label line; offset 4 in labels puts Label4: above that line.
            if (labels.contains(new Integer(offset))) {
                realOutput.insertFirst(0,
                                       new StringBuffer().append("Label").append(
                        offset).append(":").toString());
            }
        }

        return StringUtil.join("\n", realOutput.toArray());
    }

    /**
     * Processes a tableswitch instruction.
     * @param code The byte code.
     * @param i Index of the first byte after the opcode.
     * @return Number of entries consumed.
     */
    private int readTableSwitch(int[] code, int i) {
        // start is the byte after the opcode, so the opcode sits at start - 1, and each jump
        // offset below is added to that position.
        int start = i;
        // Skips zero to three padding bytes up to the next index divisible by 4, counted from the
        // array start: start 5 stops at 8, and start 8 skips none.
        while (i < start + 4 && i % 4 != 0) {
            i++; //Read padding - pads, so on 4 byte boundary
        }

        // The default offset is a signed big-endian 32-bit value; an offset of 20 with the opcode
        // at 4 gives Label24.
        int def = (code[i] << 24 | code[i + 1] << 16 | code[i + 2] << 8 |
                   code[i + 3]) + start - 1;
        i += 4;
        output.append(String.valueOf(new StringBuffer().append("Label").append(
                def).toString()));
        labels.add(new Integer(def));
        output.append(' ');

        // Each byte is 0 to 255, so shifting the first by 24 puts its top bit in the sign, and low
        // and high come out signed.
        int low = code[i] << 24 | code[i + 1] << 16 | code[i + 2] << 8 |
                  code[i + 3];
        i += 4;

        int high = code[i] << 24 | code[i + 1] << 16 | code[i + 2] << 8 |
                   code[i + 3];
        i += 4;
        // One offset follows per key from low to high inclusive: low 1 and high 3 read three
        // offsets and print entries for keys 1, 2 and 3.
        for (int l = 0; l < high - low + 1; l++) {
            int off = (code[i] << 24 | code[i + 1] << 16 | code[i + 2] << 8 |
                       code[i + 3]) + start - 1;
            i += 4;
            output.append(String.valueOf(low + l));
            output.append(":");
            output.append(String.valueOf(
                    new StringBuffer().append("Label").append(off).toString()));
            labels.add(new Integer(off));
            // Commas go between entries, not after the last.
            if (l < high - low) {
                output.append(',');
            }
        }

        output.append("\n");
        // The count of bytes read after the opcode; the caller adds it to i, which already points
        // past the opcode.
        return i - start;
    }

    /**
     * Processes a lookupswitch instruction.
     * @param code The byte code.
     * @param k Index of the first byte after the opcode.
     * @return Number of entries consumed.
     */
    private int readLookupSwitch(int[] code, int k) {
        int start = k;

        // Same alignment as in readTableSwitch.
        while (k < start + 4 && k % 4 != 0) {
            k++; //Read padding - pads, so on 4 byte boundary
        }

        int def = (code[k] << 24 | code[k + 1] << 16 | code[k + 2] << 8 |
                   code[k + 3]) + start - 1;
        k += 4;
        output.append(new StringBuffer().append("Label").append(String.valueOf(
                def)).toString());
        output.append(' ');
        labels.add(new Integer(def));

        // count is the number of match and offset pairs that follow, 8 bytes each.
        int count = code[k] << 24 | code[k + 1] << 16 | code[k + 2] << 8 |
                    code[k + 3];
        k += 4;
        for (int i = 0; i < count; i++) {
            int pair = code[k] << 24 | code[k + 1] << 16 | code[k + 2] << 8 |
                       code[k + 3];
            k += 4;
            output.append(String.valueOf(pair));
            output.append(':');
            // Offsets are relative to the opcode at start - 1, as in readTableSwitch.
            int off = (code[k] << 24 | code[k + 1] << 16 | code[k + 2] << 8 |
                       code[k + 3]) + start - 1;
            k += 4;
            output.append(String.valueOf(
                    new StringBuffer().append("Label").append(String.valueOf(
                            off)).toString()));
            labels.add(new Integer(off));
            if (i < count - 1) {
                output.append(',');
            }
        }

        output.append("\n");
        // Bytes consumed after the opcode, padding included, for the caller to add to i.
        return k - start;
    }

}
