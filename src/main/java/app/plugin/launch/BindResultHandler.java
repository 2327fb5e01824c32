/*
 * Sends the first message to the plugin service after a successful bind; a false result or a null
 * manager is ignored.
 */
package app.plugin.launch;

import app.plugin.ipc.PluginIpcManager;

class BindResultHandler implements PluginLauncher.BindCallback
{
    BindResultHandler(PluginInstallTask installTask)
    {
    }

    @Override
    public void onBindResult(PluginIpcManager manager, boolean parma)
    {
        if (parma && manager != null)
        {
            manager.sendToService();
        }
    }
}
