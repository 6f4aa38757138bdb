/*
 * Runs a phone-based editor for Java class files: a file browser opens a chosen file, and a file
 * that starts with the class magic number is parsed into a ClassFile model, while any other file
 * goes to a raw hex editor that saves back beside a .bak copy. The open class is edited through
 * lazily built lists and forms for its constant pool, fields, methods, class properties and
 * interfaces, through a disassemble-and-assemble code editor, and through a hex view of its
 * serialized bytes. Every screen reports to commandAction, which dispatches on the source screen
 * and then on the command, and most handlers end by showing the next screen. Shared state links
 * the steps: classFile with its assembler and disassembler, the adding flag that makes the next OK
 * create an item rather than change one, and the dirty flag that makes Back from the options list
 * ask to save. startApp must run before the code editor or the stack limit box is built, because
 * it creates two commands that they add.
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
import javax.microedition.lcdui.Choice;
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

import unnamed.AttributeInfo;
import unnamed.ByteUtils;
import unnamed.ChangeListener;
import unnamed.ChangeNotifier;
import unnamed.ClassFile;
import unnamed.CodeAttribute;
import unnamed.CodeEditor;
import unnamed.ConstantEntry;
import unnamed.Disassembler;
import unnamed.FieldInfo;
import unnamed.FileAccess;
import unnamed.FileBrowser;
import unnamed.HexEditor;
import unnamed.ListScreen;
import unnamed.MethodAssembler;
import unnamed.MethodInfo;
import unnamed.Opcodes;
import unnamed.RecordingInputStream;
import unnamed.ResourceStream;
import unnamed.StackDepth;
import unnamed.StringUtil;
import unnamed.Utf8Constant;

/**
 * Receives the ClassFile model's change notices through update and every screen's commands through
 * commandAction.
 */
public class ClassHacker extends MIDlet implements ChangeListener, CommandListener {

	/**
	 * The class being edited. It is replaced on each class-file selection and read by the fill,
	 * load and save methods below.
	 */
	private ClassFile classFile;
	private MethodAssembler assembler;
	private Disassembler disassembler;
	/**
	 * Chooses between adding and changing for the next OK on the field, method, interface and
	 * class property screens. Each Add or New Class command sets it, and each Properties or Edit
	 * command clears it.
	 */
	private boolean adding = false;
	/**
	 * Decides where update sends status texts and whether a null notice switches to the options
	 * list. It is cleared on each file selection and set through setTitleFromClass.
	 */
	private boolean titleFromClass = false;

	/**
	 * Icons for .class and .bak entries in the file browser. They are loaded in startApp, before
	 * the browser is built.
	 */
	private Image classIcon, bakIcon;

	private ListScreen optionsList, methodList, interfaceList, constantList, saveChoice, fieldList;
	private FileBrowser classSelect;
	private Form methodProps, classProps, searchForm, fieldProps, opcodeForm;
	private ChoiceGroup methodFlags, classFlags, findOptions, fieldFlags;
	private TextField methodSignature, methodName, classNameField, classSuperField, searchField, fieldType, fieldName,
			opcodeField;
	private TextBox stackLimitBox, constantEditBox, interfaceBox;
	/**
	 * hexClassEditor edits the serialized open class and reparses it on OK, while heEditor edits a
	 * raw non-class file and writes it back to disk.
	 */
	private HexEditor hexClassEditor, heEditor;
	/**
	 * Each command is created lazily by its getter, except cmdOpcode and cmdAuto, which startApp
	 * creates.
	 */
	private Command cmdCode, cmdBack, cmdOk, cmdProps, cmdExit, cmdSave, cmdEdit, cmdAdd, cmdNewClass, cmdRemove,
			cmdSearch, cmdStack, cmdOpcode, cmdAuto;
	private CodeEditor codeEditor;
	/**
	 * Set by pauseApp so that the next startApp skips the one-time setup.
	 */
	private boolean paused = false;

	/**
	 * True once any edit touches the open class. While it is set, Back from the options list asks
	 * Save? instead of returning to the file browser. It is cleared by save and by each new file
	 * selection.
	 */
	private boolean dirty = false;

	public ClassHacker() {
	}

	/**
	 * getFClassSelect builds the browser on first use, so this also creates and refreshes it.
	 */
	public void startMIDlet() {
		switchDisplayable(null, getFClassSelect());
	}

	public void resumeMIDlet() {
	}

