package com.priviria.android.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Patterns;

import com.priviria.android.bean.DisplayBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Utility {

	/** Index of the item whose ref is code, or -1 when there is none. */
	public static int getRefNo(ArrayList<DisplayBean> list, String code) {
		if (list == null || code == null) {
			return -1;
		}
		for (int i = 0; i < list.size(); i++) {
			// Comparing as code.equals lets items with a null ref pass without error. With
			// duplicate refs the first match wins.
			if (code.equals(list.get(i).getRef())) {
				return i;
			}
		}
		return -1;
	}

	/** className is the service's full class name. */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isEmailValid(String email) {
		// Null gives false; otherwise the whole string must match the platform's email pattern.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** Names of the files in the folder, or null when the folder cannot be read. */
	public static ArrayList<String> getFiles(String dirPath) {
		// Subfolders are skipped. Null means the folder could not be listed, while an empty list
		// means it holds no files.
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return null;
		}
		ArrayList<String> names = new ArrayList<String>();
		for (File file : files) {
			if (file.isFile()) {
				names.add(file.getName());
			}
		}
		return names;
	}

	/** Deletes everything inside the folder; the folder itself stays. */
	public static void delAllFileOfDir(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Recursing first empties a subfolder, since File.delete removes only empty
				// folders.
				delAllFileOfDir(file.getAbsolutePath());
			}
			file.delete();
		}
	}

	/** Writes data to dirPath/fileName, creating the folder when it is missing. */
	public static void writeFile(byte[] data, String fileName, String dirPath) throws IOException {
		File dir = new File(dirPath);
		// mkdirs also creates missing parent folders. A file standing where the folder should be
		// gives the exception.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dirPath);
		}
		// An existing file of that name is overwritten.
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
