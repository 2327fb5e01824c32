/*
 * Extracts zip archives, first resolving each entry's target canonically and rejecting any that
 * falls outside the destination folder. extractZipWithPrefix writes only entries whose names start
 * with a prefix. unzipFile writes every entry, renames .apk entries to <pluginName>.jar, and
 * records each written file's absolute path in extractedFiles, which it clears first. Both return
 * false on any failure.
 */
package app.plugin;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.plugin.store.PluginLog;

public final class ZipUnpacker {

	ArrayList<String> extractedFiles = new ArrayList<String>();

	private static String getSafeEntryPath(String path, String baseFolder) throws IOException {
		// The canonical target must start with the canonical base plus a separator, e.g. base "/d"
		// and entry "../x" give "/x", which throws; the base itself is also rejected.
		String resultPath = new File(path).getCanonicalPath();
		String canonicalFlder = new File(baseFolder).getCanonicalPath();
		if (!resultPath.startsWith(canonicalFlder + File.separator)) {
			throw new IllegalStateException("File is outside extraction target directory.");
		}
		return resultPath;
	}

	public static boolean extractZipWithPrefix(String zipPath, String dstPath, String prefix) {
		InputStream inputStream = null;
		ZipInputStream isZip = null;
		byte[] buffer = new byte[8192];
		int size = 0;
		boolean isUnzipOk = false;

		try {
			File zipFile = new File(zipPath);
			inputStream = new FileInputStream(zipFile);
			isZip = new ZipInputStream(inputStream);

			lable: while (true) {
				ZipEntry entry = isZip.getNextEntry();
				if (entry == null) {
					break lable;
				}
				// dstPath is joined directly with the entry name, so it must already end with a
				// separator.
				String decompressFilePath = dstPath + entry.getName(); // 目的文件绝对路径
				// The check runs before the prefix filter, so one escaping entry fails the whole
				// extraction even if it would have been skipped.
				decompressFilePath = getSafeEntryPath(decompressFilePath, dstPath);
				if (entry.getName().startsWith(prefix)) {
					// When dstPath is a directory, parent folders are created and directory
					// entries only create folders; otherwise each matching file is written to
					// dstPath itself.
					File curFile = new File(dstPath);
					if (curFile.isDirectory()) {
						File dstFile = new File(decompressFilePath);
						if (entry.isDirectory()) { // 此时curFile就是个目录
							curFile = dstFile;
						} else {
							curFile = dstFile.getParentFile();
						}

						if (!curFile.exists()) {
							curFile.mkdirs();
						}
						if (entry.isDirectory()) {
							continue;
						}
						curFile = new File(decompressFilePath);
					}
					FileOutputStream outputStream = new FileOutputStream(curFile);
					while ((size = isZip.read(buffer, 0, buffer.length)) != -1) {
						outputStream.write(buffer, 0, size);
					}
					outputStream.close();
				}
			}

			// Reached only when every entry was handled without an exception.
			isUnzipOk = true;
		} catch (Exception e) {
			e.printStackTrace();
			isUnzipOk = false;
		} finally {
			try {
				inputStream.close();
				isZip.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isUnzipOk;
	}

	/**
	 * 解压zip文件
	 * @param pluginName
	 * 	 替换zip文件中后缀为.apk 的插件名
	 * @param zipPath
	 * 	 zip文件绝对路径
	 */
	public boolean unzipFile(String pluginName, String zipPath, String dstPath, boolean isCover) {
		InputStream inputStream = null;
		ZipInputStream isZip = null;
		byte[] buffer = new byte[8192];
		int size = 0;
		boolean isUnzipOk = false;
		boolean hasZipEntry = false;
		// Each call starts a fresh list, so extractedFiles reflects only the latest call.
		extractedFiles.clear();
		try {
			File zipFile = new File(zipPath);
			inputStream = new FileInputStream(zipFile);
			isZip = new ZipInputStream(inputStream);
			// A destination without a trailing separator gets one, e.g. "/data/p" becomes
			// "/data/p/".
			if (TextUtils.isEmpty(dstPath) || !dstPath.endsWith(File.separator)) {
				dstPath += File.separator;
			}

			ZipEntry entry = null;
			isUnzipOk = true;
			lable: while ((entry = isZip.getNextEntry()) != null) {
				String zname = entry.getName();
				// Every .apk entry, in any folder, becomes <pluginName>.jar at the top of dstPath,
				// e.g. "sub/a.apk" with "reader" gives dstPath + "reader.jar".
				if (zname.endsWith(".apk")) {
					zname = pluginName + ".jar";
				}
				String decompressFilePath = dstPath + zname; // 目的文件绝对路径
				try {
					// getSafeEntryPath throws IllegalStateException, which the outer catch
					// handles, so it also ends extraction with false.
					decompressFilePath = getSafeEntryPath(decompressFilePath, dstPath);

					File curFile = new File(decompressFilePath);
					if (entry.isDirectory()) {
						if (!curFile.exists()) {
							if (!curFile.mkdirs()) {
								PluginLog.log("LOG", "unzipFile mkDirs Fail");
							}
						}
						hasZipEntry = true;
					} else { // 处理文件
						boolean isExist = curFile.exists();
                        // Without isCover an existing file is still overwritten by the
                        // FileOutputStream below.
                        if ((isCover) && (isExist)) {
                            curFile.delete();
                            curFile.createNewFile();
                        }

						if (!isExist) {
							curFile.getParentFile().mkdirs();
							curFile.createNewFile();
						}
						FileOutputStream outputStream = new FileOutputStream(curFile);
						while ((size = isZip.read(buffer, 0, buffer.length)) != -1) {
							outputStream.write(buffer, 0, size);
						}
						outputStream.close();
						hasZipEntry = true;
						extractedFiles.add(curFile.getAbsolutePath());
					}
				} catch (IOException ex) {
					// An IOException stops the loop and marks failure; files already written are
					// kept.
					ex.printStackTrace();
					isUnzipOk = false;
					break lable;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isUnzipOk = false;
		} finally {
			try {
				if (isZip != null) {
					isZip.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				isUnzipOk = false;
			}
		}

		// An archive with no entries returns false even though nothing failed.
		if (isUnzipOk && !hasZipEntry) {
			isUnzipOk = false;
		}

		return isUnzipOk;
	}

}
