/*
 * Static entry points for checking, installing and starting the plugin, with flags and callbacks
 * shared by all callers. installPluginPre starts an install when the plugin files do not verify.
 * On SDK levels above 28 it chains a PluginInstallTask behind the install, so the service is bound
 * once installation succeeds. startAccelerateService starts the service only when the config
 * switch is on and the plugin is installed. The nested interfaces are the callbacks for install
 * results, download progress, binding and service results.
 */
package app.plugin.launch;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.common.base.util.log.InfoProvider;
import app.platform.service.plugin.LocaleUtils;
import app.plugin.config.PluginConfig;
import app.plugin.access.env.PluginConstants;
import plugin.update.PluginManager;
import app.plugin.ipc.PluginIpcManager;
import app.plugin.store.PluginLog;
import app.plugin.PluginBase;

import java.lang.ref.SoftReference;

public class PluginLauncher
{
    public static boolean initialized = false;

    // 是否正在处理中
    public static boolean busy = false;

    // 是否正在安装
    public static boolean installing = false;

    /**
     * Overwritten by every install call, even one rejected as busy, so it holds the most recent
     * caller's listener.
     */
    public static InstallListener installListener;

    /**
     * Assigned the same way as installListener; installPluginPre passes null here.
     */
    public static InstallProgressCallback installProgressCallback;

    // 启动加速Service
    public static void startAccelerateService(Context context)
    {
        // The config switch is checked before the plugin files; if either check fails, the method
        // logs and returns without starting anything.
        if (!PluginConfig.enabled)
        {
            InfoProvider.info("启动加速，被禁用");
            return;
        }
        if (!isPluginInstalled())
        {
            InfoProvider.info("启动加速，插件未安装");
            return;
        }

        InfoProvider.info("启动加速，startService");
        // Names the service class inside the caller's package and passes the accelerate action and
        // the current debug flag as extras.
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), "com.torbedor.iReader.out.PluginService");
        intent.putExtra("key_action", "ACTION_LAUNCH_PLUGIN_ACCELERATE");
        intent.putExtra("debugMode", PluginLog.debugMode);
        try
        {
            // startService can throw, for example when a background start is not allowed, so a
            // failure is logged instead of propagating.
            context.startService(intent);
        }
        catch (Exception e)
        {
            InfoProvider.error("启动加速，" + "startService异常，ex=" + e.getMessage());
        }
    }

    /**
     * Records the package name and both callbacks before the busy check, then creates a new
     * PluginManager and starts it with type. It returns null while busy, so callers must handle a
     * null result.
     */
    public static PluginManager install(Context paramContext, InstallListener paramInstallListener, InstallProgressCallback paramInstallProgressCallback, int type)
    {
        PluginConstants.packageName = paramContext.getPackageName();
        installProgressCallback = paramInstallProgressCallback;
        installListener = paramInstallListener;
        if (busy)
        {
            InfoProvider.info("当前正在处理，直接返回");
            return null;
        }
        PluginManager manager = new PluginManager();
        manager.start2(paramContext, type);
        return manager;
    }

    public static boolean isPluginInstalled()
    {
        // Installed means the plugin looked up by its fixed name exists and its files pass
        // verifyFiles(0.0, false); a missing plugin counts as not installed.
        PluginBase pluginBase = LocaleUtils.getPlugin("plugin_ireader");
        if (pluginBase == null)
        {
            return false;
        }
        return pluginBase.verifyFiles(0.0d, false);
    }

    public static void installPluginPre(Context context)
    {
        if (context == null)
        {
            InfoProvider.error("installPluginPre, context 不能为空");
            return;
        }

        PluginInstallTask installTask = null;
        // A follow-up bind task is created only above SDK 28: SDK 29 gets a task, while SDK 28
        // installs with a null listener.
        if (Build.VERSION.SDK_INT > 28)
        {
            installTask = new PluginInstallTask(context);
        }

        // Does nothing when the plugin already verifies or installing is set, so the bind task is
        // not run from here in those cases.
        if (!isPluginInstalled() && !installing)
        {
            SoftInstallListener installListener = null;
            if (installTask != null)
            {
                // The task is held only through a SoftReference, so under memory pressure it can
                // be cleared before the install finishes, and the bind step is then skipped.
                SoftReference<PluginInstallTask> reference = new SoftReference<>(installTask);
                installListener = new SoftInstallListener(reference);
            }
            // Passing null for the progress callback replaces any callback stored by an earlier
            // install call.
            PluginLauncher.install(context, installListener, null, 301);
        }
    }

    // 插件安装结果回调监听器
    public interface InstallListener
    {
        // 安装开始
        void onStart();

        // 安装结束
        void onFinish();

        /**
         * 安装结果回调
         *
         * @param paramBoolean 安装成功返回true，安装失败返回false
         */
        void onInstalled(boolean paramBoolean);

        // 安装失败，返回错误码和错误信息
        void onError(int paramInt, String paramString);
    }

    // 插件安装进度回调
    public interface InstallProgressCallback
    {
        // 开始下载
        void onStart();

        // 下载暂停
        void onPaused();

        // 下载恢复
        void onResumed();

        // 下载取消了
        void onCancelled();

        // 下载成功了
        void onComplete();

        // 更新下载进度
        void onProgress(long downloadSize, long length);

        // 下载过程中出错回调
        void onError(int paramInt, String paramString);
    }

    /**
     * Called by PluginServiceConnection with true on connect and false on disconnect, together
     * with the manager whose state changed.
     */
    public interface BindCallback
    {
        void onBindResult(PluginIpcManager pluginIpcManager, boolean result);
    }

    // 插件结果回调监听器，绑定成功之后发送数据到插件Service，插件Service会通过这个回调返回结果
    public interface ResultListener
    {
        // 返回错误码、错误信息
        void onError(int paramInt, String paramString);

        // 返回用户uid和账号ID
        void onAccountBound(String paramString1, String paramString2);
    }
}
