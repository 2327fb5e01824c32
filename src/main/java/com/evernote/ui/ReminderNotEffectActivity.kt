/*
 * Shows the reminder-not-effective screen with a tinted status bar and attaches click listeners to
 * one image view and three text views. Views are reached through findCachedViewById, which keeps
 * found views in viewCache so repeat lookups skip findViewById.
 */
package com.evernote.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evernote.task.ui.activity.ActivityClickRouter
import com.evernote.task.ui.activity.ButtonClickRouter
import com.evernote.task.ui.activity.NavigationClickListener
import com.evernote.ui.EvernoteActivity
import com.evernote.util.StatusBarUtils
import com.obnevio.R

class ReminderNotEffectActivity : EvernoteActivity() {
    @JvmField
    var viewCache: MutableMap<Int, View> = mutableMapOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_reminder_not_effect)
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#F7F7FA"))
        (findCachedViewById(R.id.iv_left) as ImageView).setOnClickListener(ActivityClickRouter(this, 1))
        (findCachedViewById(R.id.tv_battery) as TextView).setOnClickListener(ButtonClickRouter(this, 1))
        (findCachedViewById(R.id.tv_save_power) as TextView).setOnClickListener(NavigationClickListener(this, 1))
        (findCachedViewById(R.id.tv_background) as TextView).setOnClickListener(ClickDispatchListener(this, 0))
    }

    /**
     * Finds a view by id, caching found views for later lookups
     */
    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        // Only non-null results are cached, so an id missing from the layout is searched again on
        // every call. Nothing here ever clears the cache.
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
    companion object {
        const val defaultValue: Int = 0
    }
}
