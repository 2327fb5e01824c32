/*
 * Talks to the app's plugin service through Messenger IPC. bindService starts the bind, and
 * PluginServiceConnection then stores the service Messenger in service, sets bound and calls
 * registerClient, after which sendToService can reach the service. Replies come back through
 * replyMessenger into IpcHandler, which dispatches on the message code. Depending on the code, it
 * logs, kills the plugin process or calls resultListener. recycle unbinds and clears the shared
 * fields, after which sendToService returns early because service is null.
 */
package app.plugin.ipc;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import app.plugin.launch.PluginLauncher;
import app.plugin.store.PluginLog;
import app.plugin.PluginUtils;

import java.lang.ref.WeakReference;

public class PluginIpcManager
{
    /**
     * Package-private so PluginServiceConnection can set it when the service connects and clear it
     * on disconnect; it is null until then.
     */
    Messenger service = null;
    
    /**
     * True only between onServiceConnected and onServiceDisconnected; sendToService requires it
     * together with a non-null service.
     */
    boolean bound;

    /**
     * Receives results from handleError and handleBindSuccess; each callback is skipped while this
     * is null.
     */
    private PluginLauncher.ResultListener resultListener;

    /**
     * Set by bindService and called by PluginServiceConnection with the connect or disconnect
     * result.
     */
    PluginLauncher.BindCallback bindCallback;

    private Context context;

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates this object, and replies are handled on that thread.
     */
    private Handler handler = new IpcHandler(this);

    private ServiceConnection connection = new PluginServiceConnection(this);

    /**
     * Placed in replyTo of outgoing messages so the service can answer into handler.
     */
    private Messenger replyMessenger = new Messenger(handler);

    // 发送消息到服务
    public void sendToService()
    {
        // Sends code 305 with an empty Bundle; an incoming message with code 305 is handled in
        // IpcHandler by killing the plugin process.
        Message message = Message.obtain();
        message.what = 305;
        Bundle bundle = new Bundle();
        message.setData(bundle);
        // Without a connected Messenger the message is only logged and dropped, so calling this
        // before onServiceConnected has no effect.
        boolean canSend = this.service != null && this.bound;
        if (!canSend)
        {
            PluginLog.log("plugin2", "bind2 ipcmanager sendMsg2Service, service not bind, so return");
            return;
        }

        message.replyTo = this.replyMessenger;
        try
        {
            PluginLog.log("iReaderPro-plugin", "sendMsg2Service what: " + message.what);
            this.service.send(message);
            PluginLog.log("iReaderPro-plugin", "sendMsg2Service send done------");
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
            PluginLog.log("iReaderPro-plugin", "sendMsg2Service send error");
        }
    }

    // 处理错误信息，回调结果监听器
    static void handleError(PluginIpcManager manager, Message message)
    {
        Bundle bundle = message.getData();
        if (bundle != null)
        {
            String errMsg = bundle.getString("msg");
            int what = message.arg1;
            if (what == 304 || what == 302)
            {
                if (manager.resultListener != null)
                {
                    manager.resultListener.onError(message.arg2, errMsg);
                }
            }
        }
    }

    // 处理绑定成功结果
    static void handleBindSuccess(PluginIpcManager manager, Message message)
    {
        Bundle bundle = message.getData();
        if (bundle != null)
        {
            String id = bundle.getString("uid");
            String zyId = bundle.getString("zyId");
            PluginLog.log("iReaderPro-plugin", "handleBindPlugLocalAccountSuccess "
                    + "uid: " + id + " ireaderId: " + zyId);
            if (manager.resultListener != null)
            {
                manager.resultListener.onAccountBound(id, zyId);
            }
        }
    }

    /**
     * Keeps context for recycle and for the process kill, and keeps bindCallback for the
     * connection events. BIND_AUTO_CREATE creates the service if needed. The result arrives
     * asynchronously in PluginServiceConnection, and an exception from bindService is only logged,
     * so in that case bindCallback is not reached through this call.
     */
    public void bindService(Context context, PluginLauncher.BindCallback bindCallback)
    {
        this.context = context;
        this.bindCallback = bindCallback;
        Intent intent = new Intent();
        // Targets a service class by name inside the caller's own package.
        intent.setClassName(context.getPackageName(), "com.torbedor.iReader.out.PluginService");
        try
        {
            context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("iReaderPro-plugin", "service2 bindService error");
        }
        PluginLog.log("iReaderPro-plugin", "service2 start bindService");
    }

    /**
     * Sends code 300 with replyTo set so the service knows where to reply. It uses service
     * directly, so it must run after service is assigned, as onServiceConnected does.
     */
    public void registerClient()
    {
        Message message = Message.obtain(null, 300, 0, 0);
        message.replyTo = this.replyMessenger;
        try
        {
            this.service.send(message);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pending handler messages are removed before unbinding so no queued reply reaches a
     * half-cleared manager. unbindService throws IllegalArgumentException for a connection that is
     * not registered, and catching it lets recycle run twice or before any bind.
     */
    public void recycle()
    {
        if (this.handler != null)
        {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (this.context != null)
        {
            try
            {
                this.context.unbindService(this.connection);
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
        // After these fields are cleared, sendToService returns early because service is null.
        this.handler = null;
        this.service = null;
        this.replyMessenger = null;
        this.resultListener = null;
        this.bindCallback = null;
        PluginLog.log("iReaderPro-plugin", "IPCManager recycle");
    }

    /**
     * Static, holding the manager only through a WeakReference so queued messages do not keep it
     * alive; every case except 300 checks that the manager is still referenced before using it.
     */
    private static class IpcHandler extends Handler
    {
        private WeakReference<PluginIpcManager> managerRef = null;

        public IpcHandler(PluginIpcManager ipcManager)
        {
            this.managerRef = new WeakReference<>(ipcManager);
        }

        // 判断PluginIpcManager是否存活
        private boolean isManagerAlive()
        {
            return this.managerRef.get() != null;
        }

        @Override
        public void handleMessage(Message message)
        {
            switch (message.what)
            {
                case 300:
                    PluginLog.log("plugin2", "connect and communicate success");
                    break;
                case 305:
                    if (isManagerAlive())
                    {
                        PluginUtils.killPluginProcess(this.managerRef.get().context);
                    }
                    break;
                case 302:
                    if (isManagerAlive())
                    {
                        handleBindSuccess(this.managerRef.get(), message);
                    }
                    break;
                case 301:
                    if (isManagerAlive())
                    {
                        handleError(this.managerRef.get(), message);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
