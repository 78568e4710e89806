package com.priviria.android.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePath {

	/**
	 * The file behind a file:// or content:// uri. A content uri without a file path of its own is
	 * copied into the app's cache folder and that copy's path is returned. Throws when the uri
	 * cannot be read; never returns null.
	 */
	public static String getPath(Context context, Uri uri) throws IOException {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Any scheme other than file or content is rejected, so no network uri is read.
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			throw new FileNotFoundException("Not a local file: " + uri);
		}

		ContentResolver resolver = context.getContentResolver();
		String path = null;
		String name = null;
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					// Providers may lack this column or hold a path that cannot be read, so
					// canRead is checked before the path is used.
					int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (dataIndex >= 0) {
						path = cursor.getString(dataIndex);
					}
					int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					if (nameIndex >= 0) {
						name = cursor.getString(nameIndex);
					}
				}
			} finally {
				cursor.close();
			}
		}
		if (path != null && new File(path).canRead()) {
			return path;
		}

		if (name == null) {
			name = uri.getLastPathSegment();
		}
		// getName drops any folder part of the name so the copy lands in the cache folder itself.
		// A later copy with the same name overwrites it.
		File copy = new File(context.getCacheDir(), new File(name).getName());
		InputStream in = resolver.openInputStream(uri);
		if (in == null) {
			throw new FileNotFoundException("Cannot open " + uri);
		}
		OutputStream out = new FileOutputStream(copy);
		try {
			byte[] buffer = new byte[8192];
			int count;
			// The stream is copied in 8 KiB chunks until end of stream.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			out.close();
		}
		return copy.getAbsolutePath();
	}
}
