/*
 * Fills the named file with the bytes of the bundled "/main" resource, creating the file first
 * when it does not exist, then parses that file into a fresh ClassData stored on the ClassHacker.
 * It then sets that class's access flags, this-class name and super-class name from the
 * constructor arguments. Runs as its own thread; any throwable goes to the hacker's alert, and the
 * title becomes the class name plus ".class" only when every step succeeded.
 */
package org.braranor.classhacker;

import java.io.OutputStream;

import unnamed.ClassData;
import unnamed.FileAccess;
import unnamed.ResourceStream;

final class ClassInstaller extends Thread {
  
  private final String fileName;
  	private final int flags;
  		private final String className;
  		private final String mainClass;
  		private final ClassHacker hacker;
  		
  ClassInstaller(ClassHacker hacker, String fileName, int flags, String className, String mainClass){
      this.hacker = hacker;
      this.fileName = fileName;
      this.flags = flags;
      this.className = className;
      this.mainClass = mainClass;
  }
  
  public final void run(){
    try {
    	FileAccess fileAccess;
      // A file that does not exist yet is created, then the output stream is opened.
      if(!(fileAccess = FileAccess.open(fileName)).exists())
      	fileAccess.create();
      	final OutputStream classOut = fileAccess.openOutputStream();
      final ResourceStream is = new ResourceStream("/main");
      final byte[] buffer = new byte[1024];
      int ll;
      while((ll = is.read(buffer))>0)
        classOut.write(buffer, 0, ll);
        classOut.close();
      is.close();
      FileAccess classAccess = FileAccess.open(fileName);
      // The new ClassData replaces the hacker's current one before reading, so the setters below
      // act on the freshly parsed copy.
      ClassHacker.setClassFile(hacker, new ClassData());
      ClassHacker.getClassFile(hacker).read(classAccess.openDataInputStream());
      ClassHacker.getClassFile(hacker).setAccessFlags(flags);
      ClassHacker.getClassFile(hacker).setThisClassName(className);
      ClassHacker.getClassFile(hacker).setSuperClassName(mainClass);
  		hacker.getLOptions().setTitle(className+".class");
    } catch(final Throwable e){
        hacker.alert(e);
    }
  }
  
}
