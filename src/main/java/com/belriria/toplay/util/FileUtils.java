/*
 * Measures and empties the app's internal and external cache directories recursively, and prints
 * sizes in 1024-based units.
 */
package com.belriria.toplay.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache (internal and external cache directories): its size as text, and clearing it.
 */
public class FileUtils {

	/**
	 * @return the cache size, e.g. "0K", "12.5K", "3.2M"
	 */
	public static String getCacheSize(Context context) {
		// getExternalCacheDir can return null when external storage isn't available; sizeOf counts
		// a null directory as 0.
		long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
		return formatSize(size);
	}

	public static void clearCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	/**
	 * Sums file lengths recursively, and directories add nothing of their own. A null or
	 * unlistable directory counts as 0.
	 */
	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/**
	 * Removes everything inside dir but keeps dir itself.
	 */
	private static void deleteContents(File dir) {
		if (dir == null) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// A subdirectory is emptied first because File.delete only removes empty
				// directories.
				deleteContents(child);
			}
			child.delete();
		}
	}

	/**
	 * For example, 1536 bytes gives "1.5K", 1023 bytes gives "0K", and 3,355,443 bytes gives
	 * "3.2M".
	 */
	private static String formatSize(long bytes) {
		double kb = bytes / 1024.0;
		if (kb < 1) {
			return "0K";
		}
		if (kb < 1024) {
			return String.format(Locale.US, "%.1fK", kb);
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return String.format(Locale.US, "%.1fM", mb);
		}
		return String.format(Locale.US, "%.1fG", mb / 1024);
	}
}
