package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * Assembler Code Syntax :
 *
 * <p>. Keep JVM mnemonics i.e. "iadd", "iinc" etc., one instruction per line.
 *
 * <p>. Labels end with ':' and are replaced by their offset in branch instructions.
 *
 * <p>. Directives: <code>.try</code>, <code>.endtry</code>, <code>.catch</code>,
 * <code>.define [name] [replacement]</code> and
 * <code>.var [var_index] = [var_name]</code> or <code>.var [var_name]</code>
 *
 * <p>. '.' in type and method references is replaced with '/'.
 */

public final class MethodAssembler {
  /**
   * Owns the constant pool and the target methods; every constant an instruction refers to is
   * added through it.
   */
  private ClassFile classBuilder;

  /**
   * Running byte offset of the instruction being processed; the first pass uses it to place labels
   * and try blocks, the second pass resets it to zero and rebuilds it while writing.
   */
  private int codeLength;
  private ByteArrayOutputStream codeBytes;
  private DataOutputStream codeOut;
  private Hashtable labels = new Hashtable();

  /* Index of the method, which contains the bytecode */
  private int methodIndex = -1;

  /**
   * Stays empty when the source declares no .try block.
   */
  private ExceptionEntry[] exceptionTable = new ExceptionEntry[0];

  private Hashtable tryBlocks = new Hashtable();
  /** The try blocks in the order of their .try lines, which is the order of the table. */
  private Vector tryOrder = new Vector();
  private Hashtable defines = new Hashtable();
  private Vector localNames = new Vector();

  /** Constructor */
  public MethodAssembler(ClassFile parent) {
    this.classBuilder = parent;
    this.codeLength = 0;
    this.codeBytes = new ByteArrayOutputStream();
    this.codeOut = new DataOutputStream(this.codeBytes);
  }

