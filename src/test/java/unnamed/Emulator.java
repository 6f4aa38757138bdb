package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * One headless MicroEmulator for all test classes of the JVM: it runs the real MIDlet,
 * ClassHacker, with the JSR-75 file system under a fresh user.home.
 */
public final class Emulator {
	/** A state a test waits for. */
	public interface Condition {
		/**
		 * An exception thrown here ends the wait and reaches the test.
		 */
		boolean holds() throws Exception;
	}

	private Emulator() {
	}

	/** Starts the emulator once and returns its MIDlet, with its first screen shown. */
	public static synchronized MIDlet start() throws Exception {
		// Only the first call boots the emulator; synchronized so two test classes cannot both
		// start it.
		if (MIDletBridge.getCurrentMIDlet() == null) {
			// Set before boot so the emulator's file system lives under a new temp folder.
			System.setProperty("user.home", Files.createTempDirectory("emu").toString());
			Headless.main(new String[] { "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem",
					"org.braranor.classhacker.ClassHacker" });
			waitFor(() -> access().getCurrent() != null);
		}
		return MIDletBridge.getCurrentMIDlet();
	}

	/** The folder of the JSR-75 root with this name ("c" or "e"). */
	public static File root(String name) {
		File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/" + name);
		// Created up front so a test can place files before the MIDlet looks.
		dir.mkdirs();
		return dir;
	}

	public static Display display() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
	}

	public static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits until the event queue has handled what was put in it, and what that put in. */
	public static void settle() throws InterruptedException {
		// The second round's marker is queued after whatever the first round's work queued.
		for (int i = 0; i < 2; i++) {
			final Object lock = new Object();
			final boolean[] done = new boolean[1];
			synchronized (lock) {
				display().callSerially(new Runnable() {
					public void run() {
						synchronized (lock) {
							done[0] = true;
							lock.notifyAll();
						}
					}
				});
				// The flag is read under the lock, so a notify before the wait or a spurious
				// wake-up is not lost.
				while (!done[0]) {
					lock.wait(5000);
				}
			}
		}
	}

	/** Polls for up to 5 s until the condition holds, for work done by other threads. */
	public static void waitFor(Condition condition) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; !condition.holds();) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
		// Work the condition waited for may have queued events; those are handled before
		// returning.
		settle();
	}

	public static void press(int gameAction) throws InterruptedException {
		// The current screen must be a Canvas; the game action becomes that canvas's key code.
		access().keyPressed(((Canvas) access().getCurrent()).getKeyCode(gameAction));
		settle();
	}

	/** Invokes the current screen's command with this label, as its soft key would. */
	public static void command(String label) throws InterruptedException {
		Vector commands = access().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			// The first command whose label matches exactly is invoked.
			if (c.getLabel().equals(label)) {
				access().commandAction(c, access().getCurrent());
				settle();
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}
}
