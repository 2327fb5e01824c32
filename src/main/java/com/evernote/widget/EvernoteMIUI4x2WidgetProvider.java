/*
 * Keeps every placed 4x2 home-screen widget in step with the app's sign-in state, choosing between
 * a signed-out look, a signed-in toolbar with four buttons, and an account-not-supported notice.
 * onUpdate and onReceive both call updateWidgetViewsWithReason, passing the signed-in flag plus a
 * cause label used only for logging. The EN and EB flags are read from GlobalPrefs inside the
 * drawing step, so onReceive writes the login, logout and sync broadcasts there before it redraws.
 */
package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.obnevio.R;
import logging2.Logger2;
import com.obnevio.utils.GlobalPrefs;

/**
 * 4x2小部件
 */
public class EvernoteMIUI4x2WidgetProvider extends AppWidgetProvider {
    protected static final Logger2 logger = Logger2.forClass(EvernoteMIUI4x2WidgetProvider.class);


    /**
     * 更新小部件视图。
     * @param cause 用于排查更新原因：login / logout / syncAccountData / miuiUpdate / onUpdate
     */
    private void updateWidgetViewsWithReason(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean isLogin, String cause) {
        // cause only reaches the log and does not change what is drawn; String.valueOf turns a
        // null cause into "null" instead of failing the concat.
        logger.debug("EvernoteMIUI4x2WidgetProvideronUpdate : ".concat(String.valueOf(cause)), null);

        // Each widget ID gets a new RemoteViews that replaces the old one, so every branch sets
        // all four toggled views rather than trusting earlier state.
        for (final int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.app_widget_miui_4x2_layout);

            if (isLogin) {
                boolean isEN = GlobalPrefs.getBoolean(context, "miuiWidgetEnFlag", false);
                boolean isEB = GlobalPrefs.getBoolean(context, "miuiWidgetEbFlag", false);
                // EN is tested first, so with both flags stored true the EN message is shown;
                // either flag alone hides the toolbar even though the user is signed in.
                if (isEN || isEB) {
                    views.setViewVisibility(R.id.ll_not_login, View.GONE);
                    // tv_not_login_click_area is shown and hidden together with ll_not_login,
                    // because in the signed-out look it, not the container, carries the click
                    // intent.
                    views.setViewVisibility(R.id.tv_not_login_click_area, View.GONE);
                    views.setViewVisibility(R.id.ll_account_not_support, View.VISIBLE);
                    views.setViewVisibility(R.id.ll_tool_bar, View.GONE);
                    if (isEN) {
                        views.setTextViewText(R.id.tv_account_not_support, context.getString(R.string.app_widget_miui_4x2_en_account_not_support));
                        logger.debug("EvernoteMIUI4x2WidgetProvider 切换成国际账号样式".concat(""), null);
                    } else if (isEB) {
                        views.setTextViewText(R.id.tv_account_not_support, context.getString(R.string.app_widget_miui_4x2_eb_account_not_support));
                        logger.debug("EvernoteMIUI4x2WidgetProvider 切换成企业账号样式".concat(""), null);
                    }
                } else {
                    views.setViewVisibility(R.id.ll_not_login, View.GONE);
                    views.setViewVisibility(R.id.tv_not_login_click_area, View.GONE);
                    views.setViewVisibility(R.id.ll_account_not_support, View.GONE);
                    views.setViewVisibility(R.id.ll_tool_bar, View.VISIBLE);
                    // The four toolbar buttons receive codes 3 to 6 and the signed-out area code
                    // 2, so none repeats the 0 and 1 used by the 2x2 provider.
                    views.setOnClickPendingIntent(R.id.ib_super_note, MiuiWidgetUtils.buildWidgetPendingIntent(3, context));
                    views.setOnClickPendingIntent(R.id.ib_todo, MiuiWidgetUtils.buildWidgetPendingIntent(4, context));
                    views.setOnClickPendingIntent(R.id.ib_audio, MiuiWidgetUtils.buildWidgetPendingIntent(5, context));
                    views.setOnClickPendingIntent(R.id.ib_ocr, MiuiWidgetUtils.buildWidgetPendingIntent(6, context));
                    logger.debug("EvernoteMIUI4x2WidgetProvider 切换成已登录样式".concat(""), null);
                }
            } else {
                views.setViewVisibility(R.id.ll_not_login, View.VISIBLE);
                views.setViewVisibility(R.id.tv_not_login_click_area, View.VISIBLE);
                views.setViewVisibility(R.id.ll_account_not_support, View.GONE);
                views.setViewVisibility(R.id.ll_tool_bar, View.GONE);
                views.setOnClickPendingIntent(R.id.tv_not_login_click_area, MiuiWidgetUtils.buildWidgetPendingIntent(2, context));
                logger.debug("EvernoteMIUI4x2WidgetProvider 切换成未登录样式".concat(""), null);
            }
            // Any Throwable is caught per widget, so one failing ID does not stop the remaining
            // widgets from being redrawn.
            try {
                appWidgetManager.updateAppWidget(appWidgetId, views);
            } catch (Throwable e) {
                e.printStackTrace();
                logger.debug("EvernoteMIUI4x2WidgetProvider 小部件更新异常".concat(""), null);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or context, or an empty action, is dropped without calling super, so
        // onUpdate is not reached for it either.
        if (intent != null && !TextUtils.isEmpty(intent.getAction()) && context != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, EvernoteMIUI4x2WidgetProvider.class));
            // With no 4x2 widget placed the method returns before storing anything, so account
            // broadcasts arriving then leave GlobalPrefs unchanged.
            if (appWidgetIds == null || appWidgetIds.length == 0) {
                return;
            }
            String action = intent.getAction();
            // Other actions go to AppWidgetProvider.onReceive, which dispatches standard updates
            // to onUpdate, and are then still checked against the account actions below.
            if ("miui.appwidget.action.APPWIDGET_UPDATE".equals(action)) {
                logger.debug("EvernoteMIUI4x2WidgetProvider 监听到MIUI系统小部件刷新广播".concat(""), null);
                boolean isLogin = GlobalPrefs.getBoolean(context, "miuiWidgetLoginStatus", true);
                updateWidgetViewsWithReason(context, appWidgetManager, appWidgetIds, isLogin, "miuiUpdate");
            } else {
                super.onReceive(context, intent);
            }

            // A status extra other than 1, or none at all (read as 0), leaves the stored flag and
            // the widget unchanged.
            if ("com.obnevio.action.LOGIN_RESULT".equals(action) && intent.getIntExtra("status",
                    0) == 1) {
                GlobalPrefs.putBoolean(context, "miuiWidgetLoginStatus", true);
                logger.debug("EvernoteMIUI4x2WidgetProvider 监听到用户登录".concat(""), null);
                updateWidgetViewsWithReason(context, appWidgetManager, appWidgetIds, true, "login");
            } else if ("com.obnevio.action.LOGOUT_DONE.V2".equals(action)) {//注销
                GlobalPrefs.putBoolean(context, "miuiWidgetLoginStatus", false);
                logger.debug("EvernoteMIUI4x2WidgetProvider 监听到用户注销".concat(""), null);
                updateWidgetViewsWithReason(context, appWidgetManager, appWidgetIds, false, "logout");
            } else if (action.equals("com.obnevio.action.ACTION_MIUI_WIDGET_SYNC_ACCOUNT_DATA")) {
                boolean isLogin = intent.getBooleanExtra("miuiWidgetLoginStatus", false);
                boolean isEN = intent.getBooleanExtra("miuiWidgetEnFlag", false);
                boolean isEB = intent.getBooleanExtra("miuiWidgetEbFlag", false);
                GlobalPrefs.putBoolean(context, "miuiWidgetLoginStatus", isLogin);
                GlobalPrefs.putBoolean(context, "miuiWidgetEnFlag", isEN);
                GlobalPrefs.putBoolean(context, "miuiWidgetEbFlag", isEB);
                logger.debug("EvernoteMIUI4x2WidgetProvider".concat("isLogin:" + isLogin + " isEN:" + isEN + " isEB:" + isEB), null);
                updateWidgetViewsWithReason(context, appWidgetManager, appWidgetIds, isLogin, "syncAccountData");
            }

        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The signed-in flag defaults to true when never stored.
        boolean isLogin = GlobalPrefs.getBoolean(context, "miuiWidgetLoginStatus", true);
        updateWidgetViewsWithReason(context, appWidgetManager, appWidgetIds, isLogin, "onUpdate");
    }
}
