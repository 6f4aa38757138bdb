package org.braranor.classhacker;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import unnamed.FileAccess;

/**
 * Writes the current class to the selected directory, keeping a ".bak" copy
 * of an existing file unless backups are turned off.
 */
final class SaveThread extends Thread {
    private final ClassHacker hacker;

    SaveThread(final ClassHacker hacker){
        this.hacker=hacker;
    }
    public final void run() {
        try{
            ClassHacker.setTitleFromClass(hacker, true);
            String className=ClassHacker.getClassFile(hacker).getThisClassName();
            // Only the simple name is used for the file, so "a.b.Main" becomes "Main.class" in the
            // chosen directory.
            className=className.lastIndexOf('.')<0?className:className.substring(
                    className.lastIndexOf('.')+1);
            FileAccess file=FileAccess.open(hacker.getFClassSelect().getCurrentDir()+className+
                    ".class");
            if(!file.exists()){
                file.create();
            }
            if(!ClassHacker.isBackupDisabled(hacker)){
                String targetPath=file.getUrl();
                String fileName=file.getFileName();
                // An existing ".bak" file is never overwritten, so only the first save keeps the
                // original copy.
                if(!FileAccess.existsAt(targetPath+".bak")){
                    file.rename(fileName+".bak");
                }
                // After the rename the path no longer refers to the old file, so it is reopened to
                // write the new class there.
                file=FileAccess.open(targetPath);
            }
            // The class is serialized fully into memory first, so an exception while writing it is
            // raised before the target file is opened for writing.
            ByteArrayOutputStream baos=new ByteArrayOutputStream();
            ClassHacker.getClassFile(hacker).write(new DataOutputStream(baos));
            OutputStream out=file.openOutputStream();
            out.write(baos.toByteArray());
            out.close();
            file.close();
            baos.close();
            ClassHacker.setAdding(hacker, false);
        }catch(final Throwable throwable){
            hacker.alert(throwable);
        }
    }
}
