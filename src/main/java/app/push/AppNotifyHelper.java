package app.push;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.evernote.Evernote;
import com.evernote.MiscUtils;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.utils.WithoutAccountPrefs;

import logging2.Logger2;

import java.util.List;

/**
 * 通知栏的权限的判断和设置
 */
public class AppNotifyHelper {

    protected static final Logger2 LOGGER = Logger2.forClass(AppNotifyHelper.class);
    public static String lastType = "";
    /**
     * Keys under which WithoutAccountPrefs stores whether each kind of notification alert may
     * still be shown; enableNotificationAlerts sets all three back to true, and the dialog's
     * neutral button writes false to one of the first two.
     */
    public static String KEY_TASK_REMINDER_ALERT = "key_show_task_reminder_notify_alert";
    public static String KEY_NOTE_REMINDER_ALERT = "key_show_note_reminder_notify_alert";
    public static String KEY_MSG_REMINDER_ALERT = "key_show_msg_reminder_notify_alert";
    /**
     * Type strings meant for the dialog's type argument; the neutral button compares only against
     * TYPE_TASK_REMINDER, so every other value ends up on the note-reminder key.
     */
    public static String TYPE_TASK_REMINDER = "task_reminder";
    public static String TYPE_NOTE_REMINDER = "note_reminder";

    /**
     * Logs and returns Build.BRAND; openMarketDetail compares the result ignoring case to decide
     * which store path to take.
     */
    public static String logDeviceModel() {
        String str = Build.BRAND;
        MiscUtils.appendAndLog(new StringBuilder("手机型号："), str, LOGGER, null);
        return str;
    }

    /*
     * 查找当前设备安装的应用商店及其的启动页
     */
    private static String[] findMarketTarget(Context context) {
        // Slot 0 gets a store's package name and slot 1 an activity class name; the branches are
        // tried in a fixed order, so when several stores are installed only the first one listed
        // is picked, and both slots stay null if none match.
        String[] marketInfo = new String[2];
        // 华为应用商店
        if (hasAppActivity(context, "com.huawei.appmarket")) {
            marketInfo[0] = "com.huawei.appmarket";
            marketInfo[1] = "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity";
        }
        // Vivo 应用商店.
        else if (hasAppActivity(context, "com.bbk.appstore")) {
            marketInfo[0] = "com.bbk.appstore";
            marketInfo[1] = "com.bbk.appstore.ui.AppStoreTabActivity";
        }
        // oppo
        else if (hasAppActivity(context, "com.oppo.market")) {
            marketInfo[0] = "com.oppo.market";
            marketInfo[1] = "a.a.a.aoz";
        }
        // oppo
        else if (hasAppActivity(context, "com.heytap.market")) {
            marketInfo[0] = "com.heytap.market";
            marketInfo[1] = "com.heytap.cdo.client.cards.page.main.maintab.MainTabActivity";
        }
        // 小米应用商店.
        else if (hasAppActivity(context, "com.xiaomi.market")) {
            marketInfo[0] = "com.xiaomi.market";
            marketInfo[1] = "com.xiaomi.market.ui.AppDetailActivity";
        }
        // 腾讯应用宝
        else if (hasAppActivity(context, "com.tencent.android.qqdownloader")) {
            marketInfo[0] = "com.tencent.android.qqdownloader";
            marketInfo[1] = "com.tencent.pangu.link.LinkProxyActivity";
        } else if (hasAppActivity(context, "zte.com.market")) {
            marketInfo[0] = "zte.com.market";
            marketInfo[1] = "zte.com.market.view.zte.drain.ZtDrainTrafficActivity";
        }
        // 酷安
        else if (hasAppActivity(context, "com.coolapk.market")) {
            marketInfo[0] = "com.coolapk.market";
            marketInfo[1] = "com.coolapk.market.activity.AppViewActivity";
        }
        // 360 应用商店
        else if (hasAppActivity(context, "com.qihoo.appstore")) {
            marketInfo[0] = "com.qihoo.appstore";
            marketInfo[1] = "com.qihoo.appstore.distribute.SearchDistributionActivity";
        }
        // 魅族应用商店
        else if (hasAppActivity(context, "com.meizu.mstore")) {
            marketInfo[0] = "com.meizu.mstore";
            marketInfo[1] = "com.meizu.flyme.appcenter.activitys.AppMainActivity";
        }
        else if (hasAppActivity(context, "com.pp.assistant")) {
            marketInfo[0] = "com.pp.assistant";
            marketInfo[1] = "com.pp.assistant.activity.MainActivity";
        }
        // 豌豆荚
        else if (hasAppActivity(context, "com.wandoujia.phoenix2")) {
            marketInfo[0] = "com.wandoujia.phoenix2";
            marketInfo[1] = "com.pp.assistant.activity.PPMainActivity";
        }

        else if (hasAppActivity(context, "com.UCMobile")) {
            marketInfo[0] = "com.UCMobile";
            marketInfo[1] = "com.pp.assistant.activity.PPMainActivity";
        }
        // 三星应用商店
        else if (hasAppActivity(context,"com.sec.android.app.samsungapps")){
            marketInfo[0] = "com.sec.android.app.samsungapps";
            marketInfo[1] = "com.sec.android.app.samsungapps.Main";
        }
        // No listed store is installed, so null tells openMarketDetail to leave its intent open to
        // any handler; only slot 0 is ever read there.
        if (TextUtils.isEmpty(marketInfo[0])) {
            return null;
        } else {
            return marketInfo;
        }
    }

