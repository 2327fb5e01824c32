/*
 * MIUI variant of the large review widget provider, driven by the view model from
 * MiuiViewModelInitializer. Its flow matches the other large provider. It differs in that it
 * builds with cancelFlip set and updates the instances by their widget ids. It skips the update
 * when none are placed or no views were built. Its log lines share the other provider's tag with a
 * "miui" prefix.
 */
package com.obnevio.noteReview.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import com.obnevio.noteReview.vm.ReviewWidgetVM
import com.obnevio.noteReview.vm.WidgetAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class NoteReviewWidgetLargeMIUI : AppWidgetProvider() {

    /**
     * Lazily takes the NoteReviewWidget4x4 factory value on first access.
     */
    private val viewModel: ReviewWidgetVM by lazy(MiuiViewModelInitializer)

    private fun updateWidget(
        context: Context?,
        isNeedFlip: Boolean,
        forceRefresh: Boolean,
        isNeedBroad: Boolean
    ) {
        Log.d("NoteReviewWidgetLarge", "miui onReceive start updateWidget start")
        // Each call creates a new scope; the coroutine is launched on the main dispatcher and is
        // never cancelled here.
        CoroutineScope(Job() + Dispatchers.Main).launch {
            Log.d("NoteReviewWidgetLarge", "miui onReceive start updateWidget start0")
            // cancelFlip is true only for the MIUI providers.
            val remoteViews = viewModel.buildRemoteViews(
                context,
                isFlip = isNeedFlip,
                canFlip = forceRefresh,
                cancelFlip = true
            )
            Log.d("NoteReviewWidgetLarge", "miui onReceive start updateWidget start1")
            val widgetManager = AppWidgetManager.getInstance(context)
            val extraComponent = ComponentName(context!!, NoteReviewWidgetLargeMIUI::class.java)
            val extraIds = widgetManager.getAppWidgetIds(extraComponent)
            // An empty id array means no widget of this kind is placed, and a null remoteViews is
            // not pushed.
            if (extraIds.isNotEmpty() && remoteViews != null) {
                widgetManager.updateAppWidget(extraIds, remoteViews)
            }
            Log.d("NoteReviewWidgetLarge", "miui onReceive start updateWidget start2")
            // Sent after the update, and only when onReceive saw the large-widget action.
            if (isNeedBroad) {
                val intent = Intent().apply {
                    action = WidgetAction.ACTION_REFRESH.action
                    setPackage(context.packageName)
                }
                Log.d(
                    "NoteReviewWidgetLarge",
                    "miui onReceive start send broadcast 3"
                )
                context.sendBroadcast(intent)
            }
        }
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        // On enabling, asks the app's package for a refresh by broadcast; a null context sends
        // nothing.
        val intent = Intent().apply {
            action = WidgetAction.ACTION_REFRESH.action
            setPackage(context?.packageName)
        }
        context?.sendBroadcast(intent)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        val action = intent?.action
        Log.d("NoteReviewWidgetLarge", "miui onReceive start，action:$action")
        // Returns because super.onReceive has already dispatched this action to onUpdate.
        if (action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            return
        }

        val isNeedFlip = viewModel.isNeedFlipByAction(action)
        // Any other action, including a null one, rebuilds with forceRefresh true, and the flip
        // flag comes from the view model's reading of the action.
        updateWidget(context, isNeedFlip, true, isNeedBroad = action == WidgetAction.ACTION_LARGE.action)
    }

    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        Log.d("NoteReviewWidgetLarge", "miui onUpdate: start")
        // A plain update neither flips nor broadcasts, but still forces a refresh.
        updateWidget(context, false, true, false)
    }
}
