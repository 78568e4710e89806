/*
 * Lists the picture files of a folder, newest first, and gives the camera's photo folder, through
 * one shared instance from getInst. findPicsInDir sorts all entries by modification time before
 * filtering them. isPicture decides by file extension alone, not by content.
 */
package com.priviria.android.utility;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class FileUtils {

	private static final String[] PICTURE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

	private static FileUtils sInstance;

	/**
	 * Synchronized so that two threads calling at once cannot each create their own instance.
	 */
	public static synchronized FileUtils getInst() {
		if (sInstance == null) {
			sInstance = new FileUtils();
		}
		return sInstance;
	}

	/** The camera's photo folder. */
	public String getSystemPhotoPath() {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		return new File(dcim, "Camera").getAbsolutePath();
	}

	/** Absolute paths of the pictures in the folder, newest first; empty when there are none. */
	public ArrayList<String> findPicsInDir(String dirPath) {
		ArrayList<String> pics = new ArrayList<String>();
		if (dirPath == null) {
			return pics;
		}
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return pics;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				// Putting rhs before lhs gives descending order: a file modified at 2000 ms comes
				// before one modified at 1000 ms.
				return Long.compare(rhs.lastModified(), lhs.lastModified());
			}
		});
		for (File file : files) {
			if (file.isFile() && isPicture(file.getName())) {
				pics.add(file.getAbsolutePath());
			}
		}
		return pics;
	}

	private boolean isPicture(String name) {
		// Locale.US keeps lowercasing independent of the device language, so "PHOTO.JPG" still
		// matches ".jpg".
		String lower = name.toLowerCase(Locale.US);
		for (String extension : PICTURE_EXTENSIONS) {
			if (lower.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}
}
