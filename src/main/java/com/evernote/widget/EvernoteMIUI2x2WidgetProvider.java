/*
 * Keeps every placed 2x2 home-screen widget in step with the app's sign-in state by rebuilding its
 * RemoteViews in one of three looks: signed out, signed in with a toolbar, or an
 * account-not-supported notice. Both onUpdate and onReceive funnel into updateWidgetViews, which
 * takes the signed-in flag as an argument but reads the EN and EB flags back from GlobalPrefs.
 * onReceive therefore stores the login, logout and sync broadcasts in GlobalPrefs before
 * redrawing.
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
 * 2x2小部件
 */
public class EvernoteMIUI2x2WidgetProvider extends AppWidgetProvider {
    protected static final Logger2 logger = Logger2.forClass(EvernoteMIUI2x2WidgetProvider.class);


    /**
     * 更新小部件视图。
     */
    private void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean isLogin) {
        // Each widget ID gets a freshly built RemoteViews that replaces the previous one, so every
        // branch sets the visibility of all three containers instead of relying on what was shown
        // before.
        for (final int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.app_widget_miui_2x2_layout);

            if (isLogin) {
                boolean isEN = GlobalPrefs.getBoolean(context, "miuiWidgetEnFlag", false);
                boolean isEB = GlobalPrefs.getBoolean(context, "miuiWidgetEbFlag", false);
                // EN is tested first, so if both stored flags are true the EN message wins; either
                // flag alone hides the toolbar even when signed in.
                if (isEN || isEB) {
                    views.setViewVisibility(R.id.ll_not_login, View.GONE);
                    views.setViewVisibility(R.id.ll_account_not_support, View.VISIBLE);
                    views.setViewVisibility(R.id.ll_tool_bar, View.GONE);
                    if (isEN) {
                        views.setTextViewText(R.id.tv_account_not_support, context.getString(R.string.app_widget_miui_2x2_en_account_not_support));
                        logger.debug("EvernoteMIUI2x2WidgetProvider 切换成国际账号样式".concat(""), null);
                    } else if (isEB) {
                        views.setTextViewText(R.id.tv_account_not_support, context.getString(R.string.app_widget_miui_2x2_eb_account_not_support));
                        logger.debug("EvernoteMIUI2x2WidgetProvider 切换成企业账号样式".concat(""), null);
                    }
                } else {
                    views.setViewVisibility(R.id.ll_not_login, View.GONE);
                    views.setViewVisibility(R.id.ll_account_not_support, View.GONE);
                    views.setViewVisibility(R.id.ll_tool_bar, View.VISIBLE);
                    // Only ib_super_note is wired in this layout, with code 1; the signed-out
                    // panel below uses code 0 on its whole ll_not_login container.
                    views.setOnClickPendingIntent(R.id.ib_super_note, MiuiWidgetUtils.buildWidgetPendingIntent(1, context));
                    logger.debug("EvernoteMIUI2x2WidgetProvider 切换成已登录样式".concat(""), null);
                }
            } else {
                views.setViewVisibility(R.id.ll_not_login, View.VISIBLE);
                views.setViewVisibility(R.id.ll_account_not_support, View.GONE);
                views.setViewVisibility(R.id.ll_tool_bar, View.GONE);
                views.setOnClickPendingIntent(R.id.ll_not_login, MiuiWidgetUtils.buildWidgetPendingIntent(0, context));
                logger.debug("EvernoteMIUI2x2WidgetProvider 切换成未登录样式".concat(""), null);
            }
            // Any Throwable is caught per widget, so one failing ID does not stop the loop from
            // redrawing the rest.
            try {
                appWidgetManager.updateAppWidget(appWidgetId, views);
            } catch (Throwable e) {
                e.printStackTrace();
                logger.debug("EvernoteMIUI2x2WidgetProvider 小部件更新异常".concat(""), null);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction()) && context != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            //查询出所在桌面上所有的2*2widget
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, EvernoteMIUI2x2WidgetProvider.class));
            // With no 2x2 widget placed the method returns before anything is stored, so a login,
            // logout or sync broadcast arriving then leaves GlobalPrefs unchanged.
            if (appWidgetIds == null || appWidgetIds.length == 0) {
                return;
            }
            String action = intent.getAction();
            // This action is drawn from the stored flag; any other action goes to
            // AppWidgetProvider.onReceive, which routes standard updates to onUpdate, and then
            // still falls through to the account checks below.
            if ("miui.appwidget.action.APPWIDGET_UPDATE".equals(action)) {
                logger.debug("EvernoteMIUI2x2WidgetProvider 监听到MIUI系统小部件刷新广播".concat(""), null);
                boolean isLogin = GlobalPrefs.getBoolean(context, "miuiWidgetLoginStatus", true);
                updateWidgetViews(context, appWidgetManager, appWidgetIds, isLogin);
            } else {
                super.onReceive(context, intent);
            }

            // A LOGIN_RESULT whose status extra is not 1 (a missing extra reads as 0) matches no
            // branch and changes nothing.
            if ("com.obnevio.action.LOGIN_RESULT".equals(action) && intent.getIntExtra("status",
                    0) == 1) {//登录
                GlobalPrefs.putBoolean(context, "miuiWidgetLoginStatus", true);
                logger.debug("EvernoteMIUI2x2WidgetProvider 监听到用户登录".concat(""), null);
                updateWidgetViews(context, appWidgetManager, appWidgetIds, true);
            } else if ("com.obnevio.action.LOGOUT_DONE.V2".equals(action)) {//注销
                GlobalPrefs.putBoolean(context, "miuiWidgetLoginStatus", false);
                logger.debug("EvernoteMIUI2x2WidgetProvider 监听到用户注销".concat(""), null);
                updateWidgetViews(context, appWidgetManager, appWidgetIds, false);
            } else if (action.equals("com.obnevio.action.ACTION_MIUI_WIDGET_SYNC_ACCOUNT_DATA")) {
                boolean isLogin = intent.getBooleanExtra("miuiWidgetLoginStatus", false);
                boolean isEN = intent.getBooleanExtra("miuiWidgetEnFlag", false);
                boolean isEB = intent.getBooleanExtra("miuiWidgetEbFlag", false);
                GlobalPrefs.putBoolean(context, "miuiWidgetLoginStatus", isLogin);
                GlobalPrefs.putBoolean(context, "miuiWidgetEnFlag", isEN);
                GlobalPrefs.putBoolean(context, "miuiWidgetEbFlag", isEB);
                logger.debug("EvernoteMIUI2x2WidgetProvider".concat("isLogin:" + isLogin + " isEN:" + isEN + " isEB:" + isEB), null);
                updateWidgetViews(context, appWidgetManager, appWidgetIds, isLogin);
            }

        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The stored signed-in flag defaults to true when it was never written, so the signed-in
        // look is drawn until a logout or sync says otherwise.
        boolean isLogin = GlobalPrefs.getBoolean(context, "miuiWidgetLoginStatus", true);
        updateWidgetViews(context, appWidgetManager, appWidgetIds, isLogin);
    }
}
