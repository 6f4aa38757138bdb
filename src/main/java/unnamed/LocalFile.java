package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

final class LocalFile extends FileAccess {

    private FileConnection connection = null;

    private String path;

    public LocalFile(final String s) {

        String localPath = s.trim();
        if (localPath.startsWith("file:///")) {
            localPath = localPath.substring(8);
        }

        if (localPath.startsWith("file://")) {
            localPath = localPath.substring(7);
        }

        // A blank path trims to empty and so means the root.
        if (localPath.length() == 0) {
            localPath = "/";
        }

        this.path = localPath.trim();

        System.out.println(new StringBuffer().append("Path: file://").append(localPath).toString());

        try {
            // The root has no file URL to open, so its connection stays null.
            if (!"/".equals(localPath)) {
                this.connection = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(localPath).toString());

            }
        } catch (Exception _x) {
            _x.printStackTrace();
        }
    }

    @Override
    public final String toString() {
        return this.path;
    }

    @Override
    public final void close() throws IOException {
        // Closing does nothing for the root or after a failed open.
        if (null == this.connection) {
            return;
        }
        this.connection.close();
    }

    @Override
    public final String[] listNames() throws IOException {
        // The root lists the registered file system roots; any other path lists the entries of its
        // connection.
        final Enumeration _list = "/".equals(this.path) ? FileSystemRegistry.listRoots() : this.connection.list();
        final Vector _arr = new Vector();

        while (_list.hasMoreElements()) {
            _arr.addElement(_list.nextElement());
        }

        final String[] _list2 = new String[_arr.size()];

        // copyInto throws ArrayStoreException if any listed element is not a String.
        _arr.copyInto(_list2);

        return _list2;
    }

    @Override
    public final void rename(final String newName) throws IOException {

        this.connection.rename(newName);
    }

    @Override
    public final OutputStream openOutputStream() throws IOException {

        // A missing file is created first, so writing to a new path needs no separate create call.
        if (!this.connection.exists()) {
            this.connection.create();
        }

        return this.connection.openOutputStream();
    }

    @Override
    public final InputStream openInputStream() throws IOException {

        return this.connection.openInputStream();
    }

    @Override
    public final DataInputStream openDataInputStream() throws IOException {

        return this.connection.openDataInputStream();
    }

    @Override
    public final void makeDirectory() throws IOException {

        this.connection.mkdir();
    }

    @Override
    public final boolean isDirectory() {
        // The root has no connection; it lists the file system roots, so it counts as a directory.
        if (null == this.connection) {
            return "/".equals(this.path);
        }

        return this.connection.isDirectory();
    }

    @Override
    public final String getUrl() {

        return this.connection.getURL();

    }

    @Override
    public final String getFileName() {

        return this.connection.getName();
    }

    @Override
    public final long getSize() throws IOException {

        return this.connection.fileSize();
    }

    @Override
    public final boolean exists() {
        // Without a connection, as for the root or after a failed open, the entry is reported as
        // absent.
        if (null == this.connection) {
            return false;
        }

        return this.connection.exists();
    }

    @Override
    public final void delete() throws IOException {

        this.connection.delete();
    }

    @Override
    public final void create() throws IOException {

        this.connection.create();
    }

}
