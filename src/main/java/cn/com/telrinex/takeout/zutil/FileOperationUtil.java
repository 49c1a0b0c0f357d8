/*
 * Copies, moves, deletes, measures and unzips files for the app, reading from file paths, raw
 * resources or arbitrary streams. Most public entry points turn their source into an InputStream
 * through getInputFromFile or getInputFromRes and pass it to the stream-based copyFile or unzip
 * methods. Those stream-based methods run the buffered read/write loop and close the streams they
 * are given. Parent folders of a target are created before writing, through initFilePath or
 * mkdirs. Boolean results report whether the target exists afterwards, and the convenience
 * overloads turn exceptions into false.
 */
package cn.com.telrinex.takeout.zutil;

import android.content.Context;

import cn.com.telrinex.takeout.main.App;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileOperationUtil {

	/**
	 * A missing source makes getInputFromFile return null; the copy then fails with an exception
	 * that this catch turns into false.
	 */
	public static boolean copyFile(File fileIn, File fileOut) {
		boolean bool = false;
		try {
			bool = copyFile(getInputFromFile(fileIn), fileOut);
		} catch (Exception e) {
			bool = false;
		}
		return bool;
	}

	public static boolean copyFile(String fileIn, String fileOut) {
		boolean bool = false;
		try {
			bool = copyFile(getInputFromFile(fileIn), fileOut);
		} catch (Exception e) {
			bool = false;
		}
		return bool;
	}

	/**
	 * Reads the raw resource through the application-wide App.app context, so no caller-supplied
	 * Context is needed.
	 */
	public static boolean copyFile(int resID, String fileOut) {
		boolean bool = false;
		try {
			bool = copyFile(getInputFromRes(App.app, resID), fileOut);
		} catch (IOException e) {
			bool = false;
		}
		return bool;
	}

	public static boolean copyFile(InputStream inputStream, String fileOut)
			throws IOException {
		return copyFile(inputStream, new File(fileOut));
	}

	/**
	 * Creates the parent folders, then copies in 8 KB chunks until read returns -1. Both streams
	 * are closed here, so callers must not reuse inputStream afterwards.
	 */
	public static boolean copyFile(InputStream inputStream, File fileOut)
			throws IOException {
		initFilePath(fileOut);
		final int len = 8 * 1024;
		byte[] buffer = new byte[len];
		FileOutputStream fos = new FileOutputStream(fileOut);
		int readCount = 0;
		while (true) {
			readCount = inputStream.read(buffer);
			if (readCount == -1) {
				break;
			}
			fos.write(buffer, 0, readCount);
		}
		fos.flush();
		fos.close();
		inputStream.close();
		return fileOut.exists();
	}

	/**
	 * Callback for copy progress; pos carries the size of the chunk just written.
	 */
	public interface CopyDataListener {
		public void onDataCopy(int pos);
	}

	/**
	 * Uses the same loop as the two-argument copy, but reports each chunk's byte count rather than
	 * a running total, so a listener that wants progress must add the counts up. For a 20,000-byte
	 * file the calls would usually be 8192, 8192 and 3616.
	 */
	public static boolean copyFile(InputStream inputStream, File fileOut,
			CopyDataListener copyDataListener) throws IOException {
		initFilePath(fileOut);
		final int len = 8 * 1024;
		byte[] buffer = new byte[len];
		FileOutputStream fos = new FileOutputStream(fileOut);
		int readCount = 0;
		while (true) {
			readCount = inputStream.read(buffer);
			if (readCount == -1) {
				break;
			}
			fos.write(buffer, 0, readCount);
			if (copyDataListener != null) {
				copyDataListener.onDataCopy(readCount);
			}
		}
		fos.flush();
		fos.close();
		inputStream.close();
		return fileOut.exists();
	}

	/**
	 * Recreates the tree under outPath: a file keeps its name, and a folder becomes a subfolder
	 * named after it, so copying folder a to /out gives /out/a/...
	 */
	public static void copyFiles(File fileIn, String outPath) {
		if (fileIn.isFile()) {
			copyFile(fileIn, new File(outPath, fileIn.getName()));
		} else {
			File[] fsFiles = fileIn.listFiles();
			for (int i = 0; i < fsFiles.length; i++) {
				copyFiles(fsFiles[i], outPath + "/" + fileIn.getName());
			}
		}
	}

	/**
	 * Recurses through folders and deletes only regular files; the folders themselves stay. A null
	 * argument or a folder whose listing is null is ignored.
	 */
	public static void delFiles(File fileIn) {
		if (fileIn == null) {
			return;
		}
		if (fileIn.isFile()) {
			fileIn.delete();
		} else {
			File[] files = fileIn.listFiles();
			if (files == null) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				delFiles(files[i]);
			}
		}
	}

	/**
	 * Parent folders are created first because renameTo needs the target folder to exist; the
	 * result is renameTo's own success flag.
	 */
	public static boolean moveFile(File fileIn, File fileOut) {
		initFilePath(fileOut);
		return fileIn.renameTo(fileOut);
	}

	public static void unzipFiles(File fileInput, String fileParent)
			throws FileNotFoundException, IOException {
		unzipFiles(getInputFromFile(fileInput), fileParent);
	}

	public static void unzipFiles(Context mContext, int resID, String fileParent)
			throws FileNotFoundException, IOException {
		unzipFiles(getInputFromRes(mContext, resID), fileParent);
	}

	public static boolean unzipFile(Context mContext, int resID, File fileOut)
			throws Exception {
		return unzipFile(getInputFromRes(mContext, resID), fileOut);
	}

	/**
	 * Extracts every entry under fileParent, creating folders as needed. A file that already
	 * exists is left untouched and its entry data is skipped by the next getNextEntry, so running
	 * the extraction again does not overwrite earlier output.
	 */
	public static void unzipFiles(InputStream inputStream, String fileParent)
			throws FileNotFoundException, IOException {
		File pathFile = new File(fileParent);
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		ZipEntry zipEntry = null;

		final int len = 80 * 1024;
		byte[] buffer = new byte[len];
		ZipInputStream zipInputStream = new ZipInputStream(
				new BufferedInputStream(inputStream));
		int readCount = 0;
		while (true) {
			zipEntry = zipInputStream.getNextEntry();
			if (zipEntry == null) {
				break;
			}
			// Adding File.separator to the root keeps a sibling such as /data/appX from passing as
			// a child of /data/app; an entry that resolves to the root itself is skipped too.
			File fout = new File(fileParent + "/" + zipEntry.getName());
			// skip entries that would land outside the target folder
			if (!fout.getCanonicalPath().startsWith(
					pathFile.getCanonicalPath() + File.separator)) {
				continue;
			}
			if (zipEntry.isDirectory()) {
				fout.mkdirs();
				continue;
			}
			fout.getParentFile().mkdirs();
			if (!fout.exists()) {
				FileOutputStream fos = new FileOutputStream(fout);
				while (true) {
					readCount = zipInputStream.read(buffer);
					if (readCount == -1) {
						break;
					}
					fos.write(buffer, 0, readCount);
				}
				fos.flush();
				fos.close();
			}
		}
		zipInputStream.close();
	}

	/**
	 * Writes only the first entry of the archive to fileOut, whatever that entry is named. An
	 * existing target is deleted first; otherwise its parent folder is created, and false is
	 * returned if that creation fails.
	 */
	public static boolean unzipFile(InputStream inputStream, File fileOut)
			throws Exception {
		boolean result = false;
		File fpar = new File(fileOut.getParent());
		if (fileOut.exists()) {
			fileOut.delete();
		} else {
			if (!fpar.exists()) {
				if (!fpar.mkdirs()) {
					return result;
				}
			}
		}
		final int len = 80 * 1024;
		byte[] buffer = new byte[len];
		ZipInputStream zipInputStream = new ZipInputStream(
				new BufferedInputStream(inputStream));
		int readCount = 0;
		zipInputStream.getNextEntry();
		FileOutputStream fos = new FileOutputStream(fileOut);
		while (true) {
			readCount = zipInputStream.read(buffer);
			if (readCount == -1) {
				break;
			}
			fos.write(buffer, 0, readCount);
		}
		fos.flush();
		fos.close();
		zipInputStream.close();
		result = fileOut.exists();
		return result;
	}

	/**
	 * Returns only the first entry's content as text; ByteArrayOutputStream.toString decodes it
	 * with the platform default charset.
	 */
	public static String unzipString(InputStream inputStream)
			throws Exception {

		final int len = 8 * 1024;
		byte[] buffer = new byte[len];
		ZipInputStream zipInputStream = new ZipInputStream(
				new BufferedInputStream(inputStream));
		int readCount = 0;
		zipInputStream.getNextEntry();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (true) {
			readCount = zipInputStream.read(buffer);
			if (readCount == -1) {
				break;
			}
			out.write(buffer, 0, readCount);
		}
		zipInputStream.close();
		return out.toString();
	}

	public static FileInputStream getInputFromFile(String path)
			throws FileNotFoundException {
		return getInputFromFile(new File(path));
	}

	/**
	 * Returns null instead of throwing when the file is missing, so callers only fail later, when
	 * they use the stream.
	 */
	public static FileInputStream getInputFromFile(File path)
			throws FileNotFoundException {
		return path.exists() ? new FileInputStream(path) : null;
	}

	public static InputStream getInputFromRes(Context mContext, int resID) {
		return mContext.getResources().openRawResource(resID);
	}

	public static boolean copyFileFromRes(Context mContext, int resID,
			File outPath) {
		boolean bool = false;
		try {
			bool = copyFile(getInputFromRes(mContext, resID), outPath);
		} catch (IOException e) {
			bool = false;
		}
		return bool;
	}

	/**
	 * Creates every missing parent folder of file so that a FileOutputStream on it can be opened.
	 */
	private static void initFilePath(File file) {
		File fileParent = new File(file.getParent());
		if (!fileParent.exists()) {
			fileParent.mkdirs();
		}
	}

	public static File createFolder(String path) {
		File file = new File(path);
		file.mkdirs();
		return file;
	}

	public static boolean checkFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * A missing file counts as 0, and a folder is the sum of all the files beneath it; folder
	 * entries themselves add nothing.
	 */
	public static long getFileSize(File file) {
		// 获取通过形参传入的文件的大小
		long count = 0;
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			// 如果是文件，则直接取文件大小
			count += file.length();
		} else {
			// 否则进入else，进行递归运算
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				count += getFileSize(files[i]);
			}
		}
		return count;

	}

}