  /**
   * Übersetzt den Assemblertext in Bytecode und trägt ihn über
   * <code>finish</code> in die Methode mit dem angegebenen Index ein.
   */
  public final void assemble(String codeStr, int index) throws IOException {
    // All per-method state is cleared here, so one assembler can be reused for several methods
    // without labels, defines or try blocks carrying over.
    this.codeBytes.reset();           // ByteArrayOutputStream leeren
    this.tryBlocks.clear();
    this.tryOrder.removeAllElements();
    this.defines.clear();             // .define-Variablen leeren
    this.localNames.removeAllElements();
    this.exceptionTable = new ExceptionEntry[0];
    this.labels.clear();              // falls Methoden mit Labels benutzt werden
    this.codeLength = 0;
    this.methodIndex = index;

    int i;
    int code;
    String[] tokens;

    // Variablen initialisieren
    for (i = 0; i < classBuilder.getMaxLocals(index); i++) {
      localNames.addElement(String.valueOf(i));
    }

    // Code zerlegen:
    tokens = StringUtil.split(codeStr.trim(), "\n");

    // Direktiven auswerten und Label-Offsets berechnen
    for (i = 0; i < tokens.length; i++) {
      // Zuerst Ersetzung speziell definierter Variablen/Parameter
      for (Enumeration iter = this.defines.keys(); iter.hasMoreElements();) {
        String key = (String) iter.nextElement();
        String value = (String) this.defines.get(key);
        tokens[i] = StringUtil.replace(tokens[i].trim(), key, value);
      }

      if (tokens[i].trim().startsWith(".try")) {
        String str = tokens[i].trim();
        // Drops ".try" and the last character, so ".try a:" becomes the label "a"; .endtry and
        // .catch must give the same label text, otherwise the lookup finds no entry.
        str = str.substring(4, str.length() - 1).trim();   // Label für Try-Block
        this.tryBlocks.put(str, new ExceptionEntry(this.codeLength, 0, 0, 0));
        this.tryOrder.addElement(this.tryBlocks.get(str));

      } else if (tokens[i].trim().startsWith(".var")) {
        // Variablennamen festlegen: ".var <Index>=<Name>" oder ".var <Name>"
        String str = tokens[i].substring(4).trim();
        // ".var 3 = name" renames or appends slot 3, while ".var name" always appends a new slot
        // at the end.
        if (Character.isDigit(str.charAt(0))) {   // schon die Var-Belegung
          String[] strings = StringUtil.split(str, "=");
          int out = Integer.parseInt(strings[0].trim());
          // Variable schon festgelegt
          if (out < this.localNames.size()) {
            this.localNames.setElementAt(strings[1].trim(), out);
          } else {
            this.localNames.addElement(strings[1].trim());
          }

        } else {
          this.localNames.addElement(str.trim());   // Variable erzeugen
        }

      } else if (tokens[i].trim().startsWith(".endtry")) {
        // Endstellen der Try-Blöcke suchen
        String str = tokens[i].trim();
        // An .endtry whose label does not match any .try is ignored, and that block then keeps an
        // endPc of 0.
        str = str.substring(7, str.length() - 1).trim(); // Label für den Try-Block feststellen
        ExceptionEntry entry = (ExceptionEntry) this.tryBlocks.get(str);
        if (entry != null) entry.endPc = this.codeLength;   // "endtry"-Stelle festlegen

      } else if (tokens[i].trim().startsWith(".catch")) {
        // .catch-Stelle feststellen und Eintrag in "exceptions"-Tabelle, falls notwendig
        String str = tokens[i].trim();
        // 32 is the space character; the text after the last space, minus its last character, is
        // the catch type, and the label comes before it.
        int pos = str.lastIndexOf(32);
        String catchType = str.substring(pos, str.length() - 1).trim();
        str = str.substring(6, pos).trim();// Label für den Try-Block feststellen
        ExceptionEntry entry = (ExceptionEntry) this.tryBlocks.get(str);
        if (entry != null) {
          // An endPc of 0 means no .endtry was seen, so the protected range ends at the handler. A
          // .endtry at offset 0 cannot be told apart from a missing one.
          if (entry.endPc == 0)
            // ohne .endtry: Ende auf die catch-Stelle legen
            entry.endPc = this.codeLength;

          entry.handlerPc = this.codeLength;     // catch-Stelle festlegen
          // "any" (finally, synchronized) is catch type 0
          if (!catchType.equals("any")) {
            NamedFlag cInfo = new NamedFlag(catchType);
            entry.catchType = this.classBuilder.addConstant(cInfo);
          }
        }
      } else if (tokens[i].trim().startsWith(".define")) {
        // gerade Ersetzungsregel feststellen
        // Format: .define name wert
        String str = tokens[i].trim().substring(8);
        int pos = str.indexOf(32);
        String replace = str.substring(pos).trim();
        String use = str.substring(0, str.indexOf(32)).trim();
        this.defines.put(use, replace);   // Ersetzungsregeln eintragen

      } else if (tokens[i].trim().endsWith(":")) {    // Labels berechnen
        // The label maps to the offset of the next instruction, which is why labels must be
        // resolved in this first pass before any branch is written.
        this.labels.put(tokens[i].trim().substring(0, tokens[i].trim().length() - 1),
            new Integer(this.codeLength));
      } else {  // Befehlstoken gefunden
        // Opcode-Namen mit seinem Abkürzungen suchen
        String[] parts = StringUtil.split(tokens[i].trim(), " ");
        // opcodeFor returns 0 both for unknown mnemonics and for "nop", so "nop" is checked by
        // name; any other unknown line is skipped and takes up no space.
        code = Opcodes.opcodeFor(parts[0].trim());

        if (code != 0 || parts[0].trim().equals("nop")) {
          // Opcode-Länge berechnen
          int out = Opcodes.kindOf(code);
          // kindOf gives the instruction length; 170 and 171 are markers for the variable-length
          // switches, which are sized after their opcode byte by running their writers without
          // output. A load or store of slot 0 to 3 is written in its one-byte form.
          if (out == 170) {       // .tableswitch-Fall
            this.codeLength++;
            writeTableSwitch(parts, false);

          } else if (out == 171) {  // .lookupswitch-Fall
            this.codeLength++;
            writeLookupSwitch(parts, false);

          } else if ((code >= 21 && code <= 25 || code >= 54 && code <= 58)
              && localSlot(parts[1].trim()) <= 3) {
            this.codeLength++;    // Kurzform <befehl>_<index>

          } else {
            this.codeLength += out;
          }
        }
      }
    }
    // zweiter Durchgang: Bytecode schreiben
    this.codeLength = 0;

    // The second pass uses the lines as rewritten by the first pass, so directives and labels have
    // already been substituted into them.
    for (i = 0; i < tokens.length; i++) {
      // Opcode-Namen mit seinen Abkürzungen suchen
      String[] parts = StringUtil.split(tokens[i].trim(), " ");

      code = Opcodes.opcodeFor(parts[0].trim());

      if (code != 0 || parts[0].trim().equals("nop")) {
        // Opcode-Länge berechnen
        int out = Opcodes.kindOf(code);

        switch (out) {
          // Codeteile ohne Parameter
          case 1:
            this.codeOut.writeByte(code);
            this.codeLength++;
            break;

          // 1 Byte-Parameter
          case 2:
            // newarray
            if (code == 188) {
              this.codeOut.writeByte(code);
              // These are the newarray element-type codes; an unknown type name writes no operand
              // byte, but codeLength still advances by 2.
              if (parts[1].trim().equals("byte")) {
                this.codeOut.writeByte(8);
              } else if (parts[1].trim().equals("char")) {
                this.codeOut.writeByte(5);
              } else if (parts[1].trim().equals("short")) {
                this.codeOut.writeByte(9);
              } else if (parts[1].trim().equals("int")) {
                this.codeOut.writeByte(10);
              } else if (parts[1].trim().equals("float")) {
                this.codeOut.writeByte(6);
              } else if (parts[1].trim().equals("long")) {
                this.codeOut.writeByte(11);
              } else if (parts[1].trim().equals("double")) {
                this.codeOut.writeByte(7);
              } else if (parts[1].trim().equals("boolean")) {
                this.codeOut.writeByte(4);
              }

            } else if (code == 18) {        // ldc
              this.codeOut.writeByte(code);   // ldc schreiben
              // A double quote anywhere on the line selects a string constant, taken from the
              // first quote to the last. A literal "\n" becomes a newline. The pool index is
              // written as a single byte, so only indices up to 255 encode correctly.
              if (tokens[i].lastIndexOf('"') != -1) {
                // String extrahieren
                int cut1 = tokens[i].indexOf('"');
                int cut2 = tokens[i].lastIndexOf('"');
                String str = tokens[i].substring(cut1 + 1, cut2);
                str = StringUtil.replace(str, "\\n", "\n");
                int ind = this.classBuilder.addConstant(str);
                this.codeOut.writeByte(ind);
              } else if (parts[1].lastIndexOf('.') != -1) {
                Float fConst = new Float(Float.parseFloat(parts[1].trim()));
                int ind = this.classBuilder.addConstant(fConst);
                this.codeOut.writeByte(ind);
              } else {
                Integer iConst = new Integer(Integer.parseInt(parts[1].trim()));
                int ind = this.classBuilder.addConstant(iConst);
                this.codeOut.writeByte(ind);
              }

            } else if (code == 16 || code == 17 || code == 169) {
              // 16 Konstante oder bis zu 8 Bit direkt !
              // 169: ret -> nur bis zu 8 Bit !
              this.codeOut.writeByte(code);
              this.codeOut.writeByte(Integer.parseInt(parts[1].trim()));

            } else {
              // Lade-/Speicherbefehl mit lokaler Variable
              int ind = localSlot(parts[1].trim());

              // Slots 0 to 3 use the one-byte short form (for example "iload_2"), so the decrement
              // here plus the += 2 below gives a net length of 1, as the first pass counted.
              if (ind > 3) {
                this.codeOut.writeByte(code);
                this.codeOut.writeByte(ind);
              } else {
                // Kurzform <befehl>_<index> ohne Parameter
                int opcode = Opcodes.opcodeFor(Opcodes.opcodeName(code) + "_" + ind);
                this.codeOut.writeByte(opcode);
                this.codeLength--;
              }
            }
            // This is shared by all the 2-byte forms above.
            this.codeLength += 2;
            break;

          // 2 Byte-Parameter
          case 3:
            // Feldreferenz erzeugen
            if (Opcodes.isFieldOp(code)) {
              this.codeOut.writeByte(code);
              // parts[1] der Form Klasse.feld, parts[2] der Feldtyp
              // Klasse erzeugen
              String clsName = parts[1].substring(0, parts[1].lastIndexOf('.'));
              NamedFlag classInfo = new NamedFlag(clsName);
              // Feldname
              String fieldName = parts[1].substring(parts[1].lastIndexOf('.') + 1).trim();
              // Typ erzeugen
              clsName = parts[2].trim().replace('.', '/');
              NamedFlag typeInfo = new NamedFlag(clsName);
              // Verwaltungselement erzeugen
              FieldSignature fieldRef = new FieldSignature(typeInfo, fieldName, classInfo);
              // Element in ConstantPool eintragen
              int ind = this.classBuilder.addConstant(fieldRef);
              this.codeOut.writeShort(ind);
              // call/jump Methode erzeugen und Ziel extrahieren
            } else if (Opcodes.isInvokeOp(code)) {
              this.codeOut.writeByte(code);
              writeMethodRef(parts);

            } else if (Opcodes.isJumpOp(code)) {
              this.codeOut.writeByte(code);
              int jumpTo = ((Integer) this.labels.get(parts[1].trim())).intValue();
              // Branch offsets are relative to the start of the branch instruction, using label
              // offsets from the first pass. An undefined label throws a NullPointerException.
              this.codeOut.writeShort(jumpTo - this.codeLength);

            } else if (code == 132) {   // iinc fkt
              this.codeOut.writeByte(code);
              this.codeOut.writeByte(Integer.parseInt(parts[1].trim()));
              this.codeOut.writeByte(Integer.parseInt(parts[2].trim()));

            } else if (code == 19) {      // ldc_w
              this.codeOut.writeByte(code);
              if (tokens[i].lastIndexOf('"') != -1) {
                // String extrahieren
                int cut1 = tokens[i].indexOf('"');
                int cut2 = tokens[i].lastIndexOf('"');

                String str = tokens[i].substring(cut1 + 1, cut2);
                str = StringUtil.replace(str, "\\n", "\n");
                int ind = this.classBuilder.addConstant(str);
                this.codeOut.writeShort(ind);
              } else if (parts[1].lastIndexOf('.') != -1) {
                Float fConst = new Float(Float.parseFloat(parts[1].trim()));
                int ind = this.classBuilder.addConstant(fConst);
                this.codeOut.writeShort(ind);
              } else {
                Integer iConst = new Integer(Integer.parseInt(parts[1].trim()));
                int ind = this.classBuilder.addConstant(iConst);
                this.codeOut.writeShort(ind);
              }

            } else if (code == 20) {      // ldc2_w
              this.codeOut.writeByte(code);
              if (tokens[i].lastIndexOf('"') != -1) {
                // String extrahieren
                int cut1 = tokens[i].indexOf('"');
                int cut2 = tokens[i].lastIndexOf('"');
                String str = tokens[i].substring(cut1 + 1, cut2);
                str = StringUtil.replace(str, "\\n", "\n");
                int ind = this.classBuilder.addConstant(str);
                this.codeOut.writeShort(ind);
              } else if (parts[1].lastIndexOf('.') != -1) {
                Double dConst = new Double(Double.parseDouble(parts[1].trim()));
                int ind = this.classBuilder.addConstant(dConst);
                this.codeOut.writeShort(ind);
              } else {
                Long lConst = new Long(Long.parseLong(parts[1].trim()));
                int ind = this.classBuilder.addConstant(lConst);
                this.codeOut.writeShort(ind);
              }

            } else if (code == 17) {      // sipush
              this.codeOut.writeByte(code);
              this.codeOut.writeShort(Integer.parseInt(parts[1].trim()));

            } else {                    // z.B. anewarray
              this.codeOut.writeByte(code);
              NamedFlag ref = new NamedFlag(parts[1].trim());
              int ind = this.classBuilder.addConstant(ref);
              this.codeOut.writeShort(ind);
            }
            this.codeLength += 3;
            break;

          // 3 Byte-Parameter
          case 4:
            this.codeOut.writeByte(code);
            NamedFlag clsInfo = new NamedFlag(parts[1]);
            int ind = this.classBuilder.addConstant(clsInfo);
            this.codeOut.writeShort(ind);
            this.codeOut.writeByte(Integer.parseInt(parts[2].trim()));
            this.codeLength += 4;
            break;

          // invokeinterface
          case 5:
            this.codeOut.writeByte(code);
            this.writeInvokeInterface(parts);
            this.codeLength += 5;
            break;

          // wide
          case 6:
            this.codeOut.writeByte(code);
            // 132 is iinc, so this form always writes a wide iinc with 2-byte index and increment
            // operands.
            this.codeOut.writeByte(132);
            this.codeOut.writeShort(Integer.parseInt(parts[1]));    // Index, Zählername
            this.codeOut.writeShort(Integer.parseInt(parts[2]));    // Increment
            this.codeLength += 6;
            break;

          // .tableswitch zweiter codeLength-Durchgang
          case 170:
            // The opcode byte is counted here, before the switch writer pads and writes, so its
            // alignment starts just after the opcode.
            this.codeOut.writeByte(code);
            this.codeLength++;
            this.writeTableSwitch(parts, true);
            break;

          // .lookupswitch zweiter codeLength-Durchgang
          case 171:
            this.codeOut.writeByte(code);
            this.codeLength++;
            this.writeLookupSwitch(parts, true);
            break;

          default:
            break;
        }
      }
    }

    // finish() also runs when the method index is -1, but in that case it stores nothing.
    this.finish();  // zum Schluss speichern
  }

