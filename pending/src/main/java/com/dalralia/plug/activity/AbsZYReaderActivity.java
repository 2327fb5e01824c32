/*
 * Handles the launch intent in one of two ways: it starts a note export for a file path, or it
 * installs or updates a reader plugin and then opens the reader's welcome activity with account
 * parameters. An intent whose data has the "zyreaderplugin" scheme takes its parameters from the
 * URI query. Any other intent is routed by its integer "key_action" extra. The install runs
 * through PluginLauncher.install with two callbacks that hold only weak references to the
 * activity. A single reused loading dialog shows progress, and dismissing it finishes the activity
 * through onDismiss.
 */
package com.dalralia.plug.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.evernote.util.StringUtils2;
import com.obnevio.discoveryinxiang.exportnote.service.ZYNoteService;
import com.torbedor.plugin.ZYReaderActivity;

import dialog.LoadingDialog;
import dialog.ServiceCall;
import sdk.common.base.app.info.InfoProvider;
import app.plugin.config.PluginConfig;
import sdk.reader.plugin.common.PermissionUtil;
import sdk.reader.plugin.common.PluginConstants;
import app.plugin.launch.PluginLauncher;
import app.plugin.store.PluginLog;
import sdk.reader.plugin.util.ToastHelper;
import app.plugin.FileUtils;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * Subclasses fill in the onPaymentAction and onBeforeLaunch hooks. Action 504 casts this to
 * ZYReaderActivity, so that path needs the concrete subclass to be one.
 */
public abstract class AbsZYReaderActivity extends Activity implements DialogInterface.OnDismissListener {

    /**
     * Created lazily by showLoading and reused across calls; dismissLoading sets it back to null.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set only by action 504 when the path is a valid file. finishWithSuccess and finishWithError
     * delete this file.
     */
    private String filePath;

    /**
     * Set to true by PluginInstallCallback.onInstalled just before the reader launches. From then
     * on, the update callbacks stop showing loading messages or toasts.
     */
    private boolean launched;

    /**
     * Created on first use in ensurePluginInstalled and reused after that.
     */
    private ServiceCall installer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are requested before super.onCreate, while no content view
        // exists yet.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        PluginLog.info("iReaderPro-plugin", "initAction intent null: " + (intent == null));
        if (intent == null) {
            finish();
        }

        // TextUtils.equals accepts null, so an intent without data simply fails the scheme test.
        boolean handlePluginReaderScheme = intent != null && TextUtils.equals(intent.getData() != null ? intent.getData().getScheme() : null, "zyreaderplugin");
        if(handlePluginReaderScheme) {
            PluginLog.info("iReaderPro-plugin", "handleScheme launchReaderAndUpdate");

            // These start empty, so each isEmpty check below always falls through to reading the
            // URI.
            String uid = "";
            String token = "";
            String platform = "";
            String info = "";

            Uri uri = intent.getData();
            if (TextUtils.isEmpty(uid)) {
                uid = uri.getQueryParameter("uid");
            }

            if (TextUtils.isEmpty(token)) {
                token = uri.getQueryParameter("token");
            }

            if (TextUtils.isEmpty(platform)) {
                platform = uri.getQueryParameter("platform");
            }

            // Collect the zyext_ query parameters, prefix stripped, into the ext string
            if (TextUtils.isEmpty(info)) {
                Set<String> keys = uri.getQueryParameterNames();
                for(String key:keys) {
                    if(key.startsWith("zyext_")) {
                        if(!TextUtils.isEmpty(info)) {
                            info += "&";
                        }
                        // substring(6) drops the six-character prefix, so "zyext_a=1&zyext_b=2"
                        // becomes "a=1&b=2".
                        info += key.substring(6) + "=" + uri.getQueryParameter(key);
                    }
                }
            }
            // The URI is passed on so that launchReader sets it as the launch intent's data.
            launchReaderAndUpdate(uid, token, platform, info, uri);
            return;
        }


