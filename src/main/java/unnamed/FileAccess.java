package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides an interface for writing to files and dealing with them.
 * It has different implementations depending on whether JSR 75 (PDAPI)
 * or the Siemens file API is available.
 */

public abstract class FileAccess {

    /**
     * Checks whether the named class can be loaded.
     * @param classname Name of the class to test for.
     * @return True if the specified class is available for use.
     */
    private static boolean isClassAvailable(String classname) {
        // Any failure to load, including errors rather than exceptions, is treated as the class
        // being absent.
        try {
            Class.forName(classname);
            return true;
        }
        catch (Throwable t) {
            return false;
        }
    }

    /**
     * Creates a file access object using the first available file API.
     * @param dirName Path of the file.
     * @return The file access object, or null if no file API is available.
     */
    public static FileAccess open(String dirName) {

        // The standard file connection API is tried first; the vendor API is used only when it is
        // missing.
        if (isClassAvailable("javax.microedition.io" +
                             ".file.FileConnection")) {
            return new LocalFile(dirName);
        } else {
            if (isClassAvailable("com.siemens.mp.io.file.FileConnection")) {
                return new SiemensFileConnection(dirName);
            }
        }
        // Callers must handle null when neither API can be loaded.
        return null;
    }

    /**
     * Renames the file or directory.
     * @param newName New name, without a path.
     */
    public abstract void rename(String newName) throws IOException;

    /**
     * Opens output stream to file.
     * @return OutputStream
     */
    public abstract OutputStream openOutputStream() throws IOException;

    /**
     * Opens input stream to file.
     * @return InputStream
     */
    public abstract InputStream openInputStream() throws IOException;

    /**
     * Opens data input stream to file.
     * @return DataInputStream
     */
    public abstract DataInputStream openDataInputStream() throws IOException;

    /**
     * Creates file.
     */
    public abstract void create() throws IOException;

    /**
     * Returns an array of strings naming
     * the files and directories in the directory denoted by this abstract pathname.
     * @return array of files
     */
    public abstract String[] listNames() throws IOException;

    /**
     * Creates the directory.
     */
    public abstract void makeDirectory() throws IOException;

    /**
     * Returns true if this is a directory.
     * @return boolean
     */
    public abstract boolean isDirectory();

    /**
     * Returns file URL.
     * @return URL
     */
    public abstract String getUrl();

    /**
     * Returns file name.
     * @return Name
     */
    public abstract String getFileName();

    /**
     * Returns size of file.
     * @return Size of the file
     */
    public abstract long getSize() throws IOException;

    /**
     * Returns true if file exists.
     * @return boolean
     */
    public abstract boolean exists();

    /**
     * Returns true if file exists at URL.
     * @param dirName Path to check
     * @return boolean
     */
    public static boolean existsAt(String dirName) {
        // With no file API available open returns null, and nothing exists.
        FileAccess fileConnection = FileAccess.open(dirName);
        return fileConnection != null && fileConnection.exists();

    }

    /**
     * Delete file.
     */
    public abstract void delete() throws IOException;

    /**
     * Close file.
     */
    public abstract void close() throws IOException;

}