  /**
   * Slot of a local variable operand. Names are looked up first; a numeric operand is used as the
   * raw slot, and an unknown name gets a new slot at the end (in the first pass, so both passes
   * see the same slot).
   */
  private int localSlot(String name) {
    int ind = this.localNames.indexOf(name);
    if (ind < 0) {
      if (StringUtil.isNumber(name)) {
        ind = Integer.parseInt(name);
      } else {
        this.localNames.addElement(name);
        ind = this.localNames.size() - 1;
      }
    }
    return ind;
  }

  /**
   * Writes tableswitch operands as "label low:L,...,high:L", with cases assumed consecutive. When
   * out is false it only advances codeLength, so the first pass can measure the instruction.
   */
  private void writeTableSwitch(String[] str, boolean out) throws IOException {
    int init = this.codeLength;
    // Auffüllen bis zur 4-Byte-Grenze
    while (this.codeLength < init + 4 && this.codeLength % 4 != 0) {
      if (out) this.codeOut.writeByte(0);
      this.codeLength++;
    }

    int defOffset = 0;

    if (out) {
      // init is one past the opcode, so subtracting init and adding 1 gives an offset from the
      // opcode itself.
      defOffset = ((Integer) this.labels.get(str[1].trim())).intValue() - init + 1;
    }

    if (out) this.codeOut.writeInt(defOffset);    // default

    String[] item = StringUtil.split(str[2].trim(), ",");

    int ip = item[0].indexOf(':');
    int low = Integer.parseInt(item[0].substring(0, ip));

    ip = item[item.length - 1].indexOf(':');

    int high = Integer.parseInt(item[item.length - 1].substring(0, ip));

    if (out) this.codeOut.writeInt(low);
    if (out) this.codeOut.writeInt(high);

    for (int i = 0; i < item.length; i++) {
      // const:label-Trennstelle finden
      ip = item[i].indexOf(':');
      String lab = item[i].substring(ip + 1);
      if (out) {
        int offset = ((Integer) this.labels.get(lab.trim())).intValue() - init + 1;
        this.codeOut.writeInt(offset);
      }
    }
    // The size is default, low and high (3 words) plus one word per case. For example, low 1 and
    // high 3 give 4*(3+3)=24 bytes. The padding is not included.
    this.codeLength += 4 * (high - low + 4);
  }

