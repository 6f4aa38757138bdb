// A plain stand-in for the device's Siemens file API (com.siemens.mp.io.file), which no registry
// serves, so the project compiles. It holds only the members SiemensFileConnection calls; the
// device's own classes take its place at run time.
package com.siemens.mp.io.file;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.StreamConnection;

/**
 * Connection to a file or directory, opened through Connector with a "file:///" URL.
 */
public interface FileConnection extends StreamConnection {

	boolean exists();

	boolean isDirectory();

	void create() throws IOException;

	void mkdir() throws IOException;

	void delete() throws IOException;

	void rename(String newName) throws IOException;

	Enumeration list() throws IOException;

	long fileSize() throws IOException;

	String getName();

	String getURL();
}
