package guide

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

/**
 * Onboarding bubbles of the mind map toolbars. Each guide key is shown once: the bubble, below the anchor, holds the
 * string resource named like the key, and a tap on it closes it.
 */
object GuideHelper {

    private const val PREFS = "guide_helper"

    fun showGuide(anchor: View?, activity: Activity, key: String) {
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (anchor == null || prefs.getBoolean(key, false)) {
            return
        }
        val textId = activity.resources.getIdentifier(key, "string", activity.packageName)
        if (textId == 0) {
            return
        }
        val padding = (12 * activity.resources.displayMetrics.density).toInt()
        val content = TextView(activity).apply {
            setText(textId)
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#E6333333"))
            setPadding(padding, padding, padding, padding)
        }
        val popup = GuidePopup.Builder(activity)
            .setAnchorView(anchor)
            .setContentView(content)
            .show() ?: return
        content.setOnClickListener { popup.dismiss() }
        prefs.edit().putBoolean(key, true).apply()
    }
}