  private void writeLookupSwitch(String[] str, boolean out) throws IOException {
    int init = this.codeLength;
    // Auffüllen bis zur 4-Byte-Grenze
    while (this.codeLength < init + 4 && this.codeLength % 4 != 0) {
      if (out) this.codeOut.writeByte(0);
      this.codeLength++;
    }

    int defOffset = 0;

    if (out) {
      defOffset = ((Integer) this.labels.get(str[1].trim())).intValue() - init + 1;
    }

    if (out) this.codeOut.writeInt(defOffset);    // default
    // Unlike tableswitch, the length here is added piece by piece: 4 for default, 4 for the count,
    // then 8 per pair.
    this.codeLength += 4;

    String[] item = StringUtil.split(str[2].trim(), ",");

    // Länge-Stelle ausschreiben
    if (out) this.codeOut.writeInt(item.length);
    this.codeLength += 4;

    // Pairs are written in source order, and the JVM requires the keys to be sorted, so they must
    // be given ascending.
    for (int i = 0; i < item.length; i++) {
      // const:label-Trennstelle finden
      int ip = item[i].indexOf(':');
      String cons = item[i];
      int val = Integer.parseInt(cons.substring(0, ip));

      int offset = 0;

      // label richtig einfügen
      if (out) {
        offset = ((Integer) this.labels.get(item[i].substring(ip + 1).trim())).intValue() - init + 1;
      }

      if (out) this.codeOut.writeInt(val);
      if (out) this.codeOut.writeInt(offset);
      this.codeLength += 8;
    }
  }

