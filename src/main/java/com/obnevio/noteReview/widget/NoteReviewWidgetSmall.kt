/*
 * Widget provider that redraws all its placed instances through the view model from
 * ReviewWidgetFactory.instance. Every handled broadcast ends in updateWidget, which builds
 * RemoteViews in a main-dispatcher coroutine and pushes them by ComponentName. An ACTION_SMALL
 * trigger then sends a package-scoped ACTION_REFRESH broadcast, as onEnabled does when the first
 * instance appears.
 */
package com.obnevio.noteReview.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import com.obnevio.mindmap.export.MindMapUtils
import com.obnevio.noteReview.ui.ReviewWidgetFactory
import com.obnevio.noteReview.vm.ReviewWidgetVM
import com.obnevio.noteReview.vm.WidgetAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob

class NoteReviewWidgetSmall : AppWidgetProvider() {
    /**
     * Resolved on the first getViewModel call; getViewModel casts it to ReviewWidgetVM and throws
     * if it is another type.
     */
    private val lazyViewModel = lazy {
        ReviewWidgetFactory.instance
    }

    private fun updateWidget(context: Context?, isNeedFlip: Boolean, forceRefresh: Boolean, isNeedBroad: Boolean) {
        Log.d("NoteReviewWidgetSmall", "updateWidget: start")
        MindMapUtils.scopeOf(SupervisorJob() + Dispatchers.Main).launch {
            val remoteViews = getViewModel().buildRemoteViews(context, isNeedFlip, forceRefresh)

            val appWidgetManager = AppWidgetManager.getInstance(context)
            appWidgetManager.updateAppWidget(
                ComponentName(context!!, NoteReviewWidgetSmall::class.java),
                remoteViews
            )
            // Sent only after updateAppWidget returns, with ACTION_REFRESH rather than the
            // triggering action.
            if (isNeedBroad) {
                val intent = Intent().apply {
                    action = WidgetAction.ACTION_REFRESH.action
                    // Setting the package limits delivery to receivers in this app.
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
        Log.d("NoteReviewWidgetSmall", "onReceive start，action:$action")
        // onUpdate has already run for this action via super.onReceive; every other action forces
        // a reload.
        if (action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            return
        }
        updateWidget(
            context = context,
            isNeedFlip = getViewModel().isNeedFlipByAction(action),
            forceRefresh = true,
            isNeedBroad = action == WidgetAction.ACTION_SMALL.action
        )
    }

    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        Log.d("NoteReviewWidgetSmall", "onUpdate: start")
        // No flip, a forced reload and no broadcast; the passed appWidgetIds are not used.
        updateWidget(context, false, true, false)
    }

    companion object {
        private fun NoteReviewWidgetSmall.getViewModel() =
            lazyViewModel.value as ReviewWidgetVM

    }
}
