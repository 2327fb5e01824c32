package app.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Stand-in for the reader-plugin SDK's installed plugin: its folder and description.
 */
public class PluginBase {

    private final String dir;
    private final PluginMeta meta;

    public PluginBase(String dir, PluginMeta meta) {
        this.dir = dir;
        this.meta = meta;
    }

    /**
     * True when the plugin is at least minVersion and every file its description lists is there,
     * and, with checkMd5, has the listed MD5.
     */
    public boolean verifyFiles(double minVersion, boolean checkMd5) {
        if (meta.version < minVersion) {
            return false;
        }
        for (PluginMeta.FileInfo info : meta.files) {
            File file = new File(dir, info.path);
            if (!file.isFile()) {
                return false;
            }
            if (checkMd5 && !info.md5.equalsIgnoreCase(md5(file))) {
                return false;
            }
        }
        return true;
    }

    private static String md5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        } finally {
            FileUtils.closeQuietly(in);
        }
    }
}