  /**
   * The operand is a dotted or slashed method reference that MethodDescriptor splits; dots become
   * '/' first.
   */
  private void writeMethodRef(String[] parts) throws IOException {
    String completeClassType = parts[1].trim().replace('.', '/');
    MethodDescriptor desc = new MethodDescriptor(completeClassType);
    NamedFlag classInfo = new NamedFlag(desc.className);
    String name = desc.methodName;
    NamedFlag typeInfo = new NamedFlag(desc.returnType);
    String[] parameters = splitTypes(desc.paramTypes);
    NamedFlag[] params = new NamedFlag[parameters.length];
    for (int j = 0; j < parameters.length; j++) params[j] = new NamedFlag(parameters[j]);
    MethodSignature method = new MethodSignature(classInfo, typeInfo, name, params);
    int ind = this.classBuilder.addConstant(method);
    // Index der Methodenreferenz schreiben
    this.codeOut.writeShort(ind);
  }

  private void writeInvokeInterface(String[] parts) throws IOException {
    String complCTypeString = parts[1].trim().replace('.', '/');
    MethodDescriptor desc = new MethodDescriptor(complCTypeString);
    // The true flag marks the class as an interface.
    NamedFlag classInfo = new NamedFlag(desc.className, true);
    String name = desc.methodName;
    NamedFlag typeInfo = new NamedFlag(desc.returnType);
    String[] parameters = splitTypes(desc.paramTypes);
    NamedFlag[] params = new NamedFlag[parameters.length];
    for (int j = 0; j < parameters.length; j++) params[j] = new NamedFlag(parameters[j]);
    MethodSignature method = new MethodSignature(classInfo, typeInfo, name, params);
    int ind = this.classBuilder.addConstant(method);
    this.codeOut.writeShort(ind);
    // This writes the count byte from the source followed by the mandatory zero byte.
    this.codeOut.writeByte(Integer.parseInt(parts[2].trim()));
    this.codeOut.writeByte(0);
  }

