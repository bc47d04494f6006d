/*
 * Writes a zip archive through one ZipOutputStream, one entry at a time, and each file method
 * returns this so calls can be chained. Entries come from strings, streams or files. The string
 * and file forms quietly skip null content or a missing file and close their own input, while the
 * stream form leaves closing the input to the caller. close must come last, since it writes the
 * archive's central directory and closes the wrapped stream.
 */
package com.jalledor.lami.components.data.workspace;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ZipBuilder {
	
	public ZipOutputStream _zoutput;
	
	public ZipBuilder(File path) throws IOException {
		this(new FileOutputStream(path));
	}

	public ZipBuilder(OutputStream output) {
		_zoutput = new ZipOutputStream(output);
	}
	
	public ZipBuilder file(String name, String content) throws IOException {
		if(content != null) {
			InputStream input = null;
			try {
				// getBytes uses the platform default charset, so non-ASCII text is encoded in
				// whatever that charset is.
				file(name, input = new ByteArrayInputStream(content.getBytes()));
			} catch (IOException e) {
				Log.e("LAMI", "Failed to compress string ", e);
				throw e;
			} finally {
				IOUtils.closeQuietly(input);
			}
		}
		return this;
	}
	
	/**
	 * Each entry is opened, filled and closed before the next one starts; a duplicate name makes
	 * putNextEntry throw ZipException.
	 */
	public ZipBuilder file(String name, InputStream input) throws IOException {
		ZipEntry ze = new ZipEntry(name);
		_zoutput.putNextEntry(ze);
		IOUtils.copy(input, _zoutput);
		_zoutput.closeEntry();
		return this;
	}
	
	public ZipBuilder file(String name, File path) throws IOException {
		if(path.exists()) {
			FileInputStream input = null;
			try {
				file(name, input = new FileInputStream(path));
			} catch (IOException e) {
				Log.e("LAMI", "Failed to compress file " + path.getAbsolutePath(), e);
				throw e;
			} finally {
				IOUtils.closeQuietly(input);
			}
		}
		return this;
	}
	
	/**
	 * Only the file's own name is used, so folders are flattened; /x/y/a.jpg becomes entry
	 * "a.jpg".
	 */
	public ZipBuilder file(File path) throws IOException {
		file(path.getName(), path);
		return this;
	}
	
	public void close() throws IOException {
		// A failed final flush is reported to the caller.
		_zoutput.close();
	}
}
