package app.platform.service.plugin;

import app.plugin.PluginBase;
import app.plugin.PluginMeta;
import app.plugin.PluginUtils;

/**
 * Stand-in for the reader-plugin SDK's plugin registry: a plugin is there when its folder holds a
 * description that reads.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /** The installed plugin of that name, or null when none is installed. */
    public static PluginBase getPlugin(String name) {
        String dir = PluginUtils.getPluginDir(name);
        PluginMeta meta = PluginUtils.loadPluginInfo(dir);
        return meta == null ? null : new PluginBase(dir, meta);
    }
}