  // Die Methode extrahiert aus einem zusammenhängenden Argumentstring die einzelnen Argumenttypen,
  // die von einander getrennt werden.
  private static String[] splitTypes(String types) {
    StringBuffer parsed = new StringBuffer();
    char next;
    char cur;
    for (int i = 0; i < types.length(); i++) {
      cur = types.charAt(i);
      if (i < types.length() - 1) {
        next = types.charAt(i + 1);
        if (cur == ';' || cur == 'B' || cur == 'I' || cur == 'J' || cur == 'Z'
            || cur == 'C' || cur == 'D' || cur == 'S' || cur == 'F') {
          if (next == 'L' || next == 'B' || next == 'I' || next == 'J' || next == 'Z'
              || next == 'C' || next == 'D' || next == 'S' || next == 'F' || next == '[') {
            parsed.append(cur);
            parsed.append(' ');
          } else {
            parsed.append(cur);
          }
        } else {
          parsed.append(cur);
        }
      } else {
        parsed.append(cur);
      }
    }
    return StringUtil.split(parsed.toString(), " ");
  }

  /**
   * Wandelt den geschriebenen Bytecode in ein <code>int[]</code> um und trägt ihn
   * samt Ausnahmetabelle und Anzahl der lokalen Variablen in die Methode ein.
   */
  public final void finish() {
    // Lokalen Buffer erstellen und dort als int[] speichern
    byte[] b = this.codeBytes.toByteArray();
    int[] code = new int[b.length];

    // byte[] auf int[] umwandeln
    for (int i = 0; i < b.length; i++) code[i] = b[i] < 0 ? 256 + b[i] : b[i];

    // tryBlocks wird als try-Tabelle ausgegeben.
    if (!this.tryBlocks.isEmpty()) {
      // Try blocks come out in the order of their .try lines, which matters when handlers
      // overlap.
      this.exceptionTable = new ExceptionEntry[this.tryOrder.size()];
      this.tryOrder.copyInto(this.exceptionTable);
    }

    if (this.methodIndex != -1) {        // Code hinter Methode schreiben
      classBuilder.setMethodCode(methodIndex, code);
      classBuilder.setExceptionTable(methodIndex, this.exceptionTable);
      // Anzahl der lokalen Variablen berechnen
      // max_locals covers the argument slots (and this) and the highest local slot any
      // instruction touches, the second slot of a long or double included; slots that are
      // declared but never touched are not counted.
      int count = ClassFile.getArgSlots(ClassFile.toDescriptor(classBuilder.getMethodType(methodIndex)))
          + (classBuilder.getMethodAccessFlags(methodIndex)[3] ? 0 : 1);
      for (int i = 0; i < code.length; i += Opcodes.instructionLength(code, i)) {
        int load = Opcodes.localIndexAt(code, i) + 1;
        if (load > count) count = load;
      }
      classBuilder.setMaxLocals(methodIndex, count);

      try {
        classBuilder.setMaxStack(methodIndex, StackDepth.maxStack(code, 0, classBuilder));
      } catch (Throwable t) {
        classBuilder.setMaxStack(methodIndex, 0);
      }
    }
  }
}
