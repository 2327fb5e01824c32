/*
 * A Runnable that, when run, creates a new PluginIpcManager and binds it to the plugin service
 * with a BindResultHandler.
 */
package app.plugin.launch;

import android.content.Context;

import app.plugin.ipc.PluginIpcManager;

final class PluginInstallTask implements Runnable
{
    final Context context;

    PluginInstallTask(Context c)
    {
        this.context = c;
    }

    @Override
    public void run()
    {
        (new PluginIpcManager()).bindService(this.context, new BindResultHandler(this));
    }
}
