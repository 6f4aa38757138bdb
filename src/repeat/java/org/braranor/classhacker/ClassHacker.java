/*
 * A MIDlet that lets the user pick a file in a file browser and edit it, as a class file when its
 * first four bytes are the 0xCAFEBABE magic and as raw bytes in a hex editor otherwise. For class
 * files, a ClassFile model holds the parsed class, and list and form screens read from and write
 * back to it: constant pool, fields, methods with a code editor that disassembles and reassembles,
 * class properties, and a hex view of the serialized class. Each screen is built lazily by its
 * getter, which registers this object as the CommandListener, and commandAction dispatches on
 * which screen fired the command. The screens share state: classFile, isNewItem (whether a
 * properties form creates or updates) and the selected row of each list, which the save methods
 * read as the member index. So a list must be filled, and its row selected, before its properties
 * form is saved.
 */
package org.braranor.classhacker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.Assembler;
import unnamed.AttributeInfo;
import unnamed.ByteUtils;
import unnamed.ClassFile;
import unnamed.ClassFileBase;
import unnamed.CodeAssembler;
import unnamed.CodeAttribute;
import unnamed.CodeDisassembler;
import unnamed.CodeEditor;
import unnamed.ConstantEntry;
import unnamed.FieldInfo;
import unnamed.FileAccess;
import unnamed.FileBrowser;
import unnamed.HexEditor;
import unnamed.ListScreen;
import unnamed.MethodInfo;
import unnamed.Observer;
import unnamed.Opcodes;
import unnamed.RecordingInputStream;
import unnamed.ResourceStream;
import unnamed.Utf8Constant;

/**
 * MIDlet that opens a file, edits it as a class file when it starts with the class-file magic, and
 * otherwise opens it as raw bytes in a hex editor. It also receives progress notices from the
 * loaded ClassFile through Observer.
 */
public class ClassHacker extends MIDlet implements Observer, CommandListener {
	
	/**
	 * Set by pauseApp so that startApp, when resuming, skips icon loading and does not rebuild the
	 * first screen.
	 */
	private boolean paused = false;
	private ClassFile classFile;
	/**
	 * Holds the constant-pool index of each row in the constant pool list, as Integer objects.
	 * fillConstantPool rebuilds it, and saveConstant reads it. Only some constant types are
	 * listed, so row numbers and pool indexes differ: row 0 may hold pool index 7.
	 */
	private Vector constantIndexes=new Vector();
	/**
	 * Set to true by Add and New class and to false by Properties. The save methods read it to
	 * choose between adding a member and updating the selected one, and Back on the class form
	 * reads it to choose where to return.
	 */
	private boolean isNewItem=false;
	/**
	 * Reset to false whenever a file is opened. update() reads it to decide whether a progress
	 * message becomes the file browser title or the options list title.
	 */
	private boolean titleSet=false;
	private javax.microedition.lcdui.Image classIcon;
	private javax.microedition.lcdui.Image bakIcon;
	private ListScreen listScreen;
	private ListScreen lMethods;
	private FileBrowser classSelectList;
	private Form form;
	private ChoiceGroup choiceGroup;
	private TextField textField;
	private TextField tfMethodName;
	private ListScreen listScreen1;
	private CodeEditor codeEditor;
	private ListScreen lAccept;
	private ListScreen lConstantPool;
	private TextBox tbEditCP;
	private HexEditor heClass;
	private HexEditor heEditor;
	private Form fFieldProps;
	private TextField tfType;
	private TextField tfFieldName;
	private ChoiceGroup cgFieldAttributes;
	private Form fClassProps;
	private ChoiceGroup cgClassFlags;
	private TextField tfClassName;
	private TextField tfClassSuper;
	private Form fSearch;
	private TextField tfSearch;
	private ChoiceGroup cgFindStart;
	private Command cmdCode;
	private Command cmdBack;
	private Command cmdOk;
	private Command cmdProps;
	private Command cmdExit;
	private Command cmdSave;
	private Command cmdEdit;
	private Command cmdAdd;
	private Command cmdNewClass;
	private Command cmdRemove;
	private Command cmdSearch;
	
	/**
	 * Shows the file browser on the first start. Building the browser here reads classIcon and
	 * bakIcon, so startApp loads the icons before calling this.
	 */
	public void startMIDlet() {
		switchDisplayable(null, getFClassSelect());
	}
	public void resumeMIDlet() {
	}
	
