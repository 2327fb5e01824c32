/*
 * Widget provider that redraws all its placed instances on each handled broadcast. onReceive and
 * onUpdate both call updateWidget, which builds RemoteViews through the shared view model on the
 * main dispatcher and pushes them. After an ACTION_MID trigger it also sends a package-scoped
 * ACTION_REFRESH broadcast, and onEnabled sends that same broadcast.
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

class NoteReviewWidgetMid : AppWidgetProvider() {

    private val lazyViewModel = lazy {
        NoteReviewWidget4x2.factory.value
    }

    private fun updateWidget(context: Context?, isNeedFlip: Boolean, forceRefresh: Boolean, isNeedBroad: Boolean) {
        Log.d("NoteReviewWidgetMid", "updateWidget: start")
        // launch only schedules the body, so onReceive returns before the views are built or
        // pushed.
        MindMapUtils.scopeOf(SupervisorJob() + Dispatchers.Main).launch {
            val remoteViews = getViewModel().buildRemoteViews(context, isNeedFlip, forceRefresh)

            val appWidgetManager = AppWidgetManager.getInstance(context)
            // Updating by ComponentName redraws every instance alike; a null context throws at !!
            // after buildRemoteViews has already run.
            appWidgetManager.updateAppWidget(
                ComponentName(context!!, NoteReviewWidgetMid::class.java),
                remoteViews
            )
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
        Log.d("NoteReviewWidgetMid", "onReceive start，action: $action")
        // super.onReceive already sent this action to onUpdate, so returning avoids a second
        // redraw; ACTION_APPWIDGET_ENABLED still falls through and redraws after onEnabled.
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
        Log.d("NoteReviewWidgetMid", "onUpdate: start")
        updateWidget(context, false, true, false)
    }

    companion object {
        /**
         * Kept in the companion as a private extension so it can read the private lazy; the cast
         * throws if the factory yields another type.
         */
        private fun NoteReviewWidgetMid.getViewModel() =
            lazyViewModel.value as ReviewWidgetVM

    }
}
