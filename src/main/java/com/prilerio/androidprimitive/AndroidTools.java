/*
 * Turns a picked image Uri into a file path by checking its scheme. A file: Uri gives its own
 * path. A content: Uri is queried through the context's ContentResolver for the MediaStore DATA
 * column of its first row. Every other scheme, and every lookup that finds nothing, gives null, so
 * callers must check for null before using the path.
 */
package com.prilerio.androidprimitive;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** Android helpers shared by the features */
public class AndroidTools {
	/**
	 * Gets the file path of an image Uri, such as the one returned by the gallery
	 * @param a_Context: the context whose ContentResolver looks up content: Uris
	 * @param a_Uri: a file: Uri, or a content: Uri of a MediaStore image
	 * @return the file path, or null if it cannot be found
	 */
	public static String GetPath(Context a_Context, Uri a_Uri) {
		// A file: Uri already holds the path
		if (ContentResolver.SCHEME_FILE.equals(a_Uri.getScheme())) {
			return a_Uri.getPath();
		}
		// Any other scheme, such as http: or android.resource:, has no path to find.
		if (!ContentResolver.SCHEME_CONTENT.equals(a_Uri.getScheme())) {
			return null;
		}
		// A content: Uri names a row whose DATA column is the file path
		String[] l_Projection = { MediaStore.Images.Media.DATA };
		// Try-with-resources closes the cursor on every return and skips the close when query
		// gives null.
		try (Cursor l_Cursor = a_Context.getContentResolver().query(a_Uri, l_Projection, null, null, null)) {
			// No provider answers (null cursor) or no row: no path
			if (l_Cursor == null || !l_Cursor.moveToFirst()) {
				return null;
			}
			// If the provider has no DATA column, getColumnIndexOrThrow throws
			// IllegalArgumentException instead of returning null.
			return l_Cursor.getString(l_Cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		}
	}
}
