// A plain stand-in for the device's Siemens file API (com.siemens.mp.io.file), which no registry
// serves, so the project compiles. It holds only the members SiemensFileConnection calls; the
// device's own classes take its place at run time.
package com.siemens.mp.io.file;

import java.io.IOException;
import java.util.Enumeration;

/**
 * The device's file system roots.
 */
public class FileSystemRegistry {

	/**
	 * Here there is no device, so listing fails.
	 */
	public static Enumeration listRoots() throws IOException {
		throw new IOException("no Siemens file API");
	}
}
