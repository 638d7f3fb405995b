/*
 * Manages the app's folder on external storage: a static block creates it when the class loads.
 * The helpers build every path by appending to sdPath, with images kept in its image/ subfolder.
 */
package com.obvilix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * FileUtil
 * 
 * 
 */
public class FileUtils {
	/**
	 * 我们将数据存在这个路径下。
	 */
	public static String sdPath = Environment.getExternalStorageDirectory()
			+ "/vendordata/newsapp/";
	static {
		createSdDir("");
	}

	public String getSdPath() {
		return sdPath;
	}

	/**
	 * 转换路径为一个名称
	 */
	public static String convertPathToName(String path) {
		// Keeps the text after the last slash, e.g. "image/a/b.png" gives "b.png"; with no slash
		// lastIndexOf is -1, so the whole string is returned.
		return path.substring(path.lastIndexOf("/") + 1, path.length());
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public static File createSdFile(String fileName) throws IOException {
		// Recreates the root and image/ folders if they were removed after class load;
		// createNewFile leaves an existing file in place, which the callers here then overwrite
		// through FileOutputStream.
		File sdDir = new File(sdPath);
		if (!sdDir.exists()) {
			createSdDir("");
		}
		File sdDir_image = new File(sdPath + "image/");
		if (!sdDir_image.exists()) {
			createSdDir("image/");
		}
		File file = new File(sdPath + fileName);
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 */
	public static File createSdDir(String dirName) {
		File dir = new File(sdPath + dirName);
		dir.mkdirs();
		return dir;
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean isFileExist(String fileName) {
		File file = new File(sdPath + fileName);
		return file.exists();
	}

	/**
	 * 删除SD卡上的文件
	 */
	public static void deleteFiles() {
		// Deletes the top-level files and the entries one level inside each subfolder; the
		// subfolders themselves are kept.
		File file = new File(sdPath);
		if (file.exists()) {
			File[] files = file.listFiles();
			for (File ff : files) {
				if (ff.isDirectory()) {
					for (File f : ff.listFiles()) {
						f.delete();
					}
				} else {
					ff.delete();
				}
			}
		}
	}

	/**
	 * 读取SD卡上的图片
	 * 
	 * @throws IOException
	 */
	public static Bitmap getImageSd(String fileName) throws IOException {
		// A missing file gives null rather than an exception.
		File file = new File(sdPath + "image/" + fileName);
		if (!file.exists()) {
			return null;
		} else {
			return BitmapFactory.decodeFile(sdPath + "image/" + fileName);
		}
	}
}