	/**
	 * With an alert, MIDP shows the alert first and then nextDisplayable, which must be a non-null
	 * screen that is not an Alert. Without one, the screen changes at once, and null is accepted.
	 */
	public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
		Display display = getDisplay();
		if (alert == null) {
			display.setCurrent(nextDisplayable);
		} else {
			display.setCurrent(alert, nextDisplayable);
		}
	}

	/**
	 * Called by a Display to allow a Command to be dispatched to a Displayable.
	 * Used when this MIDlet is set as a CommandListener for several Displayables.
	 */
	public void commandAction(Command command, Displayable displayable) {
		// Screens share the same Command objects, such as cmdOk and cmdBack, so the source screen
		// is checked first and the command second.
		if (displayable == classProps) {
			if (command == cmdBack) {
				// a new class not made yet has no options to go back to
				switchDisplayable(null, adding ? getFClassSelect() : getLOptions());
			} else if (command == cmdOk) {
				saveClassProps();
			}
		} else if (displayable == opcodeForm) {
			if (command == cmdOk) {
				// The name typed in opcodeField is looked up, and its description replaces any
				// earlier one on the same form.
				String s = opcodeField.getString().trim();
				int opcode = Opcodes.opcodeFor(s);
				// Item 0 is opcodeField. An item at index 1 is the info text from the last lookup,
				// and it is removed so the form holds a single description.
				if (opcodeForm.size() > 1) {
					opcodeForm.delete(1);
				}
				opcodeForm.append(getOpcodeInfo(opcode));
			} else {
				// Any other command, which on this form is Back, returns to the code editor.
				switchDisplayable(null, getCodeEditor());
			}
		} else if (displayable == classSelect) {
			// step counter reported in the error message
			int step = 0;
			if (command == ListScreen.CHOOSE_COMMAND) {
				try {
					// Each step++ below marks progress, so the alert text shows how far the open
					// got. A failing stream open shows Com0, a failing readFully on a non-class
					// file shows Com12, and any failure while parsing a class shows Com10000.
					RecordingInputStream in = new RecordingInputStream(getFClassSelect().getConnection().openInputStream());
					step++;
					DataInputStream dataIn = new DataInputStream(in);
					step++;
					byte[] header = new byte[4];
					step++;
					// The first four bytes decide the branch below. They are handed to unread
					// before either branch reads dataIn again.
					dataIn.read(header);
					step++;
					in.unread(header);
					step++;
					// A freshly chosen file starts with status texts going to the selector title
					// and with no unsaved changes.
					titleFromClass = false;
					step++;
					dirty = false;
					step++;
					// class files start with the 0xCAFEBABE magic number
					if (ByteUtils.readInt(header, 0) == 0xCAFEBABE) {
						step = 10000;
						classFile = new ClassFile();
						// The observer is registered before read, so update can receive notices
						// while parsing. This branch never switches screens itself; by update's
						// rules, a null notice opens the options list.
						classFile.addObserver(this);
						classFile.read(dataIn);
						// The assembler and disassembler are built over this model and are rebuilt
						// with each new one.
						assembler = new MethodAssembler(classFile);
						disassembler = new Disassembler(classFile);
						// The title is the URL's last path segment, so a URL ending in
						// /lib/Foo.class gives Foo.class. A URL with no slash is used whole,
						// because lastIndexOf returns -1 and the substring starts at 0.
						getLOptions().setTitle(
								getFClassSelect().getUrl().substring(getFClassSelect().getUrl().lastIndexOf('/') + 1));
					} else {
						step++;
						FileAccess selected = getFClassSelect().getConnection();
						step++;
						// Non-class files skip the model: the assembler and disassembler are
						// dropped, and the whole file goes to the raw hex editor.
						assembler = null;
						step++;
						disassembler = null;
						step++;
						// The buffer is sized from the file size cast to int, and readFully either
						// fills it completely or throws.
						byte[] b = new byte[(int) selected.getSize()];
						step++;
						dataIn.readFully(b);
						step++;
						getHeEditor().setData(b);
						step++;
						switchDisplayable(null, getHeEditor());
						step++;
						getHeEditor().setTitle(
								getFClassSelect().getUrl().substring(getFClassSelect().getUrl().lastIndexOf('/') + 1));
					}
					dataIn.close();
				} catch (Throwable t) {
					alert("Com" + step, t);
				}
			} else if (command == cmdExit) {
				exitMIDlet();
			} else if (command == cmdNewClass) {
				// New Class reuses the class property form in adding mode, preset to Public and
				// Super with the name main and the superclass java.lang.Object. OK then goes
				// through saveClassProps, which creates the file.
				adding = true;
				getCgClassFlags().setSelectedFlags(new boolean[] { true, false, true, false, false });
				getTfClassName().setString("main");
				getTfClassSuper().setString("java.lang.Object");
				switchDisplayable(null, getFClassProps());
			}
		} else if (displayable == fieldProps) {
			if (command == cmdBack) {
				switchDisplayable(null, getLFields());
			} else if (command == cmdOk) {
				saveFieldProps();
			}
		} else if (displayable == methodProps) {
			if (command == cmdBack) {
				switchDisplayable(null, getLMethods());
			} else if (command == cmdOk) {
				saveMethodProps();
			}
		} else if (displayable == searchForm) {
			if (command == cmdBack) {
				switchDisplayable(null, getCodeEditor());
			} else if (command == cmdOk) {
				search();
			}
		} else if (displayable == hexClassEditor) {
			if (command == cmdBack) {
				switchDisplayable(null, getLOptions());
			} else if (command == cmdOk) {
				saveHexClass();
			}
		} else if (displayable == heEditor) {
			if (command == cmdBack) {
				switchDisplayable(null, getFClassSelect());
			} else if (command == cmdSave) {
				try {
					FileAccess selected = getFClassSelect().getConnection();
					String fpath = selected.getUrl();
					// The first save renames the original to name.bak. Later saves find that .bak
					// and overwrite only fpath, so the oldest backup is kept.
					if (!FileAccess.existsAt(fpath + ".bak")) {
						selected.rename(selected.getFileName() + ".bak");
					}
					// The file is opened again by path, so the write goes to fpath even after the
					// rename has moved the original away.
					FileAccess file = FileAccess.open(fpath);
					OutputStream out = file.openOutputStream();
					out.write(getHeEditor().getData());
					out.close();
					file.close();
					selected.close();
				} catch (Throwable t) {
					alert(t);
					return;
				}
				switchDisplayable(null, getFClassSelect());
			}
		} else if (displayable == saveChoice) {
			// The Save? list carries no other command, so only a choice of row leads anywhere.
			if (command == ListScreen.CHOOSE_COMMAND) {
				lAcceptAction();
			}
		} else if (displayable == constantList) {
			if (command == cmdBack) {
				switchDisplayable(null, getLOptions());
			} else if (command == cmdEdit) {
				loadConstant();
			}
		} else if (displayable == fieldList) {
			if (command == cmdAdd) {
				adding = true;
				getTfFieldName().setString("");
				getTfType().setString("");
				getCgFieldAttributes().setSelectedFlags(new boolean[7]);
				switchDisplayable(null, getFFieldProps());
			} else if (command == cmdBack) {
				switchDisplayable(null, getLOptions());
			} else if (command == cmdProps) {
				adding = false;
				loadFieldProps();
			} else if (command == cmdRemove) {
				removeField();
			}
		} else if (displayable == interfaceList) {
			if (command == cmdAdd) {
				adding = true;
				getTbInterface().setString("");
				switchDisplayable(null, getTbInterface());
			} else if (command == cmdBack) {
				switchDisplayable(null, getLOptions());
			} else if (command == cmdEdit) {
				adding = false;
				// Edit loads the selected interface name into the shared box, and OK then writes
				// it back at the same index.
				getTbInterface().setString(getLInterfaces().getString(getLInterfaces().getSelectedIndex()));
				switchDisplayable(null, getTbInterface());
			} else if (command == cmdRemove) {
				dirty = true;
				// The list row is used as the interface index, since fillInterfaces lists
				// interfaces in index order.
				classFile.removeInterface(getLInterfaces().getSelectedIndex());
				fillInterfaces();
			}
		} else if (displayable == methodList) {
			if (command == cmdAdd) {
				adding = true;
				getTfMethodName().setString("");
				getTfSignature().setString("");
				getCgAccessFlags().setSelectedFlags(new boolean[8]);
				switchDisplayable(null, getFMethodProps());
			} else if (command == cmdBack) {
				switchDisplayable(null, getLOptions());
			} else if (command == cmdCode) {
				disassemble();
			} else if (command == cmdProps) {
				adding = false;
				loadMethodProps();
			} else if (command == cmdRemove) {
				removeMethod();
			} else if (command == cmdStack) {
				// The box starts with the selected method's current limit, so Back leaves that
				// limit as it was.
				getTbStack().setString(String.valueOf(classFile.getMaxStack(getLMethods().getSelectedIndex())));
				switchDisplayable(null, getTbStack());
			}
		} else if (displayable == optionsList) {
			if (command == ListScreen.CHOOSE_COMMAND) {
				lOptionsAction();
			} else if (command == cmdBack) {
				// An unsaved change sends Back to the Save? list. Otherwise the browser is
				// refreshed so that new or renamed files show.
				if (dirty) {
					switchDisplayable(null, getLAccept());
				} else {
					getFClassSelect().refresh();
					switchDisplayable(null, getFClassSelect());
				}
			} else if (command == cmdSave) {
				// An Add of a field, method or interface leaves adding set, which would skip the .bak.
				adding = false;
				save();
			}
		} else if (displayable == constantEditBox) {
			if (command == cmdBack) {
				switchDisplayable(null, getLConstantPool());
			} else if (command == cmdOk) {
				saveConstant();
			}
		} else if (displayable == interfaceBox) {
			if (command == cmdBack) {
				switchDisplayable(null, getLInterfaces());
			} else if (command == cmdOk) {
				dirty = true;
				if (adding) {
					classFile.addInterface(getTbInterface().getString());
				} else {
					classFile.setInterface(getLInterfaces().getSelectedIndex(), getTbInterface().getString());
				}
				fillInterfaces();
				switchDisplayable(null, getLInterfaces());
			}
		} else if (displayable == codeEditor) {
			if (command == cmdBack) {
				switchDisplayable(null, getLMethods());
			} else if (command == cmdOk) {
				assemble();
			} else if (command == cmdSearch) {
				switchDisplayable(null, getFSearch());
			} else if (command == cmdOpcode) {
				// The first space-separated token of the current line is taken as the opcode name.
				// For example, "  foo 5" trims to "foo 5" and gives "foo".
				String s = StringUtil.split(getCodeEditor().getCurrentLine().trim(), " ")[0].trim();
				int opcode = Opcodes.opcodeFor(s);
				if (opcodeForm.size() > 1) {
					opcodeForm.delete(1);
				}
				opcodeForm.append(getOpcodeInfo(opcode));
				switchDisplayable(null, opcodeForm);
			}
		} else if (displayable == stackLimitBox) {
			// s keeps -1 only for commands other than OK, where it is not used.
			int s = -1;
			if (command == cmdOk) {
				// The box is NUMERIC with at most 4 characters, so the limit is at most 9999; an empty
				// box is an error.
				try {
					s = Integer.parseInt(getTbStack().getString());
				} catch (NumberFormatException e) {
					alert(e);
					return;
				}
				classFile.setMaxStack(getLMethods().getSelectedIndex(), s);
				dirty = true;
			}
			// Auto only fills the box with the computed depth and stays on the box; the limit is
			// stored when OK is pressed later. OK and Back both reach the else branch and return
			// to the method list, and only OK has stored a value by then.
			if (command == cmdAuto) {
				try {
					// The depth is computed by StackDepth from the selected method's code and the
					// class model. Any failure raises an alert, which moves to the file browser.
					stackLimitBox.setString(String.valueOf(StackDepth.maxStack(classFile.getMethodCode(getLMethods().getSelectedIndex()), 0,
							classFile)));
				} catch (Throwable ee) {
					alert(new Error("Automatically Failed. Do it Manually"));
				}
			} else {
				switchDisplayable(null, getLMethods());
			}
		}
	}

	/**
	 * Built once and reused. The row order must match the cases in lOptionsAction, so inserting a
	 * row means renumbering those cases. The title stays empty until a class file is loaded.
	 */
	public ListScreen getLOptions() {
		if (optionsList == null) {
			optionsList = new ListScreen("");
			optionsList.append("Constant Pool", null);
			optionsList.append("Field", null);
			optionsList.append("Method", null);
			optionsList.append("Properties", null);
			optionsList.append("Interfaces", null);
			optionsList.append("Hex-Editor", null);
			optionsList.addCommand(getCmdSave());
			optionsList.addCommand(getCmdBack());
			optionsList.setCommandListener(this);
			optionsList.setSelectedFlags(new boolean[] { false, false, false, false, false, false });
		}
		return optionsList;
	}

	/**
	 * Each row fills or loads its screen before showing it. Properties clears adding so that OK
	 * edits the open class instead of creating a new file.
	 */
	public void lOptionsAction() {
		switch (getLOptions().getSelectedIndex()) {
		case 0:
			fillConstantPool();
			break;
		case 1:
			fillFields();
			break;
		case 2:
			fillMethods();
			break;
		case 3:
			adding = false;
			loadClassProps();
			break;
		case 4:
			fillInterfaces();
			break;
		case 5:
			loadHexClass();
			break;
		}
	}

	/**
	 * Rows are appended in getMethodNames order, so a row's index serves as the method index in
	 * disassemble, loadMethodProps, removeMethod and the stack limit box.
	 */
	public void fillMethods() {
		getLMethods().deleteAll();
		String[] s = classFile.getMethodNames();
		for (int i = 0; i < s.length; i++) {
			getLMethods().append(s[i], null);
		}
		switchDisplayable(null, getLMethods());
	}

	public ListScreen getLMethods() {
		if (methodList == null) {
			methodList = new ListScreen("Method");
			methodList.addCommand(getCmdCode());
			methodList.addCommand(getCmdAdd());
			methodList.addCommand(getCmdRemove());
			methodList.addCommand(getCmdProps());
			methodList.addCommand(getCmdStack());
			methodList.addCommand(getCmdBack());
			methodList.setCommandListener(this);
			methodList.setDefaultCommand(getCmdCode());
		}
		return methodList;
	}

	public Command getCmdCode() {
		if (cmdCode == null) {
			cmdCode = new Command("Code", Command.SCREEN, 0);
		}
		return cmdCode;
	}

	/**
	 * The selected row goes to the disassembler, whose text fills the editor. assemble later
	 * writes back to the same selected row.
	 */
	public void disassemble() {
		int n = getLMethods().getSelectedIndex();
		disassembler.disassemble(n);
		getCodeEditor().setText(disassembler.getText());
		switchDisplayable(null, getCodeEditor());
	}

	public Command getCmdBack() {
		if (cmdBack == null) {
			cmdBack = new Command("Back", Command.BACK, 0);
		}
		return cmdBack;
	}

	public Command getCmdStack() {
		if (cmdStack == null) {
			cmdStack = new Command("Stack Limit", Command.OK, 0);
		}
		return cmdStack;
	}

	public FileBrowser getFClassSelect() {
		if (classSelect == null) {
			classSelect = new FileBrowser(getDisplay());
			classSelect.setTitle("mobile-tools.example");
			classSelect.addCommand(getCmdNewClass());
			classSelect.addCommand(getCmdExit());
			classSelect.setCommandListener(this);
			classSelect.setFilter("");
			classSelect.putIcon("class", classIcon);
			classSelect.putIcon("bak", bakIcon);
			classSelect.refresh();
		}
		return classSelect;
	}

	public void assemble() {
		dirty = true;
		String code = getCodeEditor().getText();
		try {
			// The editor text is assembled into the method at the selected row, and finish runs
			// only after assemble returns normally.
			assembler.assemble(code, getLMethods().getSelectedIndex());
		} catch (Throwable t) {
			// the method keeps its code, and the alert leads to the file browser
			alert(t);
			return;
		}
		assembler.finish();
		switchDisplayable(null, getLMethods());
	}

	public Command getCmdOk() {
		if (cmdOk == null) {
			cmdOk = new Command("OK", Command.OK, 0);
		}
		return cmdOk;
	}

	public Form getFMethodProps() {
		if (methodProps == null) {
			methodProps = new Form("Properties",
					new Item[] { getCgAccessFlags(), getTfMethodName(), getTfSignature() });
			methodProps.addCommand(getCmdOk());
			methodProps.addCommand(getCmdBack());
			methodProps.setCommandListener(this);
		}
		return methodProps;
	}

	/**
	 * The row order must match the bits in saveMethodProps. setSelectedFlags and getSelectedFlags
	 * need arrays at least as long as the eight rows, or MIDP throws IllegalArgumentException.
	 */
	public ChoiceGroup getCgAccessFlags() {
		if (methodFlags == null) {
			methodFlags = new ChoiceGroup("Access Flags", Choice.MULTIPLE);
			methodFlags.append("Public", null);
			methodFlags.append("Private", null);
			methodFlags.append("Protected", null);
			methodFlags.append("Static", null);
			methodFlags.append("Final", null);
			methodFlags.append("Synchronized", null);
			methodFlags.append("Native", null);
			methodFlags.append("Abstract", null);
			methodFlags.setSelectedFlags(new boolean[] { false, false, false, false, false, false, false, false });
		}
		return methodFlags;
	}

	public Command getCmdProps() {
		if (cmdProps == null) {
			cmdProps = new Command("Properties", Command.SCREEN, 0);
		}
		return cmdProps;
	}

	public void saveMethodProps() {
		dirty = true;
		int n = getLMethods().getSelectedIndex();
		String s = getTfMethodName().getString();
		String t = getTfSignature().getString();
		boolean[] b = new boolean[8];
		getCgAccessFlags().getSelectedFlags(b);
		int accessFlags = 0;
		// The bit values are the JVM method access flags, and their order must match the appends
		// in getCgAccessFlags. For example, Public and Static give 0x1|0x8 = 0x9, and Native alone
		// gives 0x100. The first test may use plain assignment because accessFlags is still 0.
		if (b[0])
			accessFlags = 0x1;
		if (b[1])
			accessFlags |= 0x2;
		if (b[2])
			accessFlags |= 0x4;
		if (b[3])
			accessFlags |= 0x8;
		if (b[4])
			accessFlags |= 0x10;
		if (b[5])
			accessFlags |= 0x20;
		if (b[6])
			accessFlags |= 0x100;
		if (b[7])
			accessFlags |= 0x400;
		// Editing passes the typed name and signature to setMethodInfo for the selected row.
		// Adding builds a new method from fresh Utf8 constants for the name and for the descriptor
		// made by toDescriptor, with a single Code attribute whose name is another new constant.
		if (!adding)
			classFile.setMethodInfo(n, accessFlags, s, t);
		else {
			classFile.addMethod(new MethodInfo(accessFlags, classFile.addConstant(new Utf8Constant(s)), classFile.addConstant(new Utf8Constant(ClassFile.toDescriptor(t))), 1, new AttributeInfo[] { new CodeAttribute(
					classFile.addConstant(new Utf8Constant("Code"))) }));
		}
		// The list is rebuilt so that a new or renamed method shows at once.
		fillMethods();
		switchDisplayable(null, getLMethods());
	}

	/**
	 * Fills the property form from the method at the selected row. The flag array from
	 * getMethodAccessFlags is applied in the form's row order.
	 */
	public void loadMethodProps() {
		int n = getLMethods().getSelectedIndex();
		String s = classFile.getMethodName(n);
		String t = classFile.getMethodType(n);
		boolean[] b = classFile.getMethodAccessFlags(n);
		getCgAccessFlags().setSelectedFlags(b);
		getTfMethodName().setString(s);
		getTfSignature().setString(t);
		switchDisplayable(null, getFMethodProps());
	}

	public TextField getTfMethodName() {
		if (methodName == null) {
			// Name fields accept at most 32 characters, and signature fields accept 128.
			methodName = new TextField("Name", null, 32, TextField.ANY);
		}
		return methodName;
	}

	public TextBox getTbStack() {
		if (stackLimitBox == null) {
			stackLimitBox = new TextBox("Stack Limit", null, 4, TextField.NUMERIC);
			stackLimitBox.addCommand(getCmdOk());
			stackLimitBox.addCommand(getCmdBack());
			stackLimitBox.addCommand(cmdAuto);
			stackLimitBox.setCommandListener(this);
		}
		return stackLimitBox;
	}

	public TextField getTfSignature() {
		if (methodSignature == null) {
			methodSignature = new TextField("Type", null, 128, TextField.ANY);
		}
		return methodSignature;
	}

	/**
	 * Rows follow getFieldNames order, so a row's index is the field index used by loadFieldProps,
	 * saveFieldProps and removeField.
	 */
	public void fillFields() {
		getLFields().deleteAll();
		String[] s = classFile.getFieldNames();
		for (int i = 0; i < s.length; i++) {
			getLFields().append(s[i], null);
		}
		switchDisplayable(null, getLFields());
	}

	public ListScreen getLFields() {
		if (fieldList == null) {
			fieldList = new ListScreen("Field");
			fieldList.addCommand(getCmdAdd());
			fieldList.addCommand(getCmdRemove());
			fieldList.addCommand(getCmdProps());
			fieldList.addCommand(getCmdBack());
			fieldList.setCommandListener(this);
			fieldList.setFitPolicy(Choice.TEXT_WRAP_DEFAULT);
			// Because Properties is the default command, selecting a row opens that field's
			// properties.
			fieldList.setDefaultCommand(getCmdProps());
		}
		return fieldList;
	}

	public Form getFFieldProps() {
		if (fieldProps == null) {
			fieldProps = new Form("Properties", new Item[] { getCgFieldAttributes(), getTfFieldName(), getTfType() });
			fieldProps.addCommand(getCmdOk());
			fieldProps.addCommand(getCmdBack());
			fieldProps.setCommandListener(this);
		}
		return fieldProps;
	}

	public void loadFieldProps() {
		int n = getLFields().getSelectedIndex();
		String names = classFile.getFieldName(n);
		String types = classFile.getFieldTypeName(n);
		boolean[] flags = classFile.getFieldAccessFlags(n);
		getCgFieldAttributes().setSelectedFlags(flags);
		getTfFieldName().setString(names);
		getTfType().setString(types);
		switchDisplayable(null, getFFieldProps());
	}

	public void saveFieldProps() {
		dirty = true;
		int n = getLFields().getSelectedIndex();
		String s = getTfFieldName().getString();
		String t = getTfType().getString();
		boolean[] b = new boolean[7];
		getCgFieldAttributes().getSelectedFlags(b);
		// The field bits follow the rows of getCgFieldAttributes, with Volatile as 0x40 and
		// Transient as 0x80. For example, Private, Static and Final give 0x2|0x8|0x10 = 0x1A.
		int accessFlags = 0;
		if (b[0])
			accessFlags = 0x1;
		if (b[1])
			accessFlags |= 0x2;
		if (b[2])
			accessFlags |= 0x4;
		if (b[3])
			accessFlags |= 0x8;
		if (b[4])
			accessFlags |= 0x10;
		if (b[5])
			accessFlags |= 0x40;
		if (b[6])
			accessFlags |= 0x80;
		if (!adding)
			classFile.setFieldInfo(n, accessFlags, s, t);
		else {
			// A new field gets Utf8 constants for its name and descriptor and an empty attribute
			// array.
			classFile.addField(new FieldInfo(accessFlags, classFile.addConstant(new Utf8Constant(s)), classFile.addConstant(new Utf8Constant(ClassFile.toDescriptor(t))), 0, new AttributeInfo[] {}));
		}
		fillFields();
		switchDisplayable(null, getLFields());
	}

	public ChoiceGroup getCgFieldAttributes() {
		if (fieldFlags == null) {
			fieldFlags = new ChoiceGroup("Access Flags", Choice.MULTIPLE);
			fieldFlags.append("Public", null);
			fieldFlags.append("Private", null);
			fieldFlags.append("Protected", null);
			fieldFlags.append("Static", null);
			fieldFlags.append("Final", null);
			fieldFlags.append("Volatile", null);
			fieldFlags.append("Transient", null);
			// The seven rows match the seven-element arrays used in saveFieldProps and by the Add
			// command.
			fieldFlags.setSelectedFlags(new boolean[] { false, false, false, false, false, false, false });
		}
		return fieldFlags;
	}

	public TextField getTfFieldName() {
		if (fieldName == null) {
			fieldName = new TextField("Name", null, 32, TextField.ANY);
		}
		return fieldName;
	}

	public TextField getTfType() {
		if (fieldType == null) {
			fieldType = new TextField("Type", null, 128, TextField.ANY);
		}
		return fieldType;
	}

	public Command getCmdExit() {
		if (cmdExit == null) {
			cmdExit = new Command("Exit", Command.EXIT, 0);
		}
		return cmdExit;
	}

	public CodeEditor getCodeEditor() {
		if (codeEditor == null) {
			codeEditor = new CodeEditor(getDisplay());
			codeEditor.setTitle("Code");
			codeEditor.addCommand(getCmdOk());
			codeEditor.addCommand(getCmdSearch());
			codeEditor.addCommand(cmdOpcode);
			codeEditor.addCommand(getCmdBack());
			codeEditor.setCommandListener(this);
		}
		return codeEditor;
	}

	public void save() {
		// dirty is cleared before the save thread starts, so Back does not ask Save? again for the
		// same changes.
		dirty = false;
		new SaveThread(this).start();
	}

	public Command getCmdSave() {
		if (cmdSave == null) {
			cmdSave = new Command("Save", Command.OK, 0);
		}
		return cmdSave;
	}

	public ListScreen getLAccept() {
		if (saveChoice == null) {
			saveChoice = new ListScreen("Save?");
			saveChoice.append("Yes", null);
			saveChoice.append("No", null);
			saveChoice.append("Cancel", null);
			saveChoice.setCommandListener(this);
		}
		return saveChoice;
	}

	public void lAcceptAction() {
		// Yes clears adding first so the save path makes its backup, as the Save command does. No
		// returns to the browser without saving, and dirty is reset when the next file is chosen.
		// Cancel returns to the options list.
		switch (getLAccept().getSelectedIndex()) {
		case 0:
			adding = false;
			save();
			getFClassSelect().refresh();
			switchDisplayable(null, getFClassSelect());
			break;
		case 1:
			getFClassSelect().refresh();
			switchDisplayable(null, getFClassSelect());
			break;
		case 2:
			switchDisplayable(null, getLOptions());
			break;
		}
	}

	/**
	 * Maps each row of the constant list to its constant pool index, since skipped entries make
	 * rows and indexes differ. For example, if only entries 1 and 3 are listed, row 1 maps to
	 * index 3.
	 */
	private Vector cpIndexes = new Vector();

	public ListScreen getLConstantPool() {
		if (constantList == null) {
			constantList = new ListScreen();
			constantList.setTitle("Constant Pool");
			constantList.addCommand(getCmdEdit());
			constantList.addCommand(getCmdBack());
			constantList.setCommandListener(this);
			constantList.setFullScreenMode(true);
			constantList.setDefaultCommand(cmdEdit);
		}
		return constantList;
	}

	public void fillConstantPool() {
		// The list and cpIndexes are cleared together so their positions stay aligned. Null slots
		// returned by getConstant are skipped.
		getLConstantPool().deleteAll();
		cpIndexes.removeAllElements();
		int n = classFile.getConstantPoolCount();
		for (int i = 0; i < n; i++) {
			ConstantEntry e;
			if ((e = classFile.getConstant(i)) != null) {
				// only constants of these tags are listed for editing
				switch (e.getTag()) {
				case 1:
				case 3:
				case 4:
				case 5:
				case 6:
					getLConstantPool().appendItem(e.toString());
					cpIndexes.addElement(new Integer(i));
					break;
				}
			}
		}
		switchDisplayable(null, getLConstantPool());
	}

	public Command getCmdEdit() {
		if (cmdEdit == null) {
			cmdEdit = new Command("Edit", Command.OK, 0);
		}
		return cmdEdit;
	}

	public void saveConstant() {
		// The box text is parsed as a constant and stored at the pool index of the selected row.
		// The list is then rebuilt so it shows the stored entry.
		dirty = true;
		ConstantEntry e;
		if ((e = ConstantEntry.parse(getTbEditCP().getString())) != null) {
			// The selected row is translated to its pool index through cpIndexes. If parse returns
			// null, the pool is left unchanged and only the list is shown again.
			int n = ((Integer) cpIndexes.elementAt(getLConstantPool().getSelectedIndex())).intValue();
			classFile.setConstant(n, e);
			fillConstantPool();
		}
		switchDisplayable(null, getLConstantPool());
	}

	public TextBox getTbEditCP() {
		if (constantEditBox == null) {
			constantEditBox = new TextBox("Edit Constant", null, 512, TextField.ANY);
			constantEditBox.addCommand(getCmdOk());
			constantEditBox.addCommand(getCmdBack());
			constantEditBox.setCommandListener(this);
		}
		return constantEditBox;
	}

	public void loadConstant() {
		// The box starts with the row's list text, the same toString form that saveConstant passes
		// to ConstantEntry.parse.
		getTbEditCP().setString(getLConstantPool().getString(getLConstantPool().getSelectedIndex()));
		switchDisplayable(null, getTbEditCP());
	}

	public HexEditor getHeEditor() {
		if (heEditor == null) {
			heEditor = new HexEditor(null, getDisplay());
			heEditor.setTitle("");
			heEditor.addCommand(getCmdSave());
			heEditor.addCommand(getCmdBack());
			heEditor.setCommandListener(this);
		}
		return heEditor;
	}

	/**
	 * The current model is written to bytes for the class hex editor. OK in that editor reads the
	 * edited bytes back through saveHexClass.
	 */
	public void loadHexClass() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			classFile.write(out);
			out.close();
			getHeClass().setData(bytes.toByteArray());
			// The title comes from the class's own name, not from the file name.
			getHeClass().setTitle(classFile.getThisClassName() + ".class");
		} catch (Throwable t) {
			alert(t);
			return;
		}
		switchDisplayable(null, getHeClass());
	}

	public void saveHexClass() {
		dirty = true;
		try {
			// The bytes are read into the existing classFile object rather than a new one, so the
			// assembler and disassembler keep referring to the same model.
			classFile.read(new DataInputStream(new ByteArrayInputStream(getHeClass().getData())));
		} catch (Throwable t) {
			alert(t);
			return;
		}
		switchDisplayable(null, getLOptions());
	}

	public HexEditor getHeClass() {
		if (hexClassEditor == null) {
			hexClassEditor = new HexEditor(null, getDisplay());
			hexClassEditor.setTitle("");
			hexClassEditor.addCommand(getCmdOk());
			hexClassEditor.addCommand(getCmdBack());
			hexClassEditor.setCommandListener(this);
			hexClassEditor.setFullScreenMode(true);
		}
		return hexClassEditor;
	}

	public Command getCmdAdd() {
		if (cmdAdd == null) {
			cmdAdd = new Command("Add", Command.OK, 0);
		}
		return cmdAdd;
	}

	/**
	 * The row index is the method index, as in fillMethods, and the list is rebuilt afterwards.
	 */
	public void removeMethod() {
		dirty = true;
		int n = getLMethods().getSelectedIndex();
		classFile.removeMethod(n);
		fillMethods();
		switchDisplayable(null, getLMethods());
	}

	public void removeField() {
		dirty = true;
		int n = getLFields().getSelectedIndex();
		classFile.removeField(n);
		fillFields();
		switchDisplayable(null, getLFields());
	}

	public Command getCmdRemove() {
		if (cmdRemove == null) {
			cmdRemove = new Command("Delete", Command.OK, 0);
		}
		return cmdRemove;
	}

	public Command getCmdNewClass() {
		if (cmdNewClass == null) {
			cmdNewClass = new Command("New Class", Command.OK, 0);
		}
		return cmdNewClass;
	}

	/**
	 * Loads the open class's name, superclass and flags into the shared class form, which New
	 * Class also uses.
	 */
	public void loadClassProps() {
		String classname = classFile.getThisClassName();
		String classsuper = classFile.getSuperClassName();
		boolean[] flags = classFile.getAccessFlagsArray();
		getCgClassFlags().setSelectedFlags(flags);
		getTfClassName().setString(classname);
		getTfClassSuper().setString(classsuper);
		switchDisplayable(null, getFClassProps());
	}

	public Form getFClassProps() {
		if (classProps == null) {
			classProps = new Form("Properties", new Item[] { getCgClassFlags(), getTfClassName(), getTfClassSuper() });
			classProps.addCommand(getCmdOk());
			classProps.addCommand(getCmdBack());
			classProps.setCommandListener(this);
		}
		return classProps;
	}

	/**
	 * The row order must match the bits in saveClassProps. The default Public and Super selection
	 * is applied again by New Class.
	 */
	public ChoiceGroup getCgClassFlags() {
		if (classFlags == null) {
			classFlags = new ChoiceGroup("Access Flags", Choice.MULTIPLE);
			classFlags.append("Public", null);
			classFlags.append("Final", null);
			classFlags.append("Super", null);
			classFlags.append("Interface", null);
			classFlags.append("Abstract", null);
			classFlags.setSelectedFlags(new boolean[] { true, false, true, false, false });
		}
		return classFlags;
	}

	public TextField getTfClassName() {
		if (classNameField == null) {
			classNameField = new TextField("Name", null, 32, TextField.ANY);
		}
		return classNameField;
	}

	public TextField getTfClassSuper() {
		if (classSuperField == null) {
			classSuperField = new TextField("Base Class", null, 32, TextField.ANY);
		}
		return classSuperField;
	}

	public void saveClassProps() {
		dirty = true;
		String s = getTfClassName().getString();
		String t = getTfClassSuper().getString();
		boolean[] b = new boolean[5];
		getCgClassFlags().getSelectedFlags(b);
		// The class bits follow the rows of getCgClassFlags: Public 0x1, Final 0x10, Super 0x20,
		// Interface 0x200 and Abstract 0x400. The New Class default of Public and Super gives
		// 0x1|0x20 = 0x21.
		int accessFlags = 0;
		if (b[0])
			accessFlags = 0x1;
		if (b[1])
			accessFlags |= 0x10;
		if (b[2])
			accessFlags |= 0x20;
		if (b[3])
			accessFlags |= 0x200;
		if (b[4])
			accessFlags |= 0x400;
		if (!adding) {
			classFile.setAccessFlags(accessFlags);
			classFile.setThisClassName(s);
			classFile.setSuperClassName(t);
		} else {
			// The new file path is the browser's current directory with the class name and .class
			// appended, and a background thread creates the file.
			String f = getFClassSelect().getCurrentDir() + s + ".class";
			new NewClassThread(this, f, accessFlags, s, t).start();
		}
		// Both branches end on the options list and refresh the browser so that a newly created
		// file appears.
		switchDisplayable(null, getLOptions());
		getFClassSelect().refresh();
	}

	public void search() {

		// From Start searches from offset 0, otherwise the search begins at the caret. The second
		// option asks for a case-insensitive match.
		getCodeEditor().find(getTfSearch().getString(), (getCgFindOptions().isSelected(0) ? 0 : getCodeEditor().getCaretOffset()),
				getCgFindOptions().isSelected(1));
		switchDisplayable(null, getCodeEditor());
	}

	public Form getFSearch() {
		if (searchForm == null) {
			searchForm = new Form("Search", new Item[] { getTfSearch(), getCgFindOptions() });
			searchForm.addCommand(getCmdOk());
			searchForm.addCommand(getCmdBack());
			searchForm.setCommandListener(this);
		}
		return searchForm;
	}

	public TextField getTfSearch() {
		if (searchField == null) {
			searchField = new TextField("What to look for", null, 32, TextField.ANY);
		}
		return searchField;
	}

	public ChoiceGroup getCgFindOptions() {
		if (findOptions == null) {
			findOptions = new ChoiceGroup("", Choice.MULTIPLE);
			findOptions.append("From Start", null);
			findOptions.append("Ignore Case", null);
			findOptions.setSelectedFlags(new boolean[] { false, false });
		}
		return findOptions;
	}

	public Command getCmdSearch() {
		if (cmdSearch == null) {
			cmdSearch = new Command("Search", Command.OK, 0);
		}
		return cmdSearch;
	}

	public void fillInterfaces() {
		getLInterfaces().deleteAll();
		// getInterfaceCount is called on each pass, so the loop follows the model's current count.
		for (int i = 0; i < classFile.getInterfaceCount(); i++) {
			getLInterfaces().appendItem(classFile.getInterfaceName(i));
		}
		switchDisplayable(null, getLInterfaces());
	}

	public ListScreen getLInterfaces() {
		if (interfaceList == null) {
			interfaceList = new ListScreen();
			interfaceList.setTitle("Interfaces");
			interfaceList.addCommand(getCmdEdit());
			interfaceList.addCommand(getCmdAdd());
			interfaceList.addCommand(getCmdRemove());
			interfaceList.addCommand(getCmdBack());
			interfaceList.setCommandListener(this);
			// Because Edit is the default command, selecting a row opens the interface for
			// editing.
			interfaceList.setDefaultCommand(getCmdEdit());
		}
		return interfaceList;
	}

	public TextBox getTbInterface() {
		if (interfaceBox == null) {
			interfaceBox = new TextBox("Interface", null, 100, TextField.ANY);
			interfaceBox.addCommand(getCmdOk());
			interfaceBox.addCommand(getCmdBack());
			interfaceBox.setCommandListener(this);
		}
		return interfaceBox;
	}

	public void alert(String title, Throwable err) {
		// Every error alert waits for the user and then shows the file browser, whatever screen
		// was open. The message is the title, a space and the throwable's toString, so a
		// one-argument call starts with a space.
		Alert alert = new Alert("Error", title + " " + err.toString(), null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		switchDisplayable(alert, getFClassSelect());
		err.printStackTrace();
	}

	public void alert(Throwable err) {
		alert("", err);
	}

	/**
	 * A null argument means the class is read, so the options list is shown, or written (a save
	 * sets titleFromClass), so only the options title is reset and the current screen stays. Any
	 * other argument is a status text. It goes to the selector title until titleFromClass is set,
	 * and to the options title after that.
	 */
	public void update(ChangeNotifier o, Object arg) {
		// Notices from any other source are ignored.
		if (o == classFile) {
			if (arg == null) {
				if (!titleFromClass) {
					switchDisplayable(null, getLOptions());
				}
				// The title uses the same last-segment rule as the file selection.
				getLOptions().setTitle(
						getFClassSelect().getUrl().substring(getFClassSelect().getUrl().lastIndexOf('/') + 1));
			} else {
				if (!titleFromClass) {
					getFClassSelect().setTitle(arg.toString());
				} else {
					getLOptions().setTitle(arg.toString());
				}
			}
		}
	}

	/**
	 * Builds a description line, followed by the long and short names from Opcodes and the hex
	 * value. Values with no case, such as 168, 186 and anything above 200, fall to Not Used.
	 * Integer.toHexString adds no padding, so 5 shows as 0x5 and 172 as 0xac.
	 */
	public String getOpcodeInfo(int opcode) {
		String complete = Opcodes.opcodeName(opcode, false);
		String shortForm = Opcodes.opcodeName(opcode, true);
		StringBuffer info = new StringBuffer();
		// grouped by JVM bytecode value
		switch (opcode) {
		case 0:
			info.append("Does Nothing");
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			info.append("Puts on stack the corresponding constant");
			break;
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
			info.append("Puts on a stack of its parameter");
			break;
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
			info.append("Puts on stack the corresponding variable");
			break;
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
			info.append("Puts on stack the array element");
			break;
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
		case 72:
		case 73:
		case 74:
		case 75:
		case 76:
		case 77:
		case 78:
			info.append("Writes the Stack Value of the Corresponding Element");
			break;
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
		case 86:
			info.append("Writes the Stack Array Element");
			break;
		case 87:
			info.append("Removes Top Element");
			break;
		case 88:
			info.append("Removes Top 2 Elements");
			break;
		case 89:
		case 90:
		case 91:
		case 92:
		case 93:
		case 94:
			info.append("Duplicates the top(s) item(s) in a certain way");
			break;
		case 95:
			info.append("Two places of the upper element");
			break;
		case 96:
		case 97:
		case 98:
		case 99:
			info.append("Addition");
			break;
		case 100:
		case 101:
		case 102:
		case 103:
			info.append("Subtraction");
			break;
		case 104:
		case 105:
		case 106:
		case 107:
			info.append("Multiplication");
			break;
		case 108:
		case 109:
		case 110:
		case 111:
			info.append("Division");
			break;
		case 112:
		case 113:
		case 114:
		case 115:
			info.append("Residue");
			break;
		case 116:
		case 117:
		case 118:
		case 119:
			info.append("Negation");
			break;
		case 120:
		case 121:
			info.append("Shift Left");
			break;
		case 122:
		case 123:
			info.append("Shift Right");
			break;
		case 124:
		case 125:
			info.append("Unsigned Right Shift");
			break;
		case 126:
		case 127:
			info.append("Bitwise AND");
			break;
		case 128:
		case 129:
			info.append("Bitwise OR");
			break;
		case 130:
		case 131:
			info.append("Bitwise XOR");
			break;
		case 132:
			info.append("Increase in the Local Variable");
			break;
		case 133:
		case 134:
		case 135:
		case 136:
		case 137:
		case 138:
		case 139:
		case 140:
		case 141:
		case 142:
		case 143:
		case 144:
		case 145:
		case 146:
		case 147:
			info.append("Transformation");
			break;
		case 148:
		case 149:
		case 150:
		case 151:
		case 152:
			info.append("Comparison");
			break;
		case 153:
		case 154:
		case 155:
		case 156:
		case 157:
		case 158:
			info.append("Conditions with respect to 0");
			break;
		case 159:
		case 160:
		case 161:
		case 162:
		case 163:
		case 164:
		case 165:
		case 166:
		case 198:
		case 199:
			info.append("Terms");
			break;
		case 167:
		case 200:
			info.append("Transfer Unconditionally");
			break;
		case 170:
		case 171:
			info.append("Selection Table");
			break;
		case 172:
		case 173:
		case 174:
		case 175:
		case 176:
		case 177:
			info.append("Return");
			break;
		case 178:
		case 180:
			info.append("Field Access");
			break;
		case 179:
		case 181:
			info.append("Record Field");
			break;
		case 182:
		case 183:
		case 184:
		case 185:
			info.append("Call Method");
			break;
		case 187:
			info.append("New Class");
			break;
		case 188:
		case 189:
		case 197:
			info.append("New Array");
			break;
		case 190:
			info.append("Array Length");
			break;
		case 191:
			info.append("Throwing Exception");
			break;
		case 192:
			info.append("Typecast");
			break;
		case 193:
			info.append("Type Checking");
			break;
		case 194:
		case 195:
			info.append("syncronized");
			break;
		case 196:
			info.append("Expanded Team");
			break;
		default:
			info.append("Not Used");
		}
		info.append("\nComplete Form: ").append(complete);
		info.append("\nShort Form: ").append(shortForm);
		info.append("\nNumeric Value: 0x").append(Integer.toHexString(opcode));
		return info.toString();
	}

	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	public void exitMIDlet() {
		// The display is cleared, destroyApp runs, and notifyDestroyed then tells the platform
		// that the MIDlet has ended.
		switchDisplayable(null, null);
		destroyApp(true);
		notifyDestroyed();
	}

	public void startApp() {
		try {
			// The first call loads the icons and builds the opcode screen before startMIDlet shows
			// the browser. After a pause, only resumeMIDlet runs, and any failure becomes an
			// alert.
			if (paused) {
				resumeMIDlet();
			} else {
				try {
					// The icons are loaded before getFClassSelect registers them for the class and
					// bak extensions. A load failure raises an alert, but setup continues.
					classIcon = Image.createImage(new ResourceStream("/class.png"));
					bakIcon = Image.createImage(new ResourceStream("/bak.png"));
					Image.createImage(new ResourceStream("/zip.png"));
				} catch (Throwable t) {
					alert(t);
				}
				// The opcode form, cmdOpcode and cmdAuto are created only here. getCodeEditor() and
				// getTbStack() add these commands, so they must not run before startApp. In MIDP,
				// addCommand(null) throws a NullPointerException.
				opcodeField = new TextField("Opcode", "", 32, TextField.ANY);
				opcodeForm = new Form("Information", new Item[] { opcodeField });
				opcodeForm.setCommandListener(this);
				opcodeForm.addCommand(getCmdOk());
				opcodeForm.addCommand(getCmdBack());
				cmdOpcode = new Command("Opcode", Command.OK, 0);
				cmdAuto = new Command("Auto", Command.OK, 0);
				startMIDlet();
			}
			// paused is cleared on both paths, so each later pause is detected afresh.
			paused = false;
		} catch (Throwable t) {
			alert(t);
		}
	}

	public void pauseApp() {
		paused = true;
	}

	public void destroyApp(boolean unconditional) {

	}

	// Accessors for the background worker classes.
	static boolean setTitleFromClass(ClassHacker hacker, boolean value) {
		hacker.titleFromClass = true;
		return true;
	}

	static ClassFile getClassFile(ClassHacker hacker) {
		return hacker.classFile;
	}

	/**
	 * The save path treats adding as the flag that turns the backup off, which is why Save and the
	 * Yes choice clear it first.
	 */
	static boolean isBackupDisabled(ClassHacker hacker) {
		return hacker.adding;
	}

	static boolean setAdding(ClassHacker hacker, boolean value) {
		hacker.adding = false;
		return false;
	}

	/**
	 * The two setters below let a worker replace the assembler and disassembler along with the
	 * model.
	 */
	static ClassFile setClassFile(ClassHacker hacker, ClassFile classFile) {
		hacker.classFile = classFile;
		return classFile;
	}

	static MethodAssembler setMethodAssembler(ClassHacker hacker, MethodAssembler assembler) {
		hacker.assembler = assembler;
		return assembler;
	}

	static Disassembler setDisassembler(ClassHacker hacker, Disassembler disassembler) {
		hacker.disassembler = disassembler;
		return disassembler;
	}
}
