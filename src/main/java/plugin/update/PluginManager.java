package plugin.update;

import android.content.Context;

import app.plugin.launch.PluginLauncher;

/**
 * Stand-in for the reader-plugin SDK's installer. The plugin and its download service are out of
 * reach, so it downloads nothing: a plugin already installed is reported up to date and ready;
 * otherwise the install fails and both callbacks hear so.
 */
public class PluginManager {

    public static final int ERROR_PLUGIN_UNAVAILABLE = -1;

    private static final String MESSAGE_PLUGIN_UNAVAILABLE = "reader plugin not available";

    public void start2(Context context, int type) {
        PluginLauncher.InstallListener listener = PluginLauncher.installListener;
        PluginLauncher.InstallProgressCallback progress = PluginLauncher.installProgressCallback;
        PluginLauncher.busy = true;
        try {
            if (progress != null) {
                progress.onStart();
            }
            if (PluginLauncher.isPluginInstalled()) {
                if (progress != null) {
                    progress.onResumed();
                }
                if (listener != null) {
                    listener.onInstalled(true);
                }
            } else {
                if (progress != null) {
                    progress.onError(ERROR_PLUGIN_UNAVAILABLE, MESSAGE_PLUGIN_UNAVAILABLE);
                }
                if (listener != null) {
                    listener.onError(ERROR_PLUGIN_UNAVAILABLE, MESSAGE_PLUGIN_UNAVAILABLE);
                    listener.onInstalled(false);
                }
            }
        } finally {
            PluginLauncher.busy = false;
        }
    }
}
