/*
 * Gives the file path behind a Uri: a file Uri's own path, or otherwise the DATA column that the
 * content resolver returns for it.
 */
package com.belriria.toplay.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a picked image's Uri (file:// or a media content:// Uri).
 */
public class UriPathResolver {

	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			// A file Uri needs no query; its path is the answer.
			return uri.getPath();
		}
		String path = null;
		// Any other scheme is handed to the content resolver, which asks only for the DATA column.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					// Only the first row is read, and getColumnIndexOrThrow throws if the provider
					// has no DATA column.
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				}
			} finally {
				cursor.close();
			}
		}
		// null when the query returns no cursor or no rows.
		return path;
	}
}
