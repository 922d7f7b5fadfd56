/*
 * Stream helper that copies in fixed 4 KB chunks.
 */
package com.pelratec.boatwizard.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	/**
	 * Copies everything left in the input to the output, then closes the input.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			// The input is closed even when a read or write throws. The output stays open for the
			// caller to close.
			in.close();
		}
	}
}
