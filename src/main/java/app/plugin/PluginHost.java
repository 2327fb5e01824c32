package app.plugin;

import android.content.Context;

import com.evernote.Evernote;

/**
 * Stand-in for the reader-plugin SDK's host paths. The reader's own data goes under the app's
 * external data folder ("iReader"); web plugins under the app's private "plugins" folder; a
 * plugin's files, its downloaded update (".diff") and its description ("plugin.meta") in the
 * plugin's folder (PluginUtils.getPluginDir).
 */
public final class PluginHost {

    public static Context appContext = Evernote.getAppContext();

    private PluginHost() {
    }

    public static String getIReaderRootDir() {
        return StoragePath.getExternalDataDir() + "iReader";
    }

    public static String getPluginBaseDir() {
        return appContext.getDir("plugins", Context.MODE_PRIVATE).getAbsolutePath() + "/";
    }

    /** The plugin's package, or with diff its downloaded update. */
    public static String getPluginFilePath(String name, boolean diff) {
        return PluginUtils.getPluginDir(name) + name + (diff ? ".diff" : ".apk");
    }

    public static String getDiffFilePath(String name) {
        return getPluginFilePath(name, true);
    }

    /** Where an update is unpacked: the plugin's own folder. */
    public static String getDiffDirPath(String name) {
        return PluginUtils.getPluginDir(name);
    }

    public static String getPluginMetaPath(String pluginDir) {
        return pluginDir + "plugin.meta";
    }
}
