package org.braranor.classhacker;

import java.io.OutputStream;

import unnamed.ClassFile;
import unnamed.FileAccess;
import unnamed.Disassembler;
import unnamed.MethodAssembler;
import unnamed.ResourceStream;

/**
 * Copies the bundled "/main" template class to the target file, loads it and
 * applies the requested class name, super class and access flags.
 */
final class NewClassThread extends Thread {
    private final String fileName,thisClassName,superClassName;
    private final int accessFlags;
    private final ClassHacker hacker;

    /**
     * Only stores the arguments; the file copy and class setup all happen in run, on this thread.
     */
    NewClassThread(final ClassHacker hacker,String fileName,int accessFlags,String thisClassName,String superClassName){
        this.hacker=hacker;
        this.fileName=fileName;
        this.accessFlags=accessFlags;
        this.thisClassName=thisClassName;
        this.superClassName=superClassName;
    }

    /**
     * Any failure, including an Error thrown while the template is parsed or renamed, goes to
     * hacker.alert rather than ending the thread uncaught.
     */
    public final void run(){
        try{
            FileAccess file=FileAccess.open(fileName);
            if(!file.exists()){
                file.create();
            }
            OutputStream out=file.openOutputStream();
            ResourceStream in=new ResourceStream("/main");
            byte[] buffer=new byte[1024];
            int count;
            // Copies until read returns zero or less, so an empty "/main" leaves the file empty
            // and the load below then sees no bytes.
            while((count=in.read(buffer))>0){
                out.write(buffer,0,count);
            }
            // The output is closed before the file is opened again, so the copied bytes are
            // written out before they are read back.
            out.close();
            in.close();
            // The file is opened again so the contents read below are the bytes just written
            // rather than the state from before the copy.
            file=FileAccess.open(fileName);

            // A fresh ClassFile replaces any previously loaded class before the template is parsed
            // into it.
            ClassHacker.setClassFile(hacker, new ClassFile());
            // The template copy is parsed here, so a template the reader cannot handle fails at
            // this line and reaches alert.
            ClassHacker.getClassFile(hacker).read(file.openDataInputStream());
            ClassHacker.getClassFile(hacker).setAccessFlags(accessFlags);
            ClassHacker.getClassFile(hacker).setThisClassName(thisClassName);
            ClassHacker.getClassFile(hacker).setSuperClassName(superClassName);

            // The title comes from the name read back from the pool, so it shows the dotted form
            // of the name just set.
            hacker.getLOptions().setTitle(ClassHacker.getClassFile(hacker).getThisClassName()+".class");

            // The assembler and disassembler are created only after the name and super class are
            // set, so both work on the renamed class.
            ClassHacker.setMethodAssembler(hacker, new MethodAssembler(ClassHacker.getClassFile(hacker)));
            ClassHacker.setDisassembler(hacker, new Disassembler(ClassHacker.getClassFile(hacker)));
            hacker.save();
        }catch(Throwable throwable){
            hacker.alert(throwable);
        }
    }
}
