/*
 * Finds storage roots and tests paths and office suffixes. getSDCardPath lists the primary
 * external storage when it is mounted, then derives each further volume's root from its
 * app-specific folder.
 */
package com.velnomex.bucphone.util;

import android.os.Environment;

import com.velnomex.bucphone.BucApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
	private static final String[] OFFICE = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pps", "pdf"};

	// 所有已挂载存储的根目录
	public static List<String> getSDCardPath() {
		List<String> paths = new ArrayList<String>();
		if (isExternalStorageAvailable()) {
			paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		File[] dirs = BucApplication.context().getExternalFilesDirs(null);
		// Starts at 1 because entry 0 of getExternalFilesDirs is the primary storage, already
		// added above; an entry is null when its volume is unavailable.
		for (int i = 1; i < dirs.length; i++) {
			// 可移动存储的根目录在 Android/data 之上
			if (dirs[i] != null && dirs[i].getPath().contains("/Android/")) {
				// Cuts the path before /Android/, so /storage/sdcard1/Android/data/app/files
				// becomes /storage/sdcard1.
				paths.add(dirs[i].getPath().substring(0, dirs[i].getPath().indexOf("/Android/")));
			}
		}
		return paths;
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean isOfficeFile(String suffix) {
		for (String office : OFFICE) {
			// Case-insensitive; a null suffix gives false, and the list holds the same suffixes
			// OfficeLocalDao queries.
			if (office.equalsIgnoreCase(suffix)) {
				return true;
			}
		}
		return false;
	}
}
