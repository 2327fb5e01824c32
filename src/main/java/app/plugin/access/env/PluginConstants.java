package app.plugin.access.env;

/**
 * Stand-in for the reader-plugin SDK's constants: the base name of the reader plugin, and the
 * host's package name, which the launcher records when it installs the plugin.
 */
public final class PluginConstants {

    public static final String pluginBaseName = "plugin_ireader";

    public static String packageName;

    private PluginConstants() {
    }
}
