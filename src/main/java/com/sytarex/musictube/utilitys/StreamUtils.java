/*
 * Copies in to out in 1 KB chunks until end of stream; any exception silently ends the copy, and
 * neither stream is closed here.
 */
package com.sytarex.musictube.utilitys;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	public static void copyStream(InputStream in, OutputStream out) {
		try {
			int read;
			byte[] b = new byte[1024];
			while ((read = in.read(b, 0, 1024)) != -1) {
				out.write(b, 0, read);
			}
		} catch (Exception ex) {

		}
	}
}
