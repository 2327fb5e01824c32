package app.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the reader-plugin SDK's plugin description, as PluginUtils.loadPluginInfo reads it
 * from the plugin's meta file: its name, version and main entry, and the files it is made of with
 * their MD5s.
 */
public class PluginMeta {
    public String name;
    public String md5;
    public int version;
    public String url;
    public String path;
    public List<FileInfo> files = new ArrayList<>();

    public static class FileInfo {
        public String path;
        public String md5;
    }
}