	/**
	 * When an alert is given, Display shows it first and shows nextDisplayable after the alert is
	 * dismissed.
	 */
	public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
		Display display = getDisplay();
		if(alert==null){
			display.setCurrent(nextDisplayable);
		}else{
			display.setCurrent(alert, nextDisplayable);
		}
	}
	
	/**
	 * Each branch matches the source screen by reference against a lazily built field. A screen
	 * that was never built is still null, so no command can match it.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if(displayable==fClassProps){
			if(command==cmdBack){
				// a new class not made yet has no options to go back to
				switchDisplayable(null, isNewItem?getFClassSelect():getLOptions());
			} else if(command==cmdOk){
				saveClassProps();
			}
		} else if(displayable==classSelectList){
			if(command==ListScreen.selectCommand){
				fClassSelectAction();
				try{
					// The stream comes from RecordingInputStream so that bytes already read can be
					// pushed back with unread.
					RecordingInputStream inp=new RecordingInputStream(getFClassSelect().getFileHandle().openInputStream());
					DataInputStream in=new DataInputStream(inp);
					// Peek at the first four bytes, then push them back so that ClassFile.read or
					// the raw copy still sees the whole file from offset 0.
					byte[] bmagic=new byte[4];
					in.read(bmagic);
					inp.unread(bmagic);
					titleSet=false;
					// class files start with the 0xCAFEBABE magic, anything else opens in the hex editor
					if(ByteUtils.readInt(bmagic, 0)==(int)0xCAFEBABE){
						classFile=new ClassFile();
						classFile.setHacker(this);
						// Progress notices from the ClassFile reach update(), and a notice with a
						// null argument switches to the options list.
						classFile.read(in);
						getLOptions().setTitle(getFClassSelect().getFileUrl().substring(getFClassSelect().getFileUrl().lastIndexOf('/')+1));
					}else{
						FileAccess fa=getFClassSelect().getFileHandle();
						// The buffer is sized from the file length. Because the magic bytes were
						// pushed back, readFully fills it from offset 0.
						byte[] data=new byte[(int)fa.fileSize()];
						in.readFully(data);
						getHeEditor().setData(data);
						switchDisplayable(null, getHeEditor());
						getHeEditor().setTitle(getFClassSelect().getFileUrl().substring(getFClassSelect().getFileUrl().lastIndexOf('/')+1));
					}
					in.close();
				}catch(Throwable t){
					alert(t);
				}
			}else if(command==cmdExit){
				exitMIDlet();
			}else if(command==cmdNewClass){
				isNewItem=true;
				// The defaults select Public and Super, which saveClassProps turns into access
				// flags 0x0001|0x0020 = 0x0021.
				getCgClassFlags().setSelectedFlags(new boolean[]{true, false, true, false, false});
				getTfClassName().setString("");
				getTfClassSuper().setString("java.lang.Object");
				switchDisplayable(null, getFClassProps());
			}
		} else if(displayable==fFieldProps){
			if(command==cmdBack){
				switchDisplayable(null, getLFields());
			} else if(command==cmdOk){
				saveFieldProps();
			}
		} else if(displayable==form){
			if(command==cmdBack){
				switchDisplayable(null, getLMethods());
			} else if(command==cmdOk){
				saveMethodProps();
			}
		} else if(displayable==fSearch){
			if(command==cmdBack){
				switchDisplayable(null, getTfCode());
			} else if(command==cmdOk){
				search();
			}
		}else if(displayable==heClass){
			if(command==cmdBack){
				switchDisplayable(null, getLOptions());
			} else if(command==cmdOk){
				saveHexClass();
			}
		}else if(displayable==heEditor){
			if(command==cmdBack){
				switchDisplayable(null, getFClassSelect());
			} else if(command==cmdSave){
				try{
					FileAccess fa=getFClassSelect().getFileHandle();
					String name=fa.getPath();
					// On the first save only, the existing file is moved to a name ending in .bak,
					// which keeps the unedited bytes. The edited bytes are then written to a file
					// opened at the original path.
					if(!FileAccess.existsAt(name+".bak")){
						fa.setPath(fa.getName()+".bak");
					}
					FileAccess out=FileAccess.open(name);
					OutputStream os=out.openOutputStream();
					os.write(getHeEditor().getData());
					os.close();
					out.close();
					fa.close();
				}catch(Throwable t){
					alert(t);
				}
				switchDisplayable(null, getFClassSelect());
			}
		}else if(displayable==lAccept){
			if(command==ListScreen.selectCommand)
				lAcceptAction();
		}else if(displayable==lConstantPool){
			if(command==cmdBack){
				switchDisplayable(null, getLOptions());
			}else if(command==cmdEdit){
				loadConstant();
			}
		}else if(displayable==listScreen1){
			if(command==ListScreen.selectCommand){
				lFieldsAction();
			} else if(command==cmdAdd){
				isNewItem=true;
				getTfFieldName().setString("");
				getTfType().setString("");
				// A new field starts with all seven flags cleared. A new method below starts with
				// all eight flags cleared.
				getCgFieldAttributes().setSelectedFlags(new boolean[7]);
				switchDisplayable(null, getFFieldProps());
			} else if(command==cmdBack){
				switchDisplayable(null, getLOptions());
			}else if(command==cmdProps){
				isNewItem=false;
				loadFieldProps();
			} else if(command==cmdRemove){
				removeField();
			}
		}else if(displayable==lMethods){
			if(command==ListScreen.selectCommand){
				lMethodsAction();
			} else if(command==cmdAdd){
				isNewItem=true;
				getTfMethodName().setString("");
				getTfSignature().setString("");
				getCgAccessFlags().setSelectedFlags(new boolean[8]);
				switchDisplayable(null, getFMethodProps());
			} else if(command==cmdBack){
				switchDisplayable(null, getLOptions());
			} else if(command==cmdCode){
				disassemble();
			} else if(command==cmdProps){
				isNewItem=false;
				loadMethodProps();
			} else if(command==cmdRemove){
				removeMethod();
			}
		}else if(displayable==listScreen){
			// Back from the options list does not leave directly: it opens the "Save file?"
			// prompt.
			if(command==ListScreen.selectCommand)
				lOptionsAction();
			else if(command==cmdBack)
				switchDisplayable(null, getLAccept());
			else if(command==cmdSave)
				save();
		}else if(displayable==tbEditCP){
			if(command==cmdBack){
				switchDisplayable(null, getLConstantPool());
			}else if(command==cmdOk){
				saveConstant();
			}
		}else if(displayable==codeEditor){
			if(command==cmdBack)
				switchDisplayable(null, getLMethods());
			else if(command==cmdOk)
				assemble();
			else if(command==cmdSearch)
				switchDisplayable(null, getFSearch());
		}
	}
	
	/**
	 * The order of the rows is fixed because lOptionsAction maps the selected index to an action:
	 * 0 constant pool, 1 fields, 2 methods, 3 class properties, 4 hex view.
	 */
	public ListScreen getLOptions() {
		if(listScreen == null) {
			listScreen = new ListScreen("");
			listScreen.append("Constant Pool", null);
			listScreen.append("Fields", null);
			listScreen.append("Methods", null);
			listScreen.append("Properties", null);
			listScreen.append("Hex-editor", null);
			listScreen.addCommand(getCmdSave());
			listScreen.addCommand(getCmdBack());
			listScreen.setCommandListener(this);
			listScreen.setSelectedFlags(new boolean[]{false, false, false, false, false});
		}
		return listScreen;
	}
	
	public void lOptionsAction() {
		ListScreen list=getLOptions();
		switch(list.getSelectedIndex()){
		case 0: fillConstantPool(); break;
		case 1: fillFields(); break;
		case 2: fillMethods(); break;
		case 3: isNewItem=false; loadClassProps(); break;
		case 4: loadHexClass(); break;
		}
	}
	
	/**
	 * Rebuilds the list in ClassFile order, so row i stays method index i for disassemble, the
	 * properties form, assemble and removeMethod.
	 */
	public void fillMethods() {
		getLMethods().deleteAll();
		String[] names = classFile.getMethodNames();
		for (int i = 0; i < names.length; i++) {
			getLMethods().append(names[i], null);
		}
		switchDisplayable(null, getLMethods());
	}
	
	public ListScreen getLMethods() {
		if(lMethods == null) {
			lMethods = new ListScreen("Methods");
			lMethods.addCommand(getCmdCode());
			lMethods.addCommand(getCmdAdd());
			lMethods.addCommand(getCmdRemove());
			lMethods.addCommand(getCmdProps());
			lMethods.addCommand(getCmdBack());
			lMethods.setCommandListener(this);
			lMethods.setDefaultCommand(getCmdCode());
		}
		return lMethods;
	}
	
	public void lMethodsAction() {
		ListScreen list=getLMethods();
		String methodName=list.getString(list.getSelectedIndex());
	}
	
	public Command getCmdCode() {
		if(cmdCode == null) {
			cmdCode = new Command("Code", Command.SCREEN, 0);
		}
		return cmdCode;
	}
	
	/**
	 * Uses the selected row as the method index, disassembles that method's code with the class
	 * for context, and puts the listing in the code editor.
	 */
	public void disassemble() {
		int index=getLMethods().getSelectedIndex();
		CodeDisassembler cd;
		(cd= new CodeDisassembler(classFile)).disassemble(classFile.getMethodCode(index));
		getTfCode().setText(cd.getListing());
		switchDisplayable(null, getTfCode());
	}
	
	public Command getCmdBack() {
		if(cmdBack == null) {
			cmdBack = new Command("Back", Command.BACK, 0);
		}
		return cmdBack;
	}
	
	public FileBrowser getFClassSelect() {
		if(classSelectList == null) {
			classSelectList = new FileBrowser(getDisplay());
			classSelectList.setTitle("Select file");
			classSelectList.addCommand(getCmdNewClass());
			classSelectList.addCommand(getCmdExit());
			classSelectList.setCommandListener(this);
			classSelectList.setFilter("");
			classSelectList.putIcon("class", classIcon);
			classSelectList.putIcon("bak", bakIcon);
			classSelectList.reload();
		}
		return classSelectList;
	}
	
	public void fClassSelectAction() {
		FileBrowser list=getFClassSelect();
		String selectedFile=list.getString(list.getSelectedIndex());
	}
	
	public void assemble(){
		String source=getTfCode().getText();
		Assembler assembler=new Assembler(classFile);
		try{
			assembler.assemble(source);
		}catch(Throwable t){
			// the method keeps its code, and the alert leads to the file browser
			alert(t);
			return;
		}
		// The assembled code is stored once, the local slot count is computed from it, and then
		// the method code is replaced by the attribute that CodeAssembler builds from the same
		// code.
		int[] nc=assembler.getCode();
		int index=getLMethods().getSelectedIndex();
		classFile.setMethodCode(index, nc);
		int[] code=nc;
		// highest local variable slot used by the new code (the second slot of a long or double), or
		// of the arguments and this
		int maxLocals=ClassFile.getArgSlots(ClassFile.toDescriptor(classFile.getMethodType(index)))-(classFile.getMethodAccessFlags(index)[3]?1:0);
		int offset=0;
		while(offset<code.length){
			// Takes the local variable index used by the instruction at this offset. Only a value
			// above the running maximum raises it.
			int operandIndex=Opcodes.localIndexAt(code, offset);
			if(operandIndex>maxLocals){
				maxLocals=operandIndex;
			}
			// Moves by the whole instruction length, so that operand bytes are never read as
			// opcodes.
			offset+=Opcodes.instructionLength(code, offset);
		}
		// Slots are numbered from 0, so the count is the highest slot plus one. If the highest
		// slot used is 5, max locals becomes 6.
		classFile.setMaxLocals(index, maxLocals+1);
		classFile.setMethodCode(index, CodeAssembler.buildAttribute(nc, 0, classFile));
		switchDisplayable(null, getLMethods());
	}
	
	public Command getCmdOk() {
		if(cmdOk == null) {
			cmdOk = new Command("OK", Command.OK, 0);
		}
		return cmdOk;
	}
	
	public Form getFMethodProps() {
		if(form == null) {
			// The items appear in the order flags, name, signature. loadMethodProps and
			// saveMethodProps fill and read them.
			form = new Form("Properties", new Item[] { getCgAccessFlags(), getTfMethodName(), getTfSignature() });
			form.addCommand(getCmdOk());
			form.addCommand(getCmdBack());
			form.setCommandListener(this);
		}
		return form;
	}
	
	/**
	 * The entry order must match the bit mapping in saveMethodProps and the boolean array from
	 * getMethodAccessFlags. Index 3 (Static) is also what assemble checks.
	 */
	public ChoiceGroup getCgAccessFlags() {
		if(choiceGroup == null) {
			choiceGroup = new ChoiceGroup("Access flags", ChoiceGroup.MULTIPLE);
			choiceGroup.append("Public", null);
			choiceGroup.append("Private", null);
			choiceGroup.append("Protected", null);
			choiceGroup.append("Static", null);
			choiceGroup.append("Final", null);
			choiceGroup.append("Synchronized", null);
			choiceGroup.append("Native", null);
			choiceGroup.append("Abstract", null);
			choiceGroup.setSelectedFlags(new boolean[]{false, false, false, false, false, false, false, false});
		}
		return choiceGroup;
	}
	
	public Command getCmdProps() {
		if(cmdProps == null) {
			cmdProps = new Command("Properties", Command.SCREEN, 0);
		}
		return cmdProps;
	}
	
	public void saveMethodProps() {
		int index=getLMethods().getSelectedIndex();
		String name=getTfMethodName().getString();
		String sig=getTfSignature().getString();
		boolean[] flags=new boolean[8];
		getCgAccessFlags().getSelectedFlags(flags);
		// Maps each checkbox to its JVM method access bit. Native and Abstract use 0x0100 and
		// 0x0400, so the class-file bits 0x0040 and 0x0080 are never set here. Public plus Static
		// gives 0x0009.
		int accFlags=0;
		if(flags[0]) accFlags|=0x0001;
		if(flags[1]) accFlags|=0x0002;
		if(flags[2]) accFlags|=0x0004;
		if(flags[3]) accFlags|=0x0008;
		if(flags[4]) accFlags|=0x0010;
		if(flags[5]) accFlags|=0x0020;
		if(flags[6]) accFlags|=0x0100;
		if(flags[7]) accFlags|=0x0400;
		// An existing method is updated with the signature text as typed. A new method has its
		// signature turned into a descriptor with toDescriptor. It gets new Utf8 constants for its
		// name and descriptor, a count of 1 and a one-element attribute array with a Code
		// attribute named by a "Code" constant.
		if(!isNewItem)
			classFile.setMethodInfo(index, accFlags, name, sig);
		else{
			MethodInfo mi=new MethodInfo(accFlags,
					classFile.addConstant(new Utf8Constant(name)),
					classFile.addConstant(new Utf8Constant(ClassFile.toDescriptor(sig))),
					1,
					new AttributeInfo[]{
						new CodeAttribute(classFile.addConstant(new Utf8Constant("Code")))
					});
			classFile.addMethod(mi);
		}
		// Refilling the list shows an added or renamed method and keeps each row aligned with its
		// method index.
		fillMethods();
		switchDisplayable(null, getLMethods());
	}
	
	/**
	 * Fills the form from the selected method. The signature field shows getMethodType's form, and
	 * saving an existing method passes the field text to setMethodInfo.
	 */
	public void loadMethodProps() {
		int index=getLMethods().getSelectedIndex();
		String name=classFile.getMethodName(index);
		String sig=classFile.getMethodType(index);
		boolean[] flags=classFile.getMethodAccessFlags(index);
		getCgAccessFlags().setSelectedFlags(flags);
		getTfMethodName().setString(name);
		getTfSignature().setString(sig);
		switchDisplayable(null, getFMethodProps());
	}
	
	public TextField getTfMethodName() {
		if(tfMethodName == null) {
			// Names are limited to 32 characters, and signatures and types to 128.
			tfMethodName = new TextField("Name", null, 32, TextField.ANY);
		}
		return tfMethodName;
	}
	
	public TextField getTfSignature() {
		if(textField == null) {
			textField = new TextField("Signature", null, 128, TextField.ANY);
		}
		return textField;
	}
	
	/**
	 * Rebuilds the field list in ClassFile order, so row i is field index i for loadFieldProps,
	 * saveFieldProps and removeField.
	 */
	public void fillFields() {
		getLFields().deleteAll();
		String[] names = classFile.getFieldNames();
		for (int i = 0; i < names.length; i++) {
			getLFields().append(names[i], null);
		}
		switchDisplayable(null, getLFields());
	}
	
	public ListScreen getLFields() {
		if(listScreen1 == null) {
			listScreen1 = new ListScreen("Fields");
			listScreen1.addCommand(getCmdAdd());
			listScreen1.addCommand(getCmdRemove());
			listScreen1.addCommand(getCmdProps());
			listScreen1.addCommand(getCmdBack());
			listScreen1.setCommandListener(this);
			listScreen1.setFitPolicy(ChoiceGroup.TEXT_WRAP_DEFAULT);
			listScreen1.setDefaultCommand(getCmdProps());
		}
		return listScreen1;
	}
	
	public void lFieldsAction() {
		ListScreen list=getLFields();
		String fieldName=list.getString(list.getSelectedIndex());
	}
	
	public Form getFFieldProps() {
		if(fFieldProps == null) {
			fFieldProps = new Form("Properties", new Item[]{getCgFieldAttributes(), getTfFieldName(), getTfType()});
			fFieldProps.addCommand(getCmdOk());
			fFieldProps.addCommand(getCmdBack());
			fFieldProps.setCommandListener(this);
		}
		return fFieldProps;
	}
	
	public void loadFieldProps() {
		int index=getLFields().getSelectedIndex();
		String name=classFile.getFieldName(index);
		String type=classFile.getFieldTypeName(index);
		boolean[] flags=classFile.getFieldAccessFlags(index);
		getCgFieldAttributes().setSelectedFlags(flags);
		getTfFieldName().setString(name);
		getTfType().setString(type);
		switchDisplayable(null, getFFieldProps());
	}
	
	public void saveFieldProps() {
		int index=getLFields().getSelectedIndex();
		String name=getTfFieldName().getString();
		String type=getTfType().getString();
		boolean[] flags=new boolean[7];
		getCgFieldAttributes().getSelectedFlags(flags);
		// Maps each checkbox to its JVM field access bit, with Volatile as 0x0040 and Transient as
		// 0x0080. Private plus Final gives 0x0012.
		int accFlags=0;
		if(flags[0]) accFlags|=0x0001;
		if(flags[1]) accFlags|=0x0002;
		if(flags[2]) accFlags|=0x0004;
		if(flags[3]) accFlags|=0x0008;
		if(flags[4]) accFlags|=0x0010;
		if(flags[5]) accFlags|=0x0040;
		if(flags[6]) accFlags|=0x0080;
		if(!isNewItem)
			classFile.setFieldInfo(index, accFlags, name, type);
		else{
			// A new field gets Utf8 constants for its name and for the descriptor made from the
			// typed type, with a count of 0 and an empty attribute array.
			FieldInfo fi=new FieldInfo(accFlags,
					classFile.addConstant(new Utf8Constant(name)),
					classFile.addConstant(new Utf8Constant(ClassFile.toDescriptor(type))),
					0, new AttributeInfo[0]);
			classFile.addField(fi);
		}
		fillFields();
		switchDisplayable(null, getLFields());
	}
	
	public ChoiceGroup getCgFieldAttributes() {
		if(cgFieldAttributes == null) {
			cgFieldAttributes = new ChoiceGroup("Access flags", ChoiceGroup.MULTIPLE);
			cgFieldAttributes.append("Public", null);
			cgFieldAttributes.append("Private", null);
			cgFieldAttributes.append("Protected", null);
			cgFieldAttributes.append("Static", null);
			cgFieldAttributes.append("Final", null);
			cgFieldAttributes.append("Volatile", null);
			cgFieldAttributes.append("Transient", null);
			cgFieldAttributes.setSelectedFlags(new boolean[]{false, false, false, false, false, false, false});
		}
		return cgFieldAttributes;
	}
	
	public TextField getTfFieldName() {
		if(tfFieldName == null) {
			tfFieldName = new TextField("Name", null, 32, TextField.ANY);
		}
		return tfFieldName;
	}
	
	public TextField getTfType() {
		if(tfType == null) {
			tfType = new TextField("Type", null, 128, TextField.ANY);
		}
		return tfType;
	}
	
	public Command getCmdExit() {
		if(cmdExit == null) {
			cmdExit = new Command("Exit", Command.EXIT, 0);
		}
		return cmdExit;
	}
	
	public CodeEditor getTfCode() {
		if(codeEditor == null) {
			codeEditor = new CodeEditor(getDisplay());
			codeEditor.setTitle("Code");
			codeEditor.addCommand(getCmdOk());
			codeEditor.addCommand(getCmdSearch());
			codeEditor.addCommand(getCmdBack());
			codeEditor.setCommandListener(this);
		}
		return codeEditor;
	}
	
	/**
	 * Starts a ClassSaver thread and returns to the options list at once, without waiting for the
	 * save to finish.
	 */
	public void save(){
		new ClassSaver(this).start();
		switchDisplayable(null, getLOptions());
	}
	
	public Command getCmdSave() {
		if(cmdSave == null) {
			cmdSave = new Command("Save", Command.OK, 0);
		}
		return cmdSave;
	}
	
	public ListScreen getLAccept() {
		if(lAccept == null) {
			lAccept = new ListScreen("Save file?");
			lAccept.append("Yes", null);
			lAccept.append("No", null);
			lAccept.append("Cancel", null);
			lAccept.setCommandListener(this);
			lAccept.setSelectedFlags(new boolean[]{false, false, false});
		}
		return lAccept;
	}
	
	/**
	 * Matches the chosen row by its label text. A null label does nothing.
	 */
	public void lAcceptAction() {
		ListScreen list=getLAccept();
		String item=list.getString(list.getSelectedIndex());
		if(item==null) return;
		if(item.equals("Yes")){
			// save() switches to the options list, and the switch that follows replaces it with
			// the file browser.
			save();
			switchDisplayable(null, getFClassSelect());
			return;
		}else if(item.equals("No"))
			switchDisplayable(null, getFClassSelect());
		else if(item.equals("Cancel"))
			switchDisplayable(null, getLOptions());
	}
	public ListScreen getLConstantPool() {
		if(lConstantPool == null) {
			lConstantPool = new ListScreen();
			lConstantPool.setTitle("Constant Pool");
			lConstantPool.addCommand(getCmdEdit());
			lConstantPool.addCommand(getCmdBack());
			lConstantPool.setCommandListener(this);
			lConstantPool.setFullScreenMode(true);
			lConstantPool.setDefaultCommand(cmdEdit);
		}
		return lConstantPool;
	}
	
	/**
	 * Lists only entries with tags 1, 3, 4, 5 and 6, which the class-file format uses for Utf8,
	 * Integer, Float, Long and Double. Each listed row records its pool index in constantIndexes.
	 * Null entries are skipped, so they take no row.
	 */
	public void fillConstantPool() {
		getLConstantPool().deleteAll();
		constantIndexes.removeAllElements();
		for(int i=0; i<classFile.getConstantPoolCount(); i++){
			ConstantEntry ce;
			if((ce=classFile.getConstant(i))==null) continue;
			switch(ce.getTag()){
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
				getLConstantPool().addLine(ce.toString());
				constantIndexes.addElement(new Integer(i));
			}
		}
		switchDisplayable(null, getLConstantPool());
	}
	
	public Command getCmdEdit() {
		if(cmdEdit == null) {
			cmdEdit = new Command("Edit", Command.OK, 0);
		}
		return cmdEdit;
	}
	
	/**
	 * If ConstantEntry.parse returns null for the edited text, nothing changes and the constant
	 * pool list appears again. Otherwise the selected row is mapped through constantIndexes to its
	 * pool index, the entry is replaced, and the list is rebuilt.
	 */
	public void saveConstant() {
		ConstantEntry ce;
		if((ce = ConstantEntry.parse(getTbEditCP().getString()))!=null){
			int index=((Integer)constantIndexes.elementAt(getLConstantPool().getSelectedIndex())).intValue();
			classFile.setConstant(index, ce);
			fillConstantPool();
		}
		switchDisplayable(null, getLConstantPool());
	}
	
	public TextBox getTbEditCP() {
		if(tbEditCP == null) {
			tbEditCP = new TextBox("Edit constant", null, 512, TextField.ANY);
			tbEditCP.addCommand(getCmdOk());
			tbEditCP.addCommand(getCmdBack());
			tbEditCP.setCommandListener(this);
		}
		return tbEditCP;
	}
	
	public void loadConstant() {
		// The text box starts with the row's displayed text, so the text that parse receives on
		// save is in that same format.
		getTbEditCP().setString(getLConstantPool().getString(getLConstantPool().getSelectedIndex()));
		switchDisplayable(null, getTbEditCP());
	}
	
	public HexEditor getHeEditor() {
		if(heEditor == null) {
			heEditor = new HexEditor(null, getDisplay());
			heEditor.setTitle("hexEditor");
			heEditor.addCommand(getCmdSave());
			heEditor.addCommand(getCmdBack());
			heEditor.setCommandListener(this);
		}
		return heEditor;
	}
	
	/**
	 * Serializes the current model in memory, including unsaved edits, so the hex view shows the
	 * bytes a save would write. The title is built from the class name.
	 */
	public void loadHexClass() {
		try{
			ByteArrayOutputStream bao=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(bao);
			classFile.write(dos);
			dos.close();
			getHeClass().setData(bao.toByteArray());
			getHeClass().setTitle(classFile.getThisClassName()+".class");
		}catch(Throwable t){
			alert(t);
		}
		switchDisplayable(null, getHeClass());
	}
	
	public void saveHexClass() {
		try{
			// The edited bytes are parsed back into the same ClassFile. If parsing fails, the
			// error is shown and the options list appears.
			ByteArrayInputStream bai=new ByteArrayInputStream(getHeClass().getData());
			DataInputStream dis=new DataInputStream(bai);
			classFile.read(dis);
		}catch(Throwable t){
			alert(t);
		}
		switchDisplayable(null, getLOptions());
	}
	public HexEditor getHeClass() {
		if(heClass == null) {
			heClass = new HexEditor(null, getDisplay());
			heClass.setTitle("");
			heClass.addCommand(getCmdOk());
			heClass.addCommand(getCmdBack());
			heClass.setCommandListener(this);
			heClass.setFullScreenMode(true);
		}
		return heClass;
	}
	public Command getCmdAdd() {
		if(cmdAdd == null) {
			cmdAdd = new Command("Add", Command.OK, 0);
		}
		return cmdAdd;
	}
	
	/**
	 * Removes the member at the selected row, then refills the list so rows match member indexes
	 * again. removeField below works the same way.
	 */
	public void removeMethod() {
		int n=getLMethods().getSelectedIndex();
		classFile.removeMethod(n);
		fillMethods();
		switchDisplayable(null, getLMethods());
	}
	
	public void removeField() {
		int n=getLFields().getSelectedIndex();
		classFile.removeField(n);
		fillFields();
		switchDisplayable(null, getLFields());
	}
	
	public Command getCmdRemove() {
		if(cmdRemove == null) {
			cmdRemove = new Command("Remove", Command.OK, 0);
		}
		return cmdRemove;
	}
	
	public Command getCmdNewClass() {
		if(cmdNewClass == null) {
			cmdNewClass = new Command("New class", Command.OK, 0);
		}
		return cmdNewClass;
	}
	
	/**
	 * Fills the class form from the model. isNewItem was cleared beforehand, so OK updates this
	 * class.
	 */
	public void loadClassProps() {
		String n=classFile.getThisClassName();
		String sup=classFile.getSuperClassName();
		boolean[] flags=classFile.getAccessFlagsArray();
		getCgClassFlags().setSelectedFlags(flags);
		getTfClassName().setString(n);
		getTfClassSuper().setString(sup);
		switchDisplayable(null, getFClassProps());
	}
	
	public Form getFClassProps() {
		if(fClassProps == null) {
			fClassProps = new Form("Properties", new Item[]{getCgClassFlags(), getTfClassName(), getTfClassSuper()});
			fClassProps.addCommand(getCmdOk());
			fClassProps.addCommand(getCmdBack());
			fClassProps.setCommandListener(this);
		}
		return fClassProps;
	}
	
	public ChoiceGroup getCgClassFlags() {
		if(cgClassFlags == null) {
			cgClassFlags = new ChoiceGroup("Access flags", ChoiceGroup.MULTIPLE);
			cgClassFlags.append("Public", null);
			cgClassFlags.append("Final", null);
			cgClassFlags.append("Super", null);
			cgClassFlags.append("Interface", null);
			cgClassFlags.append("Abstract", null);
			cgClassFlags.setSelectedFlags(new boolean[]{false, false, false, false, false});
		}
		return cgClassFlags;
	}
	
	public TextField getTfClassName() {
		if(tfClassName == null) {
			tfClassName = new TextField("Name", null, 32, TextField.ANY);
		}
		return tfClassName;
	}
	
	public TextField getTfClassSuper() {
		if(tfClassSuper == null) {
			tfClassSuper = new TextField("Super class", null, 32, TextField.ANY);
		}
		return tfClassSuper;
	}
	
	/**
	 * Maps the checkboxes to class access bits: Public 0x0001, Final 0x0010, Super 0x0020,
	 * Interface 0x0200 and Abstract 0x0400. An existing class has its flags and names set in the
	 * model. A new class goes to a ClassInstaller thread with a path built from the browser's
	 * current directory plus the name plus ".class".
	 */
	public void saveClassProps() {
		String n=getTfClassName().getString();
		String sup=getTfClassSuper().getString();
		boolean[] flags=new boolean[5];
		getCgClassFlags().getSelectedFlags(flags);
		int accFlags=0;
		if(flags[0]) accFlags|=0x0001;
		if(flags[1]) accFlags|=0x0010;
		if(flags[2]) accFlags|=0x0020;
		if(flags[3]) accFlags|=0x0200;
		if(flags[4]) accFlags|=0x0400;
		if(!isNewItem){
			classFile.setAccessFlags(accFlags);
			classFile.setThisClassName(n);
			classFile.setSuperClassName(sup);
		}else{
			String fName=getFClassSelect().getCurrentPath()+n+".class";
			new ClassInstaller(this, fName, accFlags, n, sup).start();
		}
		switchDisplayable(null, getLOptions());
		getFClassSelect().reload();
	}
	
	public void search(){
		// Searches from offset 0 when "Find from start" is checked and from the caret otherwise.
		// The second checkbox sets case-insensitive matching.
		getTfCode().find(getTfSearch().getString(), getCgFindStart().isSelected(0)?0:getTfCode().getCaretOffset(), getCgFindStart().isSelected(1));
		switchDisplayable(null, getTfCode());
	}
	public Form getFSearch() {
		if(fSearch == null) {
			fSearch = new Form("Search", new Item[]{getTfSearch(), getCgFindStart()});
			fSearch.addCommand(getCmdOk());
			fSearch.addCommand(getCmdBack());
			fSearch.setCommandListener(this);
		}
		return fSearch;
	}
	public TextField getTfSearch() {
		if(tfSearch == null) {
			tfSearch = new TextField("String to find", null, 32, TextField.ANY);
		}
		return tfSearch;
	}
	
	public ChoiceGroup getCgFindStart() {
		if(cgFindStart == null) {
			cgFindStart = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
			cgFindStart.append("Find from start", null);
			cgFindStart.append("Ignore case", null);
			cgFindStart.setSelectedFlags(new boolean[]{false, false});
		}
		return cgFindStart;
	}
	
	public Command getCmdSearch() {
		if(cmdSearch == null) {
			cmdSearch = new Command("Search", Command.OK, 0);
		}
		return cmdSearch;
	}
	
	/**
	 * The alert stays until the user dismisses it, then the file browser appears. The stack trace
	 * is also printed.
	 */
	public void alert(Throwable t){
		Alert alert=new Alert("Error", t.toString(), null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		switchDisplayable(alert, getFClassSelect());
		t.printStackTrace();
	}
	/**
	 * Only notices from the current ClassFile are handled. A null argument shows the options list,
	 * titled with the file name after the last '/'. Any other argument is shown as a title, on the
	 * file browser or the options list depending on titleSet.
	 */
	public void update(ClassFileBase obj, Object arg){
		if(obj==classFile){
			if(arg==null){
				switchDisplayable(null, getLOptions());
				getLOptions().setTitle(getFClassSelect().getFileUrl().substring(getFClassSelect().getFileUrl().lastIndexOf('/')+1));
			}else if(!titleSet)
				getFClassSelect().setTitle(arg.toString());
			else
				getLOptions().setTitle(arg.toString());
		}
	}
	public Display getDisplay() {
		return Display.getDisplay(this);
	}
	/**
	 * Clears the display and calls destroyApp before notifyDestroyed tells the platform that the
	 * MIDlet has ended.
	 */
	public void exitMIDlet() {
		switchDisplayable(null, null);
		destroyApp(true);
		notifyDestroyed();
	}
	/**
	 * On the first start the icons are loaded first. If loading fails, an alert is shown and
	 * startup continues without the icons. On resume, only resumeMIDlet runs, and that does
	 * nothing.
	 */
	public void startApp() {
		try{
			if(paused)
				resumeMIDlet();
			else{
				try{
					classIcon=Image.createImage(new ResourceStream("/class.png"));
					bakIcon=Image.createImage(new ResourceStream("/bak.png"));
				}catch(Throwable t){
					alert(t);
				}
				startMIDlet();
			}
			paused=false;
		}catch(Throwable t){
			alert(t);
		}
	}
	public void pauseApp() {
		paused=true;
	}
	public void destroyApp(boolean unconditional) {
	}
}
