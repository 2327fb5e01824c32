/*
 * Connects MIUI home-screen widget buttons to app screens in two steps. buildWidgetPendingIntent
 * wraps an icon index in a broadcast to EvernoteMIUIWidgetClickReceiver that carries a matching
 * action string. launchWidgetAction turns such an action into an activity launch: the login
 * landing, super-note creation, tasks, recording, or OCR on the main screen, with a redirect to
 * login when nobody is logged in. launchHomeWithAction instead opens the app's launcher entry and
 * passes the action as an extra. Launch failures show a toast and are logged rather than thrown.
 */
package com.evernote.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evernote.client.tracker.Tracker;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.record.ui.RecordingActivity;

import broadcast.BroadcastActions;
import logging2.Logger2;

public class MiuiWidgetUtils {

    private static final Logger2 LOG = Logger2.forClass(MiuiWidgetUtils.class);

    /**
     * Icon ids 0 to 6 each select one action, and any other id leaves the action null. Every
     * PendingIntent uses request code 0. They stay distinct because PendingIntent matching
     * compares the intent action, and FLAG_UPDATE_CURRENT refreshes the extras of an existing
     * match.
     */
    public static PendingIntent buildWidgetPendingIntent(int iconId, Context context) {
        Intent intent = new Intent(context, EvernoteMIUIWidgetClickReceiver.class);
        String action = null;
        switch (iconId) {
            case 0: action = "com.obnevio.action.ACTION_MIUI_WIDGET_LOGIN_S"; break;
            case 1: action = "com.obnevio.action.ACTION_MIUI_WIDGET_CREATE_PELTELIO_S"; break;
            case 2: action = "com.obnevio.action.ACTION_MIUI_WIDGET_LOGIN_M"; break;
            case 3: action = "com.obnevio.action.ACTION_MIUI_WIDGET_CREATE_PELTELIO_M"; break;
            case 4: action = "com.obnevio.action.ACTION_MIUI_WIDGET_CREATE_TASK_M"; break;

            case 5: action = "com.obnevio.action.ACTION_MIUI_WIDGET_CREATE_RECORDNOTE_M"; break;
            case 6: action = "com.obnevio.action.ACTION_MIUI_WIDGET_CREATE_OCR_M"; break;
        }
        intent.setAction(action);
        return PendingIntent.getBroadcast(
                context,
                0,
                intent,
                com.clj.fastble.utils.GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_UPDATE_CURRENT, true) );
    }

    public static void launchWidgetAction(Context context, String action) {
        // When logged out, every action is replaced by the medium login action, so none of the
        // tracking events below fire.
        if (!AccountUtils.accountManager().isLoggedIn()) {
            action = "com.obnevio.action.ACTION_MIUI_WIDGET_LOGIN_M";
        }

        Intent newIntent = new Intent();

        // Switching on a String throws NullPointerException for null. Callers must therefore pass
        // a non-null action while a user is logged in, because this line sits outside the try
        // block.
        switch (action) {
            case "com.obnevio.action.ACTION_MIUI_WIDGET_LOGIN_S":
            case "com.obnevio.action.ACTION_MIUI_WIDGET_LOGIN_M":
                newIntent.setClass(context, LandingActivityV7.class);
                newIntent.putExtra("from_miui_widget", true);
                break;
            // The peltelio actions set no component class; the activity is resolved from the
            // action alone. Tracking events fire before the launch is attempted.
            case "com.obnevio.action.ACTION_MIUI_WIDGET_CREATE_PELTELIO_S":
                Tracker.trackEvent("MIUI_widget", "create_peltelio_s", "click", null);
                newIntent.putExtra("SOURCE", BroadcastActions.targetY);
                newIntent.setAction("com.obnevio.action.SUPER_NOTE");
                break;
            case "com.obnevio.action.ACTION_MIUI_WIDGET_CREATE_PELTELIO_M":
                Tracker.trackEvent("MIUI_widget", "create_peltelio_m", "click", null);
                newIntent.putExtra("SOURCE", BroadcastActions.targetY);

                newIntent.setAction("com.obnevio.action.SUPER_NOTE");
                break;
            case "com.obnevio.action.ACTION_MIUI_WIDGET_CREATE_TASK_M":
                Tracker.trackEvent("MIUI_widget", "create_task_m", "click", null);
                newIntent.setClass(context, TaskHomeActivity.class);
                break;
            case "com.obnevio.action.ACTION_MIUI_WIDGET_CREATE_RECORDNOTE_M":
                Tracker.trackEvent("MIUI_widget", "create_recordnote_m", "click", null);
                newIntent.setClass(context, RecordingActivity.class);
                break;
            case "com.obnevio.action.ACTION_MIUI_WIDGET_CREATE_OCR_M":
                Tracker.trackEvent("MIUI_widget", "create_ocr_m", "click", null);
                newIntent.setClass(context, MainActivity.class);
                newIntent.putExtra("extra_from_widget_ocr", true);
                newIntent.setAction("com.evernote.widget.action.WIDGET_OCR");
                break;
            // Any unrecognised action opens MainActivity with a placeholder action.
            default:
                newIntent.setAction("com.obnevio.action.DUMMY_ACTION");
                newIntent.setClass(context, MainActivity.class);
                break;
        }

        try {
            // NEW_TASK is required because the context may not be an activity, for example a
            // broadcast receiver. CLEAR_TOP removes activities stacked above an existing instance
            // of the target.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(newIntent);
        } catch (Exception e) {
            ToastUtils.show(R.string.something_went_wrong);
            LOG.error("launch app error from miui widget", null);
        }

    }

    public static void launchHomeWithAction(Context context, String action) {
        try {
            // Uses the package's launcher intent so the normal entry activity handles the action.
            // HomeActivity is the fallback when the package manager returns none.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                intent = new Intent(context, HomeActivity.class);
            }
            intent.putExtra("extra_from_miui_widget", true);
            intent.putExtra("extra_miui_widget_action", action);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // RESET_TASK_IF_NEEDED brings an existing app task to the front in its reset state
            // instead of stacking onto it.
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show(R.string.something_went_wrong);
            LOG.error("launch home activity error from miui widget", null);
        }
    }
}
