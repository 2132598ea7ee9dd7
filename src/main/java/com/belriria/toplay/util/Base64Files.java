/*
 * Reads the whole file at path into memory in 8 KB chunks and returns it as single-line Base64
 * text.
 */
package com.belriria.toplay.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file into Base64 text (one line, for an upload parameter).
 */
public class Base64Files {

	public static String fileToBase64(String path) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// The stream is closed even when a read fails, and the IOException still propagates.
			in.close();
		}
		// An empty file gives an empty string.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