        // A missing extra gives 0, which falls to the default branch and finishes.
        int action = intent.getIntExtra("key_action", 0);
        PluginLog.info("pay2","initAction action: " + action);
        switch (action) {
            case 504: {
                String path = intent.getStringExtra("path");
                PluginLog.info("note2", "path: " + path);
                if (FileUtils.isValidFile(path)) {
                    filePath = path;
                    ZYReaderActivity activity = (ZYReaderActivity) this;
                    // An empty path starts no export, and the activity stays open.
                    if (!StringUtils2.isEmpty(path)) {
                        ZYNoteService.startExport(activity, path);
                    }
                } else {
                    finishWithError("数据异常");
                }
                break;
            }
            case 501:
                break;
            case 503:
                String orderId = intent.getStringExtra("orderId");
                String bookId = "";
                String bookName = "";
                String price = intent.getStringExtra("amount");
                Bundle ext = intent.getBundleExtra("ext");
                if (ext != null) {
                    bookName = ext.getString("bookName", "");
                    bookId = ext.getString("bookId", "");
                }
                // The order fields are read here, but only the subclass hook is called, and it is
                // empty in this class.
                onPaymentAction();
                break;
            case 502:
                // Same parameters as the scheme path, taken from extras. With a null uri, the
                // launch intent gets data only from the original intent.
                launchReaderAndUpdate(intent.getStringExtra("uid"),
                        intent.getStringExtra("token"),
                        intent.getStringExtra("platform"),
                        intent.getStringExtra("ext"),
                        null);
                break;
            case 500:
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    public void onPaymentAction() {
    }

    /**
     * Both uid and platform must be non-empty; token and ext may be empty. The loading dialog is
     * shown up front only when nothing is installed yet, and after that the callbacks drive it.
     */
    private void launchReaderAndUpdate(String uid, String token, String platform, String ext, Uri uri) {
        PluginLog.info("iReaderPro-plugin", "launchReaderAndUpdate uid: " + uid  + ", platform: " + platform + ", ext=" + ext + ", token: " + (TextUtils.isEmpty(token) ? token : "***"));
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(platform)) {
            InfoProvider.showMessage("uid或platform不能为空");
            finish();
        } else {
            if (!PluginLauncher.isPluginInstalled()) {
                showLoading("安装中");
            }
            PluginLauncher.install(this, new PluginInstallCallback(this, uid, token, platform, ext, uri), new PluginUpdateCallback(this), 300);
        }
    }

