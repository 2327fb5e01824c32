/*
 * Static helpers for the plugin system: they resolve where a plugin's directory and installed file
 * live, read the CPU type from /proc/cpuinfo and map it to a native library folder, and find or
 * kill the dedicated plugin process through ActivityManager. installPlugin hands an archive to
 * ZipUnpacker. readPathInfo and loadPluginInfo read a plugin's "pathinfo" text and its encrypted
 * JSON descriptor. The descriptor is decrypted and parsed into a PluginMeta. Web plugins, whose
 * names start with "pluginweb", are placed under a different root than other plugins, and several
 * path helpers branch on that.
 */
package app.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import app.plugin.access.env.PluginConstants;
import app.plugin.config.PluginConfig;
import app.util.LocaleUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PluginUtils {

	/**
	 * The result always ends with "/": web plugins go under the plugin base dir, e.g. "pluginwebA"
	 * gives base + "pluginwebA/", and others go under <root>/plugins/<name>/.
	 */
	public static String getPluginDir(String fileName) {
		if(isWebPlugin(fileName)){
			return PluginHost.getPluginBaseDir() + fileName + "/";
		}else{
			return PluginHost.getIReaderRootDir() + File.separator + "plugins" + File.separator + fileName  + "/";
		}
	}

	/**
	 * 返回 CPU 类型：1 ARM，2 x86，3 MIPS
	 */
	public static int getCpuType() {
		String line = "";
		String key = "";
		String value = "";
		// Stays 1 (ARM) when no line matches or /proc/cpuinfo cannot be read.
		int cpuType = 1;

		try {
			InputStream is = new FileInputStream("/proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(ir);
			try {
				while ((line = br.readLine()) != null) {
					// Lines without exactly one colon are skipped, e.g. "model name : Intel(R)
					// Atom" splits into key "model name" and value "Intel(R) Atom", giving 2.
					String[] strs = line.split(":");
					if (strs.length != 2) {
						continue;
					}

					key = strs[0].trim();
					value = strs[1].trim();

					// The first matching line wins and stops the scan; the ARM key test is
					// case-sensitive while the other two ignore case.
					if (key.compareTo("Processor") == 0
							&& value.contains("ARM")) {
						cpuType = 1;
						break;
					} else if (key.compareToIgnoreCase("model name") == 0
							&& value.contains("Intel")) {
						cpuType = 2;
						break;
					} else if (key.compareToIgnoreCase("Processor") == 0
							&& value.contains("MIPS")) {
						cpuType = 3;
						break;
					}
				}
			} finally {
				br.close();
				ir.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cpuType;
	}

	/**
	 * Mirrors PluginConfig.pluginVersion.
	 */
	public static final int pluginThemeId = PluginConfig.pluginVersion;

	public static String getPluginInstallPath(String fileName){
        // A web plugin's file sits in its own folder under its own name, e.g. "pluginwebA" gives
        // base + "pluginwebA/pluginwebA"; other plugins are located by
        // PluginHost.getPluginFilePath with false.
        if(isWebPlugin(fileName)){
            return getPluginDir(fileName) + fileName;
        }else{
            return PluginHost.getPluginFilePath(fileName, false);
        }
    }

	public static boolean isInPluginProcess(Context context) {
		// Finds this process's name by matching its pid in the running process list, then compares
		// it with the fixed plugin process name.
		String processName = null;
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo process : manager
				.getRunningAppProcesses()) {
			if (process.pid == pid) {
				processName = process.processName;
				break;
			}
		}
		if (processName.equals("com.example.plugin.process")) {
			return true;
		} else {
			return false;
		}
	}

	public static void killPluginProcess(Context c) {
		// Stays -1 when no running process has the plugin process name, and then nothing is
		// killed; only the first match is killed.
		int pid = -1;
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo ri : list) {
			if (TextUtils.equals("com.example.plugin.process", ri.processName)) {
				pid = ri.pid;
				break;
			}
		}
		if (pid != -1) {
			android.os.Process.killProcess(pid);
		}
	}

	public static String getPluginBaseName(){
		return PluginConstants.pluginBaseName;
	}

	public static boolean isWebPlugin(String name){
        // Null and empty names give false.
        return !TextUtils.isEmpty(name) && name.startsWith("pluginweb");
    }

	public static boolean installPlugin(String name, String path) {
		// Passes path, then PluginHost's diff file path and diff dir path for name, with overwrite
		// enabled, and returns the unzip result.
		ZipUnpacker unzipTool = new ZipUnpacker();
		/* 解压并安装 */
		boolean isSuccess = unzipTool.unzipFile(path, PluginHost.getDiffFilePath(name), PluginHost.getDiffDirPath(name), true);
		return isSuccess;
	}

	public static String readPathInfo(String fileName) {

		// Reads <plugin dir>/pathinfo whole as UTF-8 text, or returns null if that file is not
		// valid.
		String pathInfoPath = PluginUtils.getPluginDir(fileName)
				+ "pathinfo";

		String ret = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		File file = new File(pathInfoPath);
		if (!FileUtils.isValidFile(pathInfoPath)) {
			FileUtils.closeQuietly(bis);
			FileUtils.closeQuietly(baos);
			return ret;
		}

		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count = 0;
			while ((count = bis.read(buffer, 0, 4096)) > -1){
				baos.write(buffer, 0, count);
			}
			// ret is set only after the whole file has been read, so a failure while reading
			// leaves it null.
			ret = new String(baos.toByteArray(), "UTF-8");
			baos.close();

		} catch (Exception e) {
			// 读取失败时返回已读到的内容
		} finally {
			FileUtils.closeQuietly(bis);
			FileUtils.closeQuietly(baos);
		}
		return ret;
	}

	/**
	 * 读取并解密插件描述文件，解析为 PluginMeta；失败时返回 null
	 */
	public static PluginMeta loadPluginInfo(String pluginDir) {
		String plugInfoPath = PluginHost.getPluginMetaPath(pluginDir);
		boolean isSuccess = false;
		String pluginInfo = null;
		File file = new File(plugInfoPath);
		if(file.exists()){
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] data = new byte[512];
				int length = 0;
				int total = 0;
				// Reading stops when read returns 0 or -1.
				while ((length = inputStream.read(data, 0, 512)) > 0) {
					output.write(data, 0, length);
					total += length;
				}

				// An empty file leaves pluginInfo null, so the method returns null.
				if (total > 0) {
					String encryptedData = new String(output.toByteArray(), "UTF-8");
					// The file text is decrypted by LocaleUtils.decrypt with the fixed key string
					// given here.
					pluginInfo = LocaleUtils.decrypt(encryptedData, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNf/Rpgdfom9qA+gxTKiYyKNw6BXjUAtIs9K6sFInwUw7lz+CHpFpRIfaJk4UbhpvkrGPAdqVxw9F2IFARMhbMQAgRf4Qt0h0QuozFzSEIuT2NZ7XtAVnJSKBk+VAUnHSgdZ1RGp7x3YdhW8PF2els9vn+uJ7iFlMlpfzT7r1TXQIDAQAB");
					inputStream.close();
					output.close();
				} else {
					inputStream.close();
					output.close();
					pluginInfo = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				pluginInfo = null;
			} finally {
				FileUtils.closeQuietly(inputStream);
			}
		}

		PluginMeta info = null;
		// Null or empty decrypted text returns null without any JSON parsing.
		if (!TextUtils.isEmpty(pluginInfo)) {
			info = new PluginMeta();
			try {
				JSONObject object = new JSONObject(pluginInfo);
				// Missing string fields become "" and a missing version becomes 0; "cfgName" fills
				// md5, "mainClass" fills url and "otherInfo" fills path.
				info.name = object.optString("name", "");
				info.md5 = object.optString("cfgName", "");
				object.optInt("minVersion");
				object.optInt("maxVersion");
				info.version = object.optInt("version");
				info.url = object.optString("mainClass", "");
				info.path = object.optString("otherInfo", "");

				JSONArray array = object.optJSONArray("fileList");
				if (array != null) {
					int fileSize = array.length();
					for (int i = 0; i < fileSize; i++) {
						PluginMeta.FileInfo fileInfo = new PluginMeta.FileInfo();
						// getJSONObject throws for a non-object entry, and the catch below then
						// makes the whole result null.
						if (array.getJSONObject(i) != null) {
							fileInfo.path = array.getJSONObject(i).optString("fileName", "");
							fileInfo.md5 = array.getJSONObject(i).optString("fileMD5", "");
							info.files.add(fileInfo);
						}
					}
				}

				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Any parse failure returns null, never a partly filled PluginMeta.
			if (isSuccess) {
				return info;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static String getLibDirForAbi(int cpuType) {
		// Maps getCpuType codes to library folders, e.g. 2 gives "lib/x86/"; unknown codes fall
		// back to armeabi.
		switch (cpuType) {
			case 1:
				return "lib/armeabi/";
			case 2:
				return "lib/x86/";
			case 3:
				return "lib/mips/";
			default:
				return "lib/armeabi/";
		}
	}

}
