/*
 * Receives binder connection events for one PluginIpcManager and writes that manager's service and
 * bound fields directly. On connect it wraps the binder in a Messenger, registers the client, then
 * reports true to bindCallback. On disconnect it clears the fields, reports false and recycles the
 * manager.
 */
package app.plugin.ipc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import app.plugin.store.PluginLog;

class PluginServiceConnection implements ServiceConnection
{
    final PluginIpcManager manager;

    PluginServiceConnection(PluginIpcManager ipcManager)
    {
        this.manager = ipcManager;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder ibinder)
    {
        PluginLog.log("iReaderPro-plugin", "IPCManager onServiceConnect");
        // Must be assigned before registerClient, which sends through it.
        this.manager.service = new Messenger(ibinder);
        this.manager.bound = true;
        this.manager.registerClient();
        if (this.manager.bindCallback != null)
        {
            this.manager.bindCallback.onBindResult(this.manager, true);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        PluginLog.log("iReaderPro-plugin", "IPCManager onServiceDisConnect");
        this.manager.service = null;
        this.manager.bound = false;
        if (this.manager.bindCallback != null)
        {
            this.manager.bindCallback.onBindResult(this.manager, false);
        }
        this.manager.recycle();
    }
}
