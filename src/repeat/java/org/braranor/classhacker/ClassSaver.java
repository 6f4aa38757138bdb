/*
 * Serializes the hacker's class data into memory and writes it, on its own thread, to the file
 * named by its this-class name plus ".class" in the file browser's current directory. When no file
 * with ".bak" appended to that path exists, the first handle's path is first set to its name plus
 * ".bak"; errors go to the hacker's alert.
 */
package org.braranor.classhacker;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import unnamed.FileAccess;

final class ClassSaver extends Thread {

	private final ClassHacker hacker;

	ClassSaver(ClassHacker hacker){
		this.hacker = hacker;
	}

	public final void run(){
		try {
			ClassHacker.markTitleSet(hacker, true);
			String thisClassName = ClassHacker.getClassFile(hacker).getThisClassName();
      FileAccess originalFileAccess = FileAccess.open(hacker.getFClassSelect().getCurrentPath() + thisClassName + ".class");
      String path = originalFileAccess.getPath();
      // Opened on the same path as the first handle; the new bytes are written through this one.
      FileAccess backupFileAccess = FileAccess.open(path);
      String name = originalFileAccess.getName();
      if(!FileAccess.existsAt(path+".bak"))
      	originalFileAccess.setPath(name+".bak");
      final OutputStream fos = backupFileAccess.openOutputStream();
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ClassHacker.getClassFile(hacker).write(new DataOutputStream(baos));
      fos.write(baos.toByteArray());
      fos.close();
      backupFileAccess.close();
      originalFileAccess.close();
      baos.close();
		} catch(final Throwable e){
			hacker.alert(e);
		}
	}
}