    /**
     * showLoading registers the activity as the dialog's dismiss listener, so every dismissal of
     * the loading dialog ends the activity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.handleResult(requestCode, grantResults);
    }

    @Override
    public void finish() {
        PluginLog.info("iReaderPro-plugin", "service2 activity finish");
        super.finish();
        // Passing 0 for both animations turns off the exit transition.
        overridePendingTransition(0, 0);
    }

    /**
     * In both branches the activity ends: a showing dialog finishes it through onDismiss, and
     * otherwise finish is called directly. Clearing the field makes the next showLoading build a
     * new dialog.
     */
    protected void dismissLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        } else {
            this.finish();
        }
        this.loadingDialog = null;
    }

    /**
     * Does nothing once the activity is destroyed or finishing. Otherwise it shows the same dialog
     * and changes only its message, so repeated progress calls update it in place.
     */
    protected void showLoading(String msg) {
        boolean created = true;

        if (isDestroyed() || isFinishing()) {
            created = false;
        }

        if (created) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnDismissListener(this);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            if (loadingDialog != null) {
                loadingDialog.setMessage(msg);
            }
        }
    }





    /**
     * Both finish paths return RESULT_OK, so the caller tells success from error by the "code"
     * extra, which is 0 here.
     */
    public void finishWithSuccess() {
        FileUtils.deleteIfFile(filePath);
        Intent intent = new Intent();
        intent.putExtra("code", 0);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void finishWithError(String msg) {
        FileUtils.deleteIfFile(filePath);
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        intent.putExtra("code", 1);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }



    /**
     * Called right before startActivity, after the launch intent is fully built.
     */
    protected void onBeforeLaunch() {
    }



    /**
     * Reports update progress in the loading dialog. Each UI step is skipped once the activity has
     * been collected or the reader has launched.
     */
    static class PluginUpdateCallback implements PluginLauncher.InstallProgressCallback {

        private WeakReference<AbsZYReaderActivity> activityRef;

        public PluginUpdateCallback(AbsZYReaderActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        private boolean isActivityAlive() {
            return activityRef.get() != null;
        }

        @Override
        public void onError(int code, String msg) {
            if (isActivityAlive() && !activityRef.get().launched) {
                String info = "code: " + code + " msg: " + msg;
                ToastHelper.showToast(activityRef.get(), info);
            }
            PluginLog.error("iReaderPro-plugin", "plugin online update onError code: " + code + " msg: " + msg);
        }

        @Override
        public void onStart() {
            PluginLog.info("iReaderPro-plugin", "onCheckUpdateStart");
            if (isActivityAlive() && !activityRef.get().launched) {
                activityRef.get().showLoading("开始检查更新");
            }
        }

        @Override
        public void onPaused() {
            PluginLog.info("iReaderPro-plugin", "onDownloadStart");
            if (isActivityAlive() && !activityRef.get().launched) {
                activityRef.get().showLoading("开始下载");
            }
        }

        @Override
        public void onResumed() {
            PluginLog.info("iReaderPro-plugin", "onNoUpdate");
        }

        @Override
        public void onCancelled() {
            if (isActivityAlive() && !activityRef.get().launched) {
                activityRef.get().dismissLoading();
                activityRef.get().finish();
            }
        }

        @Override
        public void onComplete() {
            PluginLog.info("iReaderPro-plugin", "onDownloadSuccess");
            if (isActivityAlive() && !activityRef.get().launched) {
                activityRef.get().showLoading("安装中");
            }
        }

        @Override
        public void onProgress(long total, long downloaded) {
            if (isActivityAlive() && !activityRef.get().launched) {
                // The division is done in float, so for example 512 of 1024 gives 0.5 and a "50"
                // percent label. A total of 0 gives NaN or infinity instead of throwing.
                float ratio = downloaded * 1.0f / total;
                String percentStr = ToastHelper.percentFormat.format(ratio * 100) +"%";
                activityRef.get().showLoading("正在下载" + ": " + percentStr);
            }
        }
    }

    /**
     * A non-empty message is taken as missing storage permission: a toast is shown and
     * dismissLoading ends the activity. Otherwise the shared ServiceCall runs, and its dismissal
     * also calls dismissLoading.
     */
    static void ensurePluginInstalled(AbsZYReaderActivity activity, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastHelper.showToast(activity, "没有读写sdcard权限");
            activity.dismissLoading();
        } else {
            if (activity.installer == null) {
                activity.installer = new ServiceCall();
            }
            activity.installer.execute(activity, new ActivityDismissListener(activity));
        }
    }

    /**
     * Keeps the launch parameters until the install reports completion, then hands them to
     * launchReader.
     */
    static class PluginInstallCallback implements PluginLauncher.InstallListener {

        private String uid;
        private String token;
        private String platform;
        private String ext;
        private Uri uri;

        public WeakReference<AbsZYReaderActivity> activityRef;
        public PluginInstallCallback(AbsZYReaderActivity activity, String uid, String token, String platform, String ext, Uri uri) {
            this.activityRef = new WeakReference<>(activity);
            this.uid = uid;
            this.token = token;
            this.platform = platform;
            this.ext = ext;
            this.uri = uri;
        }

        @Override
        public void onError(int code, String msg) {
            PluginLog.error("iReaderPro-plugin", "ireader installPlugin onError code: " + code + " msg: " + InfoProvider.getErrorMessage(code));
            // Only code 217 leads to ensurePluginInstalled; any other error is only logged.
            if (code == 217) {
                if (isActivityAttached()) {
                    ensurePluginInstalled(activityRef.get(), msg);
                }
            }
        }

        @Override
        public void onInstalled(boolean isDone) {
            PluginLog.info("iReaderPro-plugin", "ireader installPlugin onInstall isDone: " + isDone + " isAttached: " + isActivityAttached());
            if (isDone && isActivityAttached()) {
                // Setting launched before dismissLoading stops later update callbacks from
                // reopening the dialog.
                activityRef.get().launched = true;
                activityRef.get().dismissLoading();
                activityRef.get().launchReader(this.uri, this.uid, this.token, this.platform, this.ext);
            }
        }

        @Override
        public void onStart() {
            PluginLog.error("iReaderPro-plugin", "ireader installPlugin onHasNoPluginFile");
        }

        @Override
        public void onFinish() {
            if (isActivityAttached()) {
                activityRef.get().showLoading("安装中");
            }
        }

        public boolean isActivityAttached() {
            return activityRef.get() != null;
        }
    }

    /**
     * In plugin mode the target is this app's own package, and nothing starts while an install is
     * running or the plugin is absent. Otherwise the target is the reader package from
     * PluginConstants.
     */
    private void launchReader(Uri uri, String uid, String token, String platform, String ext) {
        dismissLoading();
        PluginLog.info("iReaderPro-plugin", "launchReader");
        String pkgName = PluginConstants.readerPackage;

        boolean canLaunch = true;

        // In plugin mode the reader is started from this app's own package
        if (PluginConfig.pluginEnabled) {
            if (PluginLauncher.installing || !PluginLauncher.isPluginInstalled()) {
                canLaunch = false;
            } else {
                pkgName = this.getPackageName();
            }
        }

        if (canLaunch) {
            Intent launchIntent = new Intent();
            String launchActivityName = "com.chaozh.iReader.ui.activity.WelcomeActivity";
            launchIntent.setClassName(pkgName, launchActivityName);
            launchIntent.setPackage(pkgName);

            launchIntent.putExtra("uid", uid);
            launchIntent.putExtra("platform", platform);
            launchIntent.putExtra("token", token);
            launchIntent.putExtra("ext", ext);
            launchIntent.putExtra("debugMode", PluginLog.debugMode);
            if (uri != null) {
                launchIntent.setData(uri);
            }
            Intent intent = getIntent();
            if (intent != null) {
                // These are copied after the explicit extras, so a key already in the original
                // intent replaces the value set above. Likewise, the original intent's data
                // replaces uri when it is non-null.
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    launchIntent.putExtras(extras);
                }

                Uri data = intent.getData();
                if(data != null) {
                    launchIntent.setData(data);
                }
            }
            onBeforeLaunch();
            // Put last so that no copied extra can overwrite it.
            launchIntent.putExtra("from", "desktop");
            startActivity(launchIntent);
            overridePendingTransition(0, 0);
        }
    }

}
