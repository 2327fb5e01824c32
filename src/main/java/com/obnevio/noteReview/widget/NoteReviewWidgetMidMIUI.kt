/*
 * Follows the same broadcast handling as NoteReviewWidgetMid, but passes an extra true flag to
 * buildRemoteViews and writes only to the instance ids the widget manager reports. Redraws run in
 * a main-dispatcher coroutine. An ACTION_MID trigger or onEnabled sends a package-scoped
 * ACTION_REFRESH broadcast.
 */
package com.obnevio.noteReview.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import com.obnevio.mindmap.export.MindMapUtils
import com.obnevio.noteReview.ui.NoteReviewWidget4x2
import com.obnevio.noteReview.vm.ReviewWidgetVM
import com.obnevio.noteReview.vm.WidgetAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob

class NoteReviewWidgetMidMIUI : AppWidgetProvider() {

    private val lazyViewModel = lazy {
        NoteReviewWidget4x2.factory.value
    }

    private fun updateWidget(context: Context?, isNeedFlip: Boolean, forceRefresh: Boolean, isNeedBroad: Boolean) {
        // The log tag is shared with NoteReviewWidgetMid; the "miui" prefix tells the two apart.
        Log.d("NoteReviewWidgetMid", "miui updateWidget: start")
        MindMapUtils.scopeOf(SupervisorJob() + Dispatchers.Main).launch {
            val remoteViews = getViewModel().buildRemoteViews(context, isNeedFlip, forceRefresh, true)

            val appWidgetManager = AppWidgetManager.getInstance(context)
            // Ids are looked up fresh on each redraw; context must be non-null here.
            val ids =
                appWidgetManager.getAppWidgetIds(ComponentName(context!!, NoteReviewWidgetMidMIUI::class.java))
            // Skips the push when no instance is placed or buildRemoteViews returned null, so the
            // old views stay; the broadcast below still goes out.
            if (ids.isNotEmpty() && remoteViews != null) {
                appWidgetManager.updateAppWidget(ids, remoteViews)
            }

            if (isNeedBroad) {
                val intent = Intent().apply {
                    action = WidgetAction.ACTION_REFRESH.action
                    `package` = context.packageName
                }
                context.sendBroadcast(intent)
            }
        }
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        val intent = Intent().apply {
            action = WidgetAction.ACTION_REFRESH.action
            `package` = context?.packageName
        }
        context?.sendBroadcast(intent)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        val action = intent?.action
        Log.d("NoteReviewWidgetMid", "miui onReceive start，action:$action")
        // onUpdate, reached through super.onReceive, already handles this action; returning
        // prevents a double redraw.
        if (action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            return
        }
        updateWidget(
            context = context,
            isNeedFlip = getViewModel().isNeedFlipByAction(action),
            forceRefresh = true,
            isNeedBroad = action == WidgetAction.ACTION_MID.action
        )
    }

    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        Log.d("NoteReviewWidgetMid", "miui onUpdate: start")
        // appWidgetIds is ignored; every instance found by getAppWidgetIds is redrawn instead.
        updateWidget(context, false, true, false)
    }

    companion object {
        private fun NoteReviewWidgetMidMIUI.getViewModel() =
            lazyViewModel.value as ReviewWidgetVM

    }
}
