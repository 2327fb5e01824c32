/*
 * Holds compile-time plugin switches and a version number; pluginEnabled and installEnabled copy
 * enabled, and pluginVersion copies versionCode.
 */
package app.plugin.config;

public final class PluginConfig
{
    // 插件接入开关，为false时不启动插件加速；后两个开关沿用它的值
    public static final Boolean enabled = true;

    public static final Boolean pluginEnabled = enabled;

    public static final Boolean installEnabled = pluginEnabled;

    public static final Integer versionCode = 10910;

    public static final Integer pluginVersion = versionCode;
}
