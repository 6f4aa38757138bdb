/*
 * Holds a Java class file in memory and converts it to and from its binary layout. read parses the
 * stream in class-file order (magic, versions, constant pool, access flags, this and super class,
 * interfaces, fields, methods, attributes), and write emits the same values in the same order.
 * Each stage notifies observers through the inherited ChangeNotifier with a progress message, and
 * a final null notification marks the end. Between read and write, the getters resolve names and
 * descriptors by following constant pool indices, and the editors change methods, fields,
 * interfaces and code, appending any new entries through addConstant. Static helpers translate
 * Java type words such as "int[]" to descriptors such as "[I" and back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ClassFile extends ChangeNotifier 
{
	private int magic;
	private int minorVersion;
	private int majorVersion;
	private int constantPoolCount;
	/**
	 * Slot 0 is unused; a long or double fills two adjacent slots that hold the same object, and
	 * constantPoolCount is the next free index.
	 */
	private ConstantEntry[] constantPool;
	private int accessFlags;
	private int thisClass;
	private int superClass;
	private int interfacesCount;
	private int[] interfaces;
	private int fieldsCount;
    private FieldInfo[] fields;
    private int methodsCount;
    private MethodInfo[] methods; 
    private int attributesCount;
    private AttributeInfo[] attributes;

	/**
	 * For a long or double, the second slot returns the same object as the first; slot 0 and slots
	 * at or past the count hold null.
	 */
	public final ConstantEntry getConstant(int i) {return constantPool[i];}
	public final void setConstant(int i, ConstantEntry ce) {constantPool[i] = ce;}
	public final int getConstantPoolCount() {return constantPoolCount;}

	/**
	 * The arrays are created only here and in the read helpers, so the lookups and editors below
	 * rely on a prior call.
	 */
	public final void read(DataInputStream input) throws IOException
	{
    	magic = input.readInt();
    	setChanged();
    	notifyObservers("Readed Magic");
    	minorVersion = input.readUnsignedShort(); //  minor version
    	majorVersion = input.readUnsignedShort(); //  major version
    	setChanged();
    	notifyObservers("Readed Version");
    	constantPoolCount = input.readUnsignedShort();
    	// 65536 is the number of indices a two-byte count can address, so addConstant can append
    	// at constantPoolCount without resizing; slot 0 stays null because the loop starts at 1.
    	constantPool = new ConstantEntry[65536];
    	
    	for (int i = 1; i < constantPoolCount; i++) 
    	{
			ConstantEntry cpInfo = null;
			int tag;

			// Tags 15, 16 and 18 share LinkConstant, which is given the tag so it can tell them
			// apart.
			switch (tag = input.readUnsignedByte()) 
			{
		    	case 1:	cpInfo = new Utf8Constant(input); break;
		    	case 3:	cpInfo = new ConstantInteger(input); break;
		    	case 4:	cpInfo = new FloatConstant(input); break;
		    	case 5:	cpInfo = new LongConstant(input); break;
		    	case 6:	cpInfo = new ConstantDouble(input); break;
		    	case 7:	cpInfo = new ClassConstant(input); break;
		    	case 8:	cpInfo = new ConstantString(input); break;
		    	case 9: cpInfo = new ConstantFieldRef(input); break;
		    	case 10: cpInfo = new MethodRefConstant(input); break; 
		    	case 11: cpInfo = new InterfaceMethodRefConstant(input); break; 
		    	case 12: cpInfo = new NameAndType(input); break; 
		    	case 15: case 16: case 18: cpInfo = new LinkConstant(tag, input); break;
			}
			setChanged();
			notifyObservers("Readed cpInfo " + cpInfo);
			constantPool[i] = cpInfo;
			// long and double entries take two pool slots
			if ((constantPool[i] instanceof ConstantDouble)
	    		|| (constantPool[i] instanceof LongConstant)) 
			{
		    	// For example, a long read at index 5 fills slots 5 and 6, and the loop resumes at
		    	// 7, so constantPoolCount counts both slots.
		    	i++;
		    	constantPool[i] = constantPool[i - 1];
	    	}
		}
    	setChanged();
    	notifyObservers("Readed ConstantPool");
    	accessFlags = input.readUnsignedShort();// Access Flags.

    	setChanged();
    	notifyObservers("Readed Access");
    	thisClass = input.readUnsignedShort(); //  This Class.

    	setChanged();
    	notifyObservers("Readed This");
    	superClass = input.readUnsignedShort();//  Super class.

    	setChanged();
    	notifyObservers("Readed Super");
    	readInterfaces(input);
    	setChanged();
    	notifyObservers("Readed Interfaces");
    	readFields(input, constantPool);
    	setChanged();
    	notifyObservers("Readed Fields");
    	readMethods(input, constantPool);
    	setChanged();
    	notifyObservers("Readed Methods");
    	readAttributes(input, constantPool);
    	setChanged();
    	notifyObservers("Readed Attributes");
    	// The null message after "Readed Attributes" tells observers that parsing has finished.
    	setChanged();
    	notifyObservers(null);
    }

	public final void write(DataOutputStream dout) throws IOException 
    {
    	
    	dout.writeInt(magic);
    	setChanged();
    	notifyObservers("Writed Magic");
    	dout.writeShort(minorVersion); //  minor version
    	dout.writeShort(majorVersion); //  major version
    	setChanged();
    	notifyObservers("Writed Version");
    	dout.writeShort(constantPoolCount);
    	
    	// The second slot of a long or double is skipped, so each entry's bytes are written once,
    	// mirroring read.
    	for (int i = 1; i < constantPoolCount; i++) 
    	{
    		constantPool[i].write(dout);
    		setChanged();
    		notifyObservers("Writed cpInfo " + constantPool[i]);
    		if ((constantPool[i] instanceof ConstantDouble) 
				|| (constantPool[i] instanceof LongConstant)) {i++;}
    	}
    	setChanged();
    	notifyObservers("Writed Constant pool");
    	// Access Flags.
    	dout.writeShort(accessFlags);
    	
    	setChanged();
    	notifyObservers("Writed Access flags");
    	dout.writeShort(thisClass); //  This Class.

    	setChanged();
    	notifyObservers("Writed This");
    	dout.writeShort(superClass); //  Super class.
    	
    	setChanged();
    	notifyObservers("Writed Super");
    	writeInterfaces(dout);
    	setChanged();
    	notifyObservers("Writed Interfaces");
    	writeFields(dout);
    	setChanged();
    	notifyObservers("Writed Fields");
    	writeMethods(dout);
    	setChanged();
    	notifyObservers("Writed Methods");
    	writeAttributes(dout);
    	setChanged();
    	notifyObservers(null);
    }

	/**
	 * Resolves each method's name index to its Utf8 text, in method order; an index that does not
	 * hold a Utf8Constant throws ClassCastException.
	 */
	public final String[] getMethodNames()
    {
    	String[] methodNames = new String[methodsCount];
    	String methodName = null;
    	for(int i = 0; i < methodsCount; i++)
    	{
    		MethodInfo method = methods[i];	
    		int nameIndex = method.nameIndex;
    		methodName = ((Utf8Constant)constantPool[nameIndex]).getValue();
    		methodNames[i] = methodName;
    	}
    	return methodNames;
    }
	
    /**
     * Returns the bytes of the first Code attribute, or null when the method has none, as with
     * abstract methods; getCode throws in that case instead.
     */
    public final int[] getMethodCode(int method)
    {
    	MethodInfo methodInfo = methods[method];
    	for(int i = 0; i < methodInfo.attributeCount; i++)
    	{
    		if(methodInfo.attributes[i] instanceof CodeAttribute)
    		{
    			CodeAttribute code = (CodeAttribute)methodInfo.attributes[i];
    			return code.getCode();
    		}
    	}
    	return null;
    }
    
    /**
     * Five booleans, in the order public, final, super, interface, abstract; other bits in the
     * mask are not reported.
     */
    public final boolean[] getAccessFlagsArray()
	{
		boolean[] accessFlagsArray = new boolean[5];
		for(int i = 0; i < accessFlagsArray.length; i++)
		{
			accessFlagsArray[i] = false;
		}
		//  public
		if((accessFlags & 0x1) > 0) {accessFlagsArray[0] = true;}
		//  Final
		if((accessFlags & 0x10) > 0) {accessFlagsArray[1] = true;}
		//  super
		if((accessFlags & 0x20) > 0) {accessFlagsArray[2] = true;}
		//  interface
		if((accessFlags & 0x200) > 0) {accessFlagsArray[3] = true;}
		//  abstract
		if((accessFlags & 0x400) > 0) {accessFlagsArray[4] = true;}
		
		return accessFlagsArray;
	}
    /**
     * Replaces the whole bitmask with no checks, and write emits its low 16 bits.
     */
    public final void setAccessFlags(int flags)
    {
    	accessFlags = flags;
    }
    
    /**
     * Hands the new code, its length and this ClassFile to the method's applyCode.
     */
    public final void setMethodCode(int method, int[] code)
    {
    	methods[method].applyCode(code, code.length, this);
    }
    
    /**
     * Follows thisClass to a Class entry (tag 7) and then its name index to a Utf8 entry (tag 1),
     * throwing Error on any other tag; the internal form "java/lang/Object" comes back as
     * "java.lang.Object".
     */
    public final String getThisClassName()
    {
    	String name;
    	
    	if(constantPool[thisClass].getTag() != 7)
    		throw new Error("thisClass points to non-class constant pool entry");
    	
    	int nameIndex = ((ClassConstant)constantPool[thisClass]).getNameIndex();
    	
    	if(constantPool[nameIndex].getTag() != 1)
    		throw new Error("thisClass constant pool entry points to non-utf8 constant pool entry");
    	
    	name = ((Utf8Constant)constantPool[nameIndex]).getValue();
    	
    	name = name.replace('/', '.');
    	
    	return name;
    }
    
    /**
     * Works like getThisClassName on superClass; when superClass is 0, slot 0 is null and getTag
     * throws NullPointerException.
     */
    public final String getSuperClassName()
    {
    	String name;
    	
    	if(constantPool[superClass].getTag() != 7)
    		throw new Error("thisClass points to non-class constant pool entry");
    	
    	int nameIndex = ((ClassConstant)constantPool[superClass]).getNameIndex();
    	
    	if(constantPool[nameIndex].getTag() != 1)
    		throw new Error("thisClass constant pool entry points to non-utf8 constant pool entry");
    	
    	name = ((Utf8Constant)constantPool[nameIndex]).getValue();
    	
    	name = name.replace('/', '.');
    	
    	return name;
    }
    
    /**
     * Overwrites the Utf8 entry at the existing name index instead of adding a new one, so any
     * other entry that points at that index, such as a ConstantString with the same text, sees the
     * new name too.
     */
    public final void setThisClassName(String className)
    {
    	if(constantPool[thisClass].getTag() != 7)
    		throw new Error("thisClass points to non-class constant pool entry");
    	
    	int nameIndex = ((ClassConstant)constantPool[thisClass]).getNameIndex();
    	
    	if(constantPool[nameIndex].getTag() != 1)
    		throw new Error("thisClass constant pool entry points to non-utf8 constant pool entry");
    	
    	className = className.replace('.', '/');    	
    	constantPool[nameIndex] = new Utf8Constant(className);
    }
    
    /**
     * Same in-place overwrite as setThisClassName, applied to the superclass name entry.
     */
    public final void setSuperClassName(String className)
    {
    	if(constantPool[superClass].getTag() != 7)
    		throw new Error("thisClass points to non-class constant pool entry");
    	
    	int nameIndex = ((ClassConstant)constantPool[superClass]).getNameIndex();
    	
    	if(constantPool[nameIndex].getTag() != 1)
    		throw new Error("thisClass constant pool entry points to non-utf8 constant pool entry");
    	
    	className = className.replace('.', '/');    	
    	constantPool[nameIndex] = new Utf8Constant(className);
    }
    
	/**
	 * Turns a high-level value into a constant pool entry, first adding each entry it refers to by
	 * recursion, then reusing an equal existing entry or appending a new one, and returns its
	 * index. For example, a FieldSignature named "x" of type "I" owned by "A" adds Utf8 "x", Utf8
	 * "I", their NameAndType, Utf8 "A" with its Class entry, and finally the field reference, each
	 * reused when already present.
	 */
	public final int addConstant(Object cst)
	{
    	ConstantEntry constantEntry;
    	if(cst instanceof FieldSignature)
    	{
    		FieldSignature fs = (FieldSignature)cst;
    		String descriptor = getTypeDescriptor(fs.type);
    		int nameIndex = addConstant(new Utf8Constant(fs.name));
    		int descriptorIndex = addConstant(new Utf8Constant(descriptor));
    		int nameAndTypeIndex = addConstant(new NameAndType(nameIndex, descriptorIndex));
    		int classIndex = addConstant(fs.owner);
    		constantEntry = new ConstantFieldRef(classIndex, nameAndTypeIndex);
    	}
    	else if(cst instanceof MethodSignature)
    	{
    		MethodSignature fs = (MethodSignature)cst;
    		NamedFlag[] params = fs.parameters;
	    		// Parameter and return names must already be in descriptor form: parameters "I"
	    		// and "[J" with return "V" give "(I[J)V".
	    		StringBuffer paramDesc = new StringBuffer("(");
	    		if(params != null)
	    		{
		    		for(int i = 0; i < params.length; i++)
		    		{
		    			String p = getTypeDescriptor(params[i]);
		    			paramDesc.append(p);
		    		}
	    		}
	    		paramDesc.append(")");
	    		paramDesc.append(getTypeDescriptor(fs.returnType));
	    		String descriptor = paramDesc.toString();
	    		int nameIndex = addConstant(new Utf8Constant(fs.name));
	    		// ownerIndex first holds the descriptor's Utf8 index and is then reused for the
	    		// owner's Class entry index.
	    		int ownerIndex = addConstant(new Utf8Constant(descriptor));
	    		int fieldIndex = addConstant(new NameAndType(nameIndex, ownerIndex));
	    		NamedFlag ownerType = fs.ownerType;
	    		ownerIndex = addConstant(ownerType);
	    		// Owner types flagged as interfaces (invokeinterface) get an InterfaceMethodRefConstant;
	    		// all other owner types get a MethodRefConstant.
	    		if(ownerType.flag) {constantEntry = new InterfaceMethodRefConstant(ownerIndex, fieldIndex);}
	    		else {constantEntry = new MethodRefConstant(ownerIndex, fieldIndex);}
    	}
    	else if(cst instanceof NamedFlag)
    	{
    		// Dotted names become internal form before the Utf8 and Class entries are added, so
    		// "a.B" is stored as "a/B".
    		String className = ((NamedFlag)cst).name.replace('.', '/');
    		int ownerIndex = addConstant(new Utf8Constant(className));
    		constantEntry = new ClassConstant(ownerIndex);
    	}
    	else if(cst instanceof String)
    	{
    		// A String becomes a Utf8 entry plus a ConstantString entry that points at it.
    		int nameIndex = addConstant(new Utf8Constant((String)cst));
    		constantEntry = new ConstantString(nameIndex);
    	}
    	else if(cst instanceof Integer)
    	{
    		int nameIndex = ((Integer)cst).intValue();
    		constantEntry = new ConstantInteger(nameIndex);
    	}
    	else if(cst instanceof Float)
    	{
    		float nameIndex = ((Float)cst).floatValue();
    		constantEntry = new FloatConstant(nameIndex);
    	}
    	else if(cst instanceof Long)
    	{
    		long nameIndex = ((Long)cst).longValue();
    		constantEntry = new LongConstant(nameIndex);
    	}
    	else if(cst instanceof Double)
    	{
    		double nameIndex = ((Double)cst).doubleValue();
    		constantEntry = new ConstantDouble(nameIndex);
    	}
    	else if(cst instanceof ConstantEntry)
    		constantEntry = (ConstantEntry)cst;
    	else {throw new IllegalArgumentException("Invalid Class To Add To Constant Pool");}
    	
        // findConstant returns -1 when there is no match and never returns 0, so any positive
        // result is a reusable index.
        int cpidx = findConstant(constantEntry);

        if(cpidx > 0) {return cpidx;}

        // With constantPoolCount at 20, a long fills slots 20 and 21, the count becomes 22 and 20
        // is returned.
        if ((constantEntry instanceof ConstantDouble) 
    		|| (constantEntry instanceof LongConstant)) 
        {            
        	constantPool[constantPoolCount] = constantEntry;
            constantPool[constantPoolCount + 1] = constantEntry;
            constantPoolCount += 2;
        	return constantPoolCount - 2;
        }
        // With constantPoolCount at 20, the entry goes in slot 20, the count becomes 21 and 20 is
        // returned.
        constantPool[constantPoolCount] = constantEntry;
        constantPoolCount++;
		return constantPoolCount - 1;
	}

    /**
     * type is in Java form, such as "(int)void", and becomes "(I)V"; the new name and descriptor
     * entries are appended or reused, and the old ones stay in the pool.
     */
    public final void setMethodInfo(int method, int accessFlags, String name, String type)
    {
    	MethodInfo m = methods[method];
    	m.accessFlags = accessFlags;
    	m.nameIndex = addConstant(new Utf8Constant(name));
    	m.descriptorIndex = addConstant(new Utf8Constant(toDescriptor(type)));
    }
    
    /**
     * typeName is in Java form, so "int[]" is stored as the descriptor "[I".
     */
    public final void setFieldInfo(int field, int accessFlags, String fieldName, String typeName)
    {
    	FieldInfo m = fields[field];
    	
    	m.accessFlags = accessFlags;
    	m.nameIndex = addConstant(new Utf8Constant(fieldName));
    	m.descriptorIndex = addConstant(new Utf8Constant(toDescriptor(typeName)));
    }

	/**
	 * Unlike getCode, this updates every Code attribute of the method and does nothing when there
	 * is none.
	 */
	public final void setMaxStack(int methodIndex, int maxStack)
    {
    	MethodInfo methodInfo = methods[methodIndex];
    	for(int i = 0; i < methodInfo.attributeCount; i++)
    	{
    		if(methodInfo.attributes[i] instanceof CodeAttribute)
    		{
    			CodeAttribute code = (CodeAttribute) methodInfo.attributes[i];
    			code.maxStack = maxStack;
    		}
    	}
    }

	/**
	 * Same pattern as setMaxStack, applied to maxLocals.
	 */
	public final void setMaxLocals(int methodIndex, int maxLocals)
    {
    	MethodInfo methodInfo = methods[methodIndex];
    	for(int i = 0; i < methodInfo.attributeCount; i++)
    	{
    		if(methodInfo.attributes[i] instanceof CodeAttribute)
    		{
    			CodeAttribute code = (CodeAttribute)methodInfo.attributes[i];
    			code.maxLocals = maxLocals;
    		}
    	}
    }

	/**
	 * Goes through getCode, so a method without a Code attribute throws IllegalStateException.
	 */
	public final int getMaxStack(int methodIndex)
	{
		return getCode(methodIndex).maxStack;
	}

	public final int getMaxLocals(int methodIndex)
	{
		return getCode(methodIndex).maxLocals;
	}

	public final ExceptionEntry[] getExceptionTable(int methodIndex)
	{
		return getCode(methodIndex).getExceptionTable();
	}

	public final void setExceptionTable(int methodIndex, ExceptionEntry[] table)
	{
		getCode(methodIndex).setExceptionTable(table);
	}

	/** The first Code attribute of the method. */
	private CodeAttribute getCode(int methodIndex)
	{
		// Throwing here, rather than returning null as getMethodCode does, makes the four
		// accessors above fail at once on methods without code.
		MethodInfo methodInfo = methods[methodIndex];
		for(int i = 0; i < methodInfo.attributeCount; i++)
		{
			if(methodInfo.attributes[i] instanceof CodeAttribute) {return (CodeAttribute)methodInfo.attributes[i];}
		}
		throw new IllegalStateException("No Code attribute");
	}

	public final int getInterfaceCount()
	{
		return interfacesCount;
	}

	/** Interface names come back dotted, like getThisClassName. */
	public final String getInterfaceName(int i)
	{
		// Each element is the constant pool index of a Class entry; getClassName gives its slash
		// form.
		return getClassName(interfaces[i]).replace('/', '.');
	}

	/**
	 * The array grows by exactly one slot on each call, and the new element is the index of a new
	 * or reused Class entry.
	 */
	public final void addInterface(String name)
	{
		int[] grown = new int[interfacesCount + 1];
		System.arraycopy(interfaces, 0, grown, 0, interfacesCount);
		interfaces = grown;
		interfaces[interfacesCount++] = addConstant(new NamedFlag(name));
	}

	/**
	 * Only the index changes, and the previous Class entry stays in the pool.
	 */
	public final void setInterface(int i, String name)
	{
		interfaces[i] = addConstant(new NamedFlag(name));
	}

	/**
	 * Shifts later entries down by one without shrinking the array; for example, [a, b, c] with i
	 * = 1 becomes [a, c, c] with count 2, and write emits only the first two.
	 */
	public final void removeInterface(int i)
	{
		System.arraycopy(interfaces, i + 1, interfaces, i, interfacesCount - i - 1);
		interfacesCount--;
	}

	/**
	 * Follows FieldRef, then NameAndType, then the descriptor's Utf8, so a long field gives "J".
	 */
	protected final String getFieldRefDescriptor(int fieldRef) {
		ConstantFieldRef cfr = (ConstantFieldRef) constantPool[fieldRef];
		int nameAndType = cfr.getNameAndTypeIndex();
		NameAndType nat = (NameAndType) constantPool[nameAndType];
		int name = nat.getDescriptorIndex();
		Utf8Constant uc = (Utf8Constant) constantPool[name];
		return uc.getValue();
	}
	/**
	 * Uses only the first character, so "J" gives 2 and "Ljava/lang/String;" gives 1, while a
	 * method descriptor starting with '(' throws.
	 */
	protected final int getDescriptorSize(String descriptor) {
		return slotSize(descriptor.charAt(0));
	}
	/**
	 * Operand stack slots per type letter: V takes none, long and double take two, and every other
	 * listed letter takes one; any other character throws.
	 */
	private static int slotSize(char ch) {
		switch (ch)
		{
			case 'V': return 0;
			case 'J': case 'D': return 2;
			case 'I': case 'F': case 'C': case 'S':
			case 'B': case 'Z': case 'L': case '[': return 1;
			default: throw new IllegalStateException();
		}
	}
	/**
	 * Throws ClassCastException when the index does not hold a Utf8Constant.
	 */
	protected final String getUtf8(int utf8) {
		Utf8Constant uc = (Utf8Constant) constantPool[utf8];
		return uc.getValue();
	}
	
	/**
	 * Turns the stored descriptor into Java form, so "[I" becomes "int[]".
	 */
	public final String getFieldTypeName(int field)
	{
		String name;
		FieldInfo fi = fields[field];
		name=getUtf8(fi.descriptorIndex);
		return descriptorToJava(name);
	}
	
	public final String getFieldName(int field)
    {
    	FieldInfo fi = fields[field];
    	String name = getUtf8(fi.nameIndex);
        return name;
    }
	
	public final String getMethodName(int method)
	{
		MethodInfo mi = methods[method];
		String name = getUtf8(mi.nameIndex);
		return name;
	}

    /**
     * Follows MethodRefConstant, then NameAndType, then the descriptor's Utf8 text, such as
     * "(I)V".
     */
    protected final String getMethodRefDescriptor(int methodRef) {
		MethodRefConstant mcr = (MethodRefConstant) constantPool[methodRef];
		int nameAndType = mcr.getNameAndTypeIndex();
		NameAndType nat = (NameAndType) constantPool[nameAndType];
		int name = nat.getDescriptorIndex();
		Utf8Constant uc = (Utf8Constant) constantPool[name];
		return uc.getValue();
	}

	public final String getFieldRefString(int fieldRef) {
		// name first holds the owner's Utf8 index and is later reused for the descriptor index; a
		// result looks like "pkg/Owner.count I".
		ConstantEntry cc = constantPool[fieldRef];
		ConstantFieldRef cfr = (ConstantFieldRef) cc;
		int nameAndType = cfr.getNameAndTypeIndex();

		int classRef = cfr.getClassIndex();
		ConstantEntry ce = constantPool[classRef];
		ClassConstant cc2 = (ClassConstant) ce;
		int name = cc2.getNameIndex();

		ce = constantPool[name];
		Utf8Constant classUtf8 = (Utf8Constant) ce;

		NameAndType nat = (NameAndType) constantPool[nameAndType];
		name = nat.getDescriptorIndex();
		int name2 = nat.getNameIndex();
		ce = constantPool[name2];
		Utf8Constant uc2 = (Utf8Constant) ce;
		ce = constantPool[name];
		Utf8Constant uc = (Utf8Constant) ce;
		StringBuffer sb1 = new StringBuffer();
		// The result has the form "owner.name descriptor", with a space before the descriptor;
		// MethodAssembler splits it at the last '.'.
		sb1.append(classUtf8.getValue()).append(".").append(uc2.getValue()).append(" ").append(uc.getValue());
		return sb1.toString();
	}

    /**
     * Seven booleans, in the order of the checks below; other bits are not reported.
     */
    public final boolean[] getFieldAccessFlags(int field)
    {
    	FieldInfo fi = fields[field];
    	boolean[] accessFlags = new boolean[7];
		for(int i = 0; i < accessFlags.length; i++)
		{
			accessFlags[i] = false;
		}
		//  public
		if((fi.accessFlags & 1) > 0) {accessFlags[0] = true;}
		//  private
		if((fi.accessFlags & 2) > 0) {accessFlags[1] = true;}
		//  protected
		if((fi.accessFlags & 4) > 0) {accessFlags[2] = true;}
		//  static
		if((fi.accessFlags & 8) > 0) {accessFlags[3] = true;}
		//  final
		if((fi.accessFlags & 16) > 0) {accessFlags[4] = true;}
		//  volatile
		if((fi.accessFlags & 64) > 0) {accessFlags[5] = true;}
		//  transient
		if((fi.accessFlags & 128) > 0) {accessFlags[6] = true;}
		
		return accessFlags;
    }
	
	/**
	 * The array grows to exactly count + 1 only when it is full; because read sizes the arrays to
	 * exactly the count, the first add after read always copies.
	 */
	public final void addField(FieldInfo field)
	{
		int fieldIndex = fieldsCount;
		
		FieldInfo[] oldFields = this.fields;

		if(oldFields.length <= fieldIndex)
		{
			this.fields = new FieldInfo[fieldIndex + 1];
			System.arraycopy(oldFields, 0, this.fields, 0, fieldIndex);
		}
		fields[fieldsCount++] = field;
	}
	
	/**
	 * Same growth rule as addField: the array is copied only when full.
	 */
	public final void addMethod(MethodInfo method)
	{
		int methodIndex = methodsCount;
		
		MethodInfo[] methodTemp = this.methods;

		if(methodTemp.length <= methodIndex)
		{
			this.methods = new MethodInfo[methodIndex + 1];
			System.arraycopy(methodTemp, 0, this.methods, 0, methodIndex);
		}
		methods[methodsCount++] = method;
	}
	
	/**
	 * Shifts the later methods down and clears the freed last slot without shrinking the array;
	 * with four methods, removing 1 moves 2 and 3 to 1 and 2, clears 3, and leaves methodsCount at
	 * 3.
	 */
	public final void removeMethod(int method)
	{
		int len = methodsCount - 1;
		MethodInfo[] mets = methods;
		
		System.arraycopy(mets, method + 1, mets, method, len - method );
		mets[--methodsCount] = null;
	}
	
	/**
	 * Same shift-and-clear as removeMethod, applied to fields.
	 */
	public final void removeField(int field)
	{
		int len = fieldsCount - 1;
		FieldInfo[] fiel = fields;
		
		System.arraycopy(fiel, field + 1, fiel, field, len - field );
		fiel[--fieldsCount] = null;
	}
	
    public final String[] getFieldNames()
    {
    	String[] fieldNames = new String[fieldsCount];
    	for(int i = 0; i < fieldNames.length; i++)
    	{
    		FieldInfo fi = fields[i];    	
	    	fieldNames[i] = getUtf8(fi.nameIndex);
    	}
        return fieldNames;
    }
    
	/**
	 * Owner, name and descriptor are joined with '/' and no space, as in
	 * "java/lang/Object/toString()Ljava/lang/String;", unlike the field form.
	 */
	public final String getMethodRefString(int methodRef) 
	{
		ConstantEntry cc = constantPool[methodRef];
		MethodRefConstant cfr = (MethodRefConstant) cc;
		int nameAndType = cfr.getNameAndTypeIndex();

		int classRef = cfr.getClassIndex();
		ConstantEntry ce = constantPool[classRef];
		ClassConstant cc2 = (ClassConstant) ce;
		int name = cc2.getNameIndex();

		ce = constantPool[name];
		Utf8Constant classUtf8 = (Utf8Constant) ce;

		NameAndType nat = (NameAndType) constantPool[nameAndType];
		name = nat.getDescriptorIndex();
		int name2 = nat.getNameIndex();
		ce = constantPool[name2];
		Utf8Constant uc2 = (Utf8Constant) ce;
		ce = constantPool[name];
		Utf8Constant uc = (Utf8Constant) ce;
		StringBuffer sb1 = new StringBuffer();
		sb1.append(classUtf8.getValue()).append("/").append(uc2.getValue()).append(uc.getValue());
		return sb1.toString();
	}
	
    /**
     * Tries each constant type in turn and moves to the next one on ClassCastException: String,
     * Integer, Float, Long, then Double. Any other entry type leaves the ClassCastException from
     * the last cast unhandled. For example, a String constant whose text is a, newline, b comes
     * back as "a\nb" in quotes.
     */
    public final String getConstantValueString(int constantValue) 
    {
    	ConstantEntry ce = constantPool[constantValue];
		try 
		{
		    ConstantString cw = (ConstantString) ce;
		    int index = cw.getIndex();
		    ce = constantPool[index];
		    Utf8Constant uc = (Utf8Constant) ce;
		    // escape newlines as \n
		    return '"' + StringUtil.replace(uc.getValue(), "\n", "\\n") + '"';
		} 
		catch (ClassCastException arg2) 
		{
		    try 
		    {
				return "" + ((ConstantInteger) ce).getValue();
		    }
		    catch (ClassCastException arg3) 
		    {
				try 
				{
				    return "" + ((FloatConstant) ce).getValue();
				}
				catch (ClassCastException arg4) 
				{
				    try 
				    {
						return "" + ((LongConstant) ce).getValue();
				    }
				    catch (ClassCastException arg5) 
				    {
				    	return "" + ((ConstantDouble) ce).getValue();
				    }
				}
		    }
		}
	}

    /**
     * Argument slots minus return slots, with no receiver counted; "(IJ)D" gives 3 - 2 = 1.
     */
    protected final int getStackEffect(String descriptor) 
	{
		int stackEffect = getArgSlots(descriptor);
		for (int i = 0; i < descriptor.length(); i++) {
		    char ch = descriptor.charAt(i);
		    if (ch == ')') {
				return stackEffect - slotSize(descriptor.charAt(i + 1));
		    }
		}
		throw new IllegalStateException("Invalid method descriptor");
	}

    /**
     * Scans from index 0, where '(' matches no case, up to ')'. Class names are skipped through
     * their ';' so their letters are not counted. For example, "([[Ljava/lang/String;J)V" counts
     * the array as 1 and J as 2, for 3 in total; a descriptor without ')' throws.
     */
    static int getArgSlots(String descriptor) 
	{
		int slots = 0;
		for (int i = 0; i < descriptor.length(); i++) {
		    switch (descriptor.charAt(i)) {
		    case 'B':
		    case 'C':
		    case 'F':
		    case 'I':
		    case 'S':
		    case 'Z':
		    	slots++;
		    	break;
		    case 'J':
		    case 'D':
		    	slots += 2;
		    	break;
		    case '[':
		    	char ch;
		    	while ((ch = descriptor.charAt(++i)) == '[') {continue;}
		    	if (ch == 'L') 
		    	{
		    		while (descriptor.charAt(++i) != ';') {continue;}
		    	}
		    	slots++;
		    	break;
		    case 'L':
		    	while (descriptor.charAt(++i) != ';') {continue;}
		    	slots++;
		    	break;
		    case ')':
		    	return slots;
		    }
		}
		throw new IllegalStateException("Invalid method descriptor");
    }

	/**
	 * A stored "(I[Ljava/lang/String;)V" comes back as "(int,java.lang.String[])void".
	 */
	public final String getMethodType(int method)
    {
    	MethodInfo mi = methods[method];
    	String name = getUtf8(mi.descriptorIndex);
    	return descriptorToJava(name);
    }

	/**
	 * Returns the internal slash form, such as "java/lang/Object".
	 */
	public final String getClassName(int classIndex) 
	{
		ConstantEntry ce = constantPool[classIndex];
		ClassConstant cc2 = (ClassConstant) ce;
		String s = getUtf8(cc2.getNameIndex());
		return s;
	}
	
	/**
	 * Eight booleans, in the order of the checks below; other bits are not reported.
	 */
	public final boolean[] getMethodAccessFlags(int methodIndex)
	{
		boolean[] flags = new boolean[8];
		MethodInfo mi = methods[methodIndex];

	    for(int i = 0; i < flags.length; i++)
	    {
	    	flags[i] = false;
	    }
		//  public
		if((mi.accessFlags & 1) > 0) {flags[0] = true;}
		//  private
		if((mi.accessFlags & 2) > 0) {flags[1] = true;}
		//  protected
		if((mi.accessFlags & 4) > 0) {flags[2] = true;}
		//  static
		if((mi.accessFlags & 8) > 0) {flags[3] = true;}
		//  final
		if((mi.accessFlags & 16) > 0) {flags[4] = true;}
		//  synchronized
		if((mi.accessFlags & 32) > 0) {flags[5] = true;}
		//  native
		if((mi.accessFlags & 256) > 0) {flags[6] = true;}
		//  abstract
		if((mi.accessFlags & 1024) > 0) {flags[7] = true;}
		
	    return flags;
	}
	
	/**
	 * Expects names in descriptor form: "[Ljava.lang.String;" becomes "[Ljava/lang/String;" and
	 * "I" stays "I", while any other name only has its dots turned to slashes, so
	 * "java.lang.String" gives "java/lang/String" with no L or ';'.
	 */
	private static String getTypeDescriptor(NamedFlag type) 
	{
		if(type.name.indexOf('[') >= 0) {return type.name.replace('.', '/');}
		String token =  type.name;

		if(token.equals("B")) {return "B";}
        if(token.equals("C")) {return "C";}
        if(token.equals("D")) {return "D";}
        if(token.equals("F")) {return "F";}
        if(token.equals("I")) {return "I";}
        if(token.equals("J")) {return "J";}
        if(token.equals("S")) {return "S";}
        if(token.equals("Z")) {return "Z";}
        if(token.equals("V")) {return "V";}
            
        return token.replace('.', '/');
	}
    
    /** Java type keywords, and at the same index the descriptor letter of each. */
    private static final String[] TYPE_KEYWORDS = {"byte", "char", "double", "float", "int", "long", "short", "void", "boolean"};
    /**
     * Must keep the same length and order as TYPE_KEYWORDS; "long" is at index 5, so it maps to
     * 'J'.
     */
    private static final String TYPE_LETTERS = "BCDFIJSVZ";

    /**
     * Turns Java type words into descriptors; for example, "int[]" gives "[I" and
     * "(int,java.lang.String)void" gives "(ILjava/lang/String;)V".
     */
    public static String toDescriptor(String argString) {
        StringBuffer descBuffer = new StringBuffer();        
        
        int length = argString.length();
        int start = 0;
        char ch;
        while (start < length) {
	        switch (ch = argString.charAt(start)) {
	            case '(' :
	            	System.out.println(argString);
	            	// The '(' branch converts the text between the first '(' and the last ')' one
	            	// comma-separated part at a time, then converts the text after ')' as the
	            	// return type. For "(int,java.lang.String)void", start goes to 22 and then 26,
	            	// the full length, which ends the loop. Spaces after commas do no harm because
	            	// the default branch trims.
	            	String argPart = argString.substring(argString.indexOf('(') + 1, argString.lastIndexOf(')'));
	                descBuffer.append('(');
	                String[] args = StringUtil.split(argPart, ",");
	                start = start + (argPart.length() + 2);
	                for(int i = 0; i < args.length; i++) {descBuffer.append(toDescriptor(args[i]));}
	                descBuffer.append(')');
	                String argPart2 = argString.substring(argString.lastIndexOf(')') + 1);
	                descBuffer.append(toDescriptor(argPart2));
	                start += argPart2.length();
	                break;
	            default :
	                // The rest is one type: each [] after it becomes a leading '[', then a listed
	                // keyword becomes its letter and any other word is a class name.
	                String type = argString.substring(start).trim();
	                // "int[][]" appends "[[" and leaves "int", which then adds 'I', giving "[[I".
	                while (type.endsWith("[]")) {
	                    descBuffer.append('[');
	                    type = type.substring(0, type.length() - 2).trim();
	                }
	                int k = 0;
	                while (k < TYPE_KEYWORDS.length && !TYPE_KEYWORDS[k].equals(type)) {k++;}
	                if (k < TYPE_KEYWORDS.length) {
	                    descBuffer.append(TYPE_LETTERS.charAt(k));
	                } else {
	                    // Any word not in TYPE_KEYWORDS is taken as a class name, so
	                    // "java.lang.String" becomes "Ljava/lang/String;".
	                    descBuffer.append('L');
	                    descBuffer.append(type.replace('.', '/'));
	                    descBuffer.append(';');
	                }
	                // The remainder has been consumed as one type, so the loop ends.
	                start = length;
	                break;
	        }
		}
        System.out.println(descBuffer);
        return descBuffer.toString();
        }
    
    /**
     * Walks the descriptor one character at a time, writing Java words, holding '[' counts until
     * the element type is done and adding commas between parameters.
     */
    private static String descriptorToJava(String argString) {
        System.out.println("getJavaID " + argString);
        StringBuffer descBuffer = new StringBuffer();        
        
        int start = 0;
        int length = argString.length();
        int dims = 0;
        char ch;
        while (start < length) {
            switch (ch = argString.charAt(start)) {
                case '(' :
                case ')' :
                    descBuffer.append(ch);                    
                    break;
                case 'B' :
                    descBuffer.append("byte");
                    break;
                case 'C' :
                    descBuffer.append("char");
                    break;
                case 'D' :
                    descBuffer.append("double");
                    break;
                case 'F' :
                    descBuffer.append("float");
                    break;
                case 'I' :
                    descBuffer.append("int");
                    break;
                case 'J' :
                    descBuffer.append("long");
                    break;
                case 'L' :
                    String className = argString.substring(start + 1, argString.indexOf(';', start)).replace('/', '.');
                    // Replacing '/' with '.' keeps the length, so start lands on the ';', and the
                    // start++ at the bottom steps past it.
                    start = start + className.length() + 1;
                    descBuffer.append(className);
                    break;
                case 'S' :
                    descBuffer.append("short");
                    break;
                case 'V' :
                    descBuffer.append("void");
                    break;
                case 'Z' :
                    descBuffer.append("boolean");
                    break;
                case '[' :
                    // counted here and written as [] after the element type
                    dims++;
                    break;
            }
            // Once the element type is written, one "[]" is added for each '[' counted, so "[[I"
            // gives "int[][]".
            for (; dims > 0 && ch != '['; dims--) {descBuffer.append("[]");}
            
            // start now points at the last character of the type just written; a comma is added
            // only inside the parentheses and only when the next character is not the closing ')'.
            // In "(I[Ljava/lang/String;)V", "int" ends at 1 and gets a comma, while the class ends
            // at 20, next to the ')' at 21, and does not. Field descriptors have no '(' and get no
            // commas.
            if(ch != '[' && argString.indexOf('(') >= 0 && argString.lastIndexOf(')') > 0 && start > argString.indexOf('(') && start < argString.lastIndexOf(')') - 1) {
                descBuffer.append(',');
            }
            start++;
        }
        
        return descBuffer.toString();
    }

	//  -------------------------------------       //
	//      Private Stuff                           //
	//  -------------------------------------       //
	
	private int findConstant(ConstantEntry c) {
		// Linear scan using ConstantEntry.equals that returns the first match, so for a long or
		// double it returns the first of its two slots.
		for (int i = 1; i < constantPoolCount; i++) {
		    if (constantPool[i].equals(c)) {
		    	return i;
			}
		}
		return -1;
	}
	
	private void readInterfaces(DataInputStream input) throws IOException {
		// The array is sized to exactly the count, which addInterface and removeInterface later
		// adjust.
		interfacesCount = input.readUnsignedShort();
		interfaces = new int[interfacesCount];
		for (int i = 0; i < interfacesCount; i++) {
		    interfaces[i] = input.readUnsignedShort();
		}
	}

	private void writeInterfaces(DataOutputStream dout) throws IOException 
	{
		dout.writeShort(interfacesCount);
		for (int i = 0; i < interfacesCount; i++) {
		    dout.writeShort(interfaces[i]);
		}
	}
	
	private void readFields(DataInputStream input, ConstantEntry[] conpool) throws IOException 
	{
    	// The array is sized to exactly the count, which addField relies on when deciding to grow.
    	this.fieldsCount = input.readUnsignedShort();
		this.fields = new FieldInfo[fieldsCount];
		for (int i = 0; i < fieldsCount; i++) 
		{
			// The field is stored before the notification because getFieldName reads it from
			// fields[i].
			fields[i] = new FieldInfo(input, conpool);
			setChanged();
			notifyObservers("Readed Field: " + this.getFieldName(i));
		}
	}

	private void writeFields(DataOutputStream dout) throws IOException 
	{
		dout.writeShort(fieldsCount);
		for (int i = 0; i < fieldsCount; i++) 
		{
			// On write, observers are told before each field is written; on read, they are told
			// after.
			setChanged();
			notifyObservers("Writed Field " + fields[i]);
		    fields[i].write(dout);
		}
	}

	private void readMethods(DataInputStream input, ConstantEntry[] conpool) throws IOException 
	{
    	methodsCount = input.readUnsignedShort();
		methods = new MethodInfo[methodsCount];
		for (int i = 0; i < methodsCount; i++) {
		    // Stored before the notification for the same reason as in readFields: getMethodName
		    // reads methods[i].
		    methods[i] = new MethodInfo(input, conpool);
		    setChanged();
		    notifyObservers("Readed Method: " + this.getMethodName(i));
		}
	}
	
	private void writeMethods(DataOutputStream dout) throws IOException 
	{
		dout.writeShort(methodsCount);
		for (int i = 0; i < methodsCount; i++) 
		{
			setChanged();
			notifyObservers("Writed Method " + methods[i]);
		    methods[i].write(dout);
		}
	}
	
	private void readAttributes(DataInputStream input, ConstantEntry[] conpool) throws IOException 
	{
    	// AttributeInfo.read builds each attribute from the stream and the pool; no notification
    	// is sent per attribute.
    	attributesCount = input.readUnsignedShort();
		attributes = new AttributeInfo[attributesCount];
		for (int i = 0; i < attributesCount; i++) {
		    attributes[i] = AttributeInfo.read(input, conpool);
		}
	}
	
	private void writeAttributes(DataOutputStream dout) throws IOException 
	{
		// The count written is attributesCount, matching the number of elements written.
		dout.writeShort(attributesCount);
		for (int i = 0; i < attributesCount; i++) 
		{
		    attributes[i].write(dout);
		}
	}
}
