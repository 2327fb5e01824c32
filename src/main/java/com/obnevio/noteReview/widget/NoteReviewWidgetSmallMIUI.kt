/*
 * Redraws every placed copy of this small home-screen widget from RemoteViews built by a shared
 * view model, then can ask the app to refresh. Every broadcast reaches onReceive; the standard
 * update action is passed on by the base class to onUpdate, and any other action goes to
 * updateWidget with a forced rebuild and a flip decision taken from the view model. updateWidget
 * runs in a new main-thread coroutine and sends a package-scoped refresh broadcast afterwards only
 * for the small-widget action. onEnabled sends that same refresh broadcast when the first copy is
 * placed.
 */
package com.obnevio.noteReview.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log

import com.obnevio.noteReview.ui.ReviewWidgetFactory
import com.obnevio.noteReview.vm.ReviewWidgetVM
import com.obnevio.noteReview.vm.WidgetAction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class NoteReviewWidgetSmallMIUI : AppWidgetProvider() {
    /**
     * Lazy, so the factory's shared instance is first read on the first broadcast this provider
     * handles.
     */
    private val viewModel: ReviewWidgetVM by lazy { ReviewWidgetFactory.instance }

    private fun updateWidget(context: Context?, isNeedFlip: Boolean, forceRefresh: Boolean, isNeedBroad: Boolean) {
        Log.d("NoteReviewWidgetSmall", "miui updateWidget: start")
        // A fresh scope with its own Job is made for each call; nothing in this class keeps or
        // cancels it.
        CoroutineScope(Job() + Dispatchers.Main).launch {
            val widgetViews = viewModel.buildRemoteViews(context, isNeedFlip, forceRefresh)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val allWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context!!, NoteReviewWidgetSmallMIUI::class.java))
            // When no copies are placed or the view model returns null, nothing is pushed, but the
            // refresh broadcast below can still be sent.
            if (allWidgetIds.isNotEmpty() && widgetViews != null) {
                appWidgetManager.updateAppWidget(allWidgetIds, widgetViews)
            }
            if (isNeedBroad) {
                val intent = Intent()
                intent.action = WidgetAction.ACTION_REFRESH.action
                intent.setPackage(context.packageName)
                context.sendBroadcast(intent)
            }
        }
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        val intent = Intent()
        intent.action = WidgetAction.ACTION_REFRESH.action
        intent.setPackage(context?.packageName)
        context?.sendBroadcast(intent)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        val action = intent?.action
        Log.d("NoteReviewWidgetSmall", "onReceive start，action:$action")
        // super.onReceive has already routed this action to onUpdate, which rebuilds on its own;
        // without this return the widget would be rebuilt twice.
        if (action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            return
        }
        val isNeedFlip = viewModel.isNeedFlipByAction(action)
        updateWidget(context, isNeedFlip, true, action == WidgetAction.ACTION_SMALL.action)
    }

    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        Log.d("NoteReviewWidgetSmall", "onUpdate: start")
        updateWidget(context, false, true, false)
    }
}
