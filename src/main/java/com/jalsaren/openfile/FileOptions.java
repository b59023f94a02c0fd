/*
 * Immutable bundle of everything one copy task needs: target file, open output stream, optional
 * download URL and the asset part streams.
 */
package com.jalsaren.openfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileOptions {

	private final File newFile;
	private final FileOutputStream fos;
	private final String url;
	private final String tempFileName;
	private final InputStream[] storedParts;

	public FileOptions(File newFile, FileOutputStream fos, String url, InputStream[] storedParts) {
		this.newFile = newFile;
		this.fos = fos;
		this.url = url;
		// Temp name is the target name plus "_temp", e.g. "a.pdf" gives "a.pdf_temp", the same
		// name startTask opens for writing.
		tempFileName = newFile.getName() + "_temp";
		this.storedParts = storedParts;
	}

	public String getNewFileName() {
		return newFile.getName();
	}

	public FileOutputStream getFos() {
		return fos;
	}

	public String getUrl() {
		return url;
	}

	public File getNewFile() {
		return newFile;
	}

	public String getTempFileName() {
		return tempFileName;
	}

	public InputStream[] getStoredParts() {
		return storedParts;
	}

}