    /**
     * Asks the package manager for this app's own launch intent and returns its component's class
     * name, or an empty string when there is no launch intent or it names no component.
     */
    public static String getLaunchActivityName(Context con) {
        Intent prefix = con.getPackageManager().getLaunchIntentForPackage(con.getPackageName());
        ComponentName cn = prefix != null ? prefix.getComponent() : null;
        return cn == null ? "" : cn.getClassName();
    }

    /**
     * Opens a store detail page through an explicit component, with the package carried in an http
     * query URI; a null or empty pkg falls back to this app's own package name, and a failed
     * launch shows a generic error toast.
     */
    public static void openSamsungAppsDetail(String pkg) {
        Context mContext = Evernote.getAppContext();
        String targetPkg = TextUtils.isEmpty(pkg) ? mContext.getPackageName() : pkg;
        String parma = "http://www.samsungapps.com/appquery/appDetail.as?appId=" + targetPkg;
        Uri uri = Uri.parse(parma);
        Intent localIntent = new Intent();
        // NEW_TASK is needed because an application context, not an activity, starts this intent.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        localIntent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        localIntent.setData(uri);
        try {
            mContext.startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(R.string.something_went_wrong);
        }
    }

    public static void openMarketDetail(String pkg) {
        try {
            Context mContext = Evernote.getAppContext();
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=" + pkg));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String[] marketInfo = findMarketTarget(mContext);
            if (marketInfo != null) {
                intent.setPackage(marketInfo[0]);
            }
            // The resolve check comes before the brand check, so the brand's separate path is
            // taken only when the market intent itself also resolves on the device.
            boolean isJump = mContext.getPackageManager().queryIntentActivities(intent, 1).size() > 0;
            if (isJump) {
                String brand = logDeviceModel();
                if ("SAMSUNG".equalsIgnoreCase(brand)) {
                    openSamsungAppsDetail(pkg);
                } else {
                    mContext.startActivity(intent);
                }
            } else {
                ToastUtils.show(R.string.toast_no_app_store);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(R.string.something_went_wrong);
        }
    }

    /**
     * An intent that carries only a package name is used as a probe: a non-empty result means the
     * package is installed and has at least one activity that the query returns.
     */
    private static boolean hasAppActivity(Context con, String pkg) {
        PackageManager p = con.getPackageManager();
        List<ResolveInfo> activityList = p.queryIntentActivities((new Intent()).setPackage(pkg), 32);
        return activityList != null && activityList.size() >= 1;
    }

    /**
     * Returns at once when notifications are already enabled. Otherwise it opens this app's
     * notification settings page, using the platform constant and extra on API 26 and later, and
     * the plain action string with package and uid extras below that. A device without that screen
     * throws, and the error is only printed.
     */
    public static void openNotificationSettings(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (manager.areNotificationsEnabled()) {
            return;
        }
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                localIntent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            } else {
                localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                localIntent.putExtra("app_package", context.getPackageName());
                localIntent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            context.startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads only the task-reminder key, and gives true when that key has never been written.
     */
    public static boolean shouldShowNotifyAlert(Context ctx) {
        boolean shouldShow = WithoutAccountPrefs.getBoolean(ctx, KEY_TASK_REMINDER_ALERT, true);
        return shouldShow;
    }

    /**
     * Shows a dialog whose message comes from resId, and logs one event when it appears and one
     * per button press, all under the given type. The positive button calls
     * openNotificationSettings, which opens nothing if notifications were enabled in the meantime.
     */
    public static void showNotificationDialog(final Context ctx, final String type, int resId) {
        Tracker.trackEvent("push_notification", "notification_show", type, null);
        (new AlertDialog.Builder(ctx))
                .setTitle(ctx.getResources().getString(R.string.notify_dialog_title))
                .setMessage(ctx.getResources().getString(resId))
                .setPositiveButton(ctx.getResources().getString(R.string.notify_dialog_go_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openNotificationSettings(ctx); //跳系统设置
                        Tracker.trackEvent("push_notification", "notification_option_click", type, null);
                    }
                })
                .setNegativeButton(ctx.getResources().getString(R.string.notify_dialog_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracker.trackEvent("push_notification", "notification_close_click", type, null);
                    }
                })
                .setNeutralButton(ctx.getResources().getString(R.string.notify_dialog_no_remind), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any type other than TYPE_TASK_REMINDER, null included, clears the
                        // note-reminder key instead.
                        if (TYPE_TASK_REMINDER.equals(type)) {
                            WithoutAccountPrefs.putBoolean(ctx, KEY_TASK_REMINDER_ALERT, false);
                        } else {
                            WithoutAccountPrefs.putBoolean(ctx, KEY_NOTE_REMINDER_ALERT, false);
                        }
                        Tracker.trackEvent("push_notification", "notification_not_promptagain", type, null);
                    }
                }).create().show();
    }

    /**
     * Returns whether notifications are enabled now, and only in that case writes true to all
     * three alert keys, so a later permission loss can prompt again.
     */
    public static boolean enableNotificationAlerts(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        boolean enabled = manager.areNotificationsEnabled();
        if (enabled) {
            WithoutAccountPrefs.putBoolean(context, KEY_TASK_REMINDER_ALERT, true);
            WithoutAccountPrefs.putBoolean(context, KEY_NOTE_REMINDER_ALERT, true);
            WithoutAccountPrefs.putBoolean(context, KEY_MSG_REMINDER_ALERT, true);
        }
        return enabled;
    }
}
