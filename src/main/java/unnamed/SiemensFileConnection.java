package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

/**
 * FileAccess over the Siemens file API, for phones without JSR-75; it works as LocalFile does.
 */
final class SiemensFileConnection extends FileAccess {

	private FileConnection connection = null;

	private String path;

	SiemensFileConnection(String s) {
		String name = s.trim();
		if (name.startsWith("file:///")) {
			name = name.substring(8);
		}
		if (name.length() == 0) {
			name = "/";
		}
		this.path = name;
		try {
			// The root has no connection; it is listed through the registry's roots.
			if (!"/".equals(name)) {
				this.connection = (FileConnection) Connector.open("file:///" + name);
			}
		} catch (Exception e) {
			// A failed open is only printed and leaves connection null, so exists then reports
			// false.
			e.printStackTrace();
		}
	}

	public String toString() {
		return this.path;
	}

	public void rename(String newName) throws IOException {
		this.connection.rename(newName);
	}

	/**
	 * Creates the file first when it is missing, so writing to a new path works.
	 */
	public OutputStream openOutputStream() throws IOException {
		if (!this.connection.exists()) {
			this.connection.create();
		}
		return this.connection.openOutputStream();
	}

	public InputStream openInputStream() throws IOException {
		return this.connection.openInputStream();
	}

	public DataInputStream openDataInputStream() throws IOException {
		return this.connection.openDataInputStream();
	}

	public void create() throws IOException {
		this.connection.create();
	}

	public String[] listNames() throws IOException {
		// The root has no connection, so its entries come from the registry's list of roots rather
		// than from a directory listing.
		Enumeration e = "/".equals(this.path) ? FileSystemRegistry.listRoots() : this.connection.list();
		Vector v = new Vector();
		while (e.hasMoreElements()) {
			v.addElement(e.nextElement());
		}
		String[] names = new String[v.size()];
		v.copyInto(names);
		return names;
	}

	public void makeDirectory() throws IOException {
		this.connection.mkdir();
	}

	public boolean isDirectory() {
		// Without a connection, only the root counts as a directory; a path whose open failed does
		// not.
		if (this.connection == null) {
			return "/".equals(this.path);
		}
		return this.connection.isDirectory();
	}

	public String getUrl() {
		return this.connection.getURL();
	}

	public String getFileName() {
		return this.connection.getName();
	}

	public long getSize() throws IOException {
		return this.connection.fileSize();
	}

	public boolean exists() {
		if (this.connection == null) {
			return false;
		}
		return this.connection.exists();
	}

	public void delete() throws IOException {
		this.connection.delete();
	}

	public void close() throws IOException {
		// There is nothing to close for the root or after a failed open.
		if (this.connection != null) {
			this.connection.close();
		}
	}
}
