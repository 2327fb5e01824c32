/*
 * Computes once and caches the app's external data directory, always ending with a separator. It
 * asks the app context's getExternalFilesDir(""). If that throws, it builds <external
 * storage>/Android/data/<package>/ from the older Environment API, and caches the mount state and
 * storage root in static fields. While PluginHost.appContext is null and nothing is cached, it
 * returns null.
 */
package app.plugin;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class StoragePath {

	private static String externalDataDir;
	private static String externalStoragePath;
	/**
	 * -1 means not yet checked, 1 mounted, 0 not mounted.
	 */
	private static int storageState = -1;

	public static String getExternalDataDir() {
		if (TextUtils.isEmpty(externalDataDir) && PluginHost.appContext != null) {
			try {
				externalDataDir = PluginHost.appContext.getExternalFilesDir("")
						.getAbsolutePath() + File.separator;
			} catch (Exception e) {
				// 使用 Android 一个老的接口：getExternalStorageDirectory()
				StringBuilder sb = new StringBuilder();
				String externalStoragePath = "";
				boolean isOk = false;
				if (!TextUtils.isEmpty(StoragePath.externalStoragePath)) {
					externalStoragePath = StoragePath.externalStoragePath;
				} else {
					isOk = storageState > 0;
					if (storageState == -1) {
						isOk = Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED) ? true : false;
						storageState = isOk ? 1 : 0;
					}
					if (isOk) {
						externalStoragePath = Environment
								.getExternalStorageDirectory().toString();
						StoragePath.externalStoragePath = externalStoragePath;
					}
				}

				// If storage is not mounted, externalStoragePath stays "", so the result becomes
				// "/Android/data/<package>/".
				sb.append(externalStoragePath + "/");
				sb.append("Android/data/").append(
						PluginHost.appContext.getPackageName())
						.append(File.separator);
				externalDataDir = sb.toString();
			}
		}
		return externalDataDir;
	}
}
