/*
 * Shows a panel explaining permissions on top of an activity's content, then takes it off again on
 * a later resume. Permission values are first turned into title/content string pairs. Both routes
 * then check the enabled flag and, on the UI thread, join the pairs into one text, inflate a
 * tagged view and add it to the android.R.id.content frame. A lifecycle observer removes that
 * tagged view later, and errors at any step are swallowed, so nothing is shown.
 */
package com.evernote.android.permissions

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.evernote.android.permission.Permission
import com.obnevio.R

object PermissionExplainLayer {

    /**
     * Checked by both the show and remove entry points; while false, the default, neither one
     * touches any view.
     */
    private var enabled = false

    private fun addCustomExplainLayer(activity: Activity, customExplainItems: List<Pair<String, String>>, useFirstTitle: Boolean, contentParent: FrameLayout) {
        try {
            val sb = StringBuilder()
            // Titles are written only when there is more than one item: [(A, a), (B, b)] gives
            // "A\na\n\nB\nb\n", while [(A, a)] gives just "a\n".
            val mult = customExplainItems.size > 1
            for (index in customExplainItems.indices) {
                val explain = customExplainItems[index]
                val title = explain.first
                val content = explain.second
                if (mult) {
                    sb.append(title)
                    sb.append('\n')
                }
                sb.append(content)
                sb.append('\n')
                if (index < customExplainItems.size - 1) {
                    sb.append('\n')
                }
            }
            val contentText = sb.toString()
            // With useFirstTitle the header is the first item's title; otherwise it is the generic
            // title string.
            val title = if (useFirstTitle) customExplainItems.firstOrNull()?.first ?: activity.getString(R.string.permission_explain_title) else activity.getString(R.string.permission_explain_title)
            val bindView = inflateExplainView(activity, contentText, title) ?: return
            contentParent.addView(bindView)
            // For an activity that is not a ComponentActivity no observer is registered, so the
            // layer stays until showExplainLayer is called.
            val act = activity as? ComponentActivity ?: return

            // Set on ON_CREATE and cleared on every ON_RESUME, so at a resume it tells whether a
            // create came just before.
            var create = false
            val observer = object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    try {
                        if (event == Lifecycle.Event.ON_CREATE) {
                            create = true
                        }
                        // addObserver replays events up to the current state, so the first
                        // ON_RESUME seen follows an ON_CREATE and is skipped. The next resume
                        // without a fresh create removes the layer and unregisters the observer.
                        if (event == Lifecycle.Event.ON_RESUME) {
                            if (!create) {
                                showExplainLayer(activity)
                                act.lifecycle.removeObserver(this)
                            }
                            create = false
                        }
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            act.lifecycle.removeObserver(this)
                        }
                    } catch (t: Throwable) {
                        // Unregisters after any error, so a failing callback is not run again.
                        act.lifecycle.removeObserver(this)
                    }
                }
            }
            act.lifecycle.addObserver(observer)
        } catch (t: Throwable) {
        }
    }

    /**
     * Returns null for a null activity, a missing content view or any thrown error.
     */
    private fun findContentLayout(activity: Activity?): FrameLayout? {
        return try {
            val contentParent = activity?.findViewById<FrameLayout>(android.R.id.content) ?: return null
            contentParent
        } catch (t: Throwable) {
            null
        }
    }

    private fun inflateExplainView(activity: Activity?, explainText: String?, title: String): View? {
        return try {
            val act = activity ?: return null
            val contentParent = findContentLayout(act) ?: return null
            // Inflated against the content frame to get its layout params but not attached; the
            // caller adds it.
            val bindView = act.layoutInflater.inflate(R.layout.layout_permission_explain_layer, contentParent, false)

            val card = bindView.findViewById<View>(R.id.card_permission_explain_layer)
            val cardLayoutParams = card.layoutParams as FrameLayout.LayoutParams
            // Offsets the card by the status bar height so it starts below that bar.
            cardLayoutParams.topMargin = getStatusBarHeight(act)
            card.layoutParams = cardLayoutParams

            val tips = bindView.findViewById<TextView>(R.id.tv_permission_explain_title)
            tips?.text = title

            bindView.findViewById<TextView>(R.id.tv_permission_explain)?.text = explainText

            // showExplainLayer finds the layer by this exact tag.
            bindView.tag = "PermissionExplainLayer"
            bindView
        } catch (t: Throwable) {
            null
        }
    }

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    @JvmStatic
    fun showPermissionExplain(activity: Activity?, permissions: List<Permission>) {
        val act = activity ?: return
        if (permissions.isEmpty()) return
        val explainItems = permissions.map {
            val explainTitle = act.getString(
                    when (it) {
                        Permission.STORAGE -> R.string.permission_explain_storage_name
                        Permission.CAMERA -> R.string.permission_explain_camera_name
                        Permission.CALENDAR -> R.string.permission_explain_calendar_name
                        Permission.MICROPHONE -> R.string.permission_explain_video_name
                        Permission.LOCATION -> R.string.permission_explain_location_name
                        Permission.CONTACTS -> R.string.permission_explain_contacts_name
                        Permission.BLUETOOTH_SCAN -> R.string.permission_explain_ble_scan_name
                        else -> R.string.permission_explain_title
                    })
            val explainContent = act.getString(
                    when (it) {
                        Permission.STORAGE -> R.string.permission_explain_storage
                        Permission.CAMERA -> R.string.permission_explain_camera
                        Permission.CALENDAR -> R.string.permission_explain_calendar
                        Permission.MICROPHONE -> R.string.permission_explain_video
                        Permission.LOCATION -> R.string.permission_explain_location
                        Permission.CONTACTS -> R.string.permission_explain_contacts
                        Permission.BLUETOOTH_SCAN -> R.string.permission_explain_ble_scan
                        else -> R.string.permission_explain
                    })
            explainTitle to explainContent
        }
        showCustomExplainLayer(act, explainItems, false)
    }

    /**
     * Gated by enabled like the show path, so clearing the flag first leaves the layer up.
     * findViewWithTag returns one match, so each call removes at most one layer.
     */
    fun showExplainLayer(activity: Activity?) {
        if (!enabled) return
        val act = activity ?: return
        findContentLayout(act)?.let {
            act.runOnUiThread {
                // Takes the explain layer added by addCustomExplainLayer off the content layout
                it.findViewWithTag<View>("PermissionExplainLayer")?.let { layer -> it.removeView(layer) }
            }
        }
    }

    @SuppressLint("InternalInsetResource")
    fun getStatusBarHeight(context: Context): Int {
        // 25dp rounded to pixels: for example, density 2.0 gives 25 * 2 + 0.5 = 50.5, truncated to
        // 50.
        val defaultSize = (25 * context.resources.displayMetrics.density + 0.5f).toInt()
        return try {
            // A missing system dimen gives id 0, which makes getDimensionPixelSize throw and fall
            // back to defaultSize.
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            context.resources.getDimensionPixelSize(resourceId)
        } catch (t: Throwable) {
            defaultSize
        }
    }

    /**
     * Returns quietly when disabled, when given a null activity or an empty list, or when no
     * content frame is found.
     */
    fun showCustomExplainLayer(activity: Activity?, customExplainItems: List<Pair<String, String>>, useFirstTitle: Boolean) {
        if (!enabled) return
        val act = activity ?: return
        if (customExplainItems.isEmpty()) return
        findContentLayout(act)?.let {
            act.runOnUiThread {
                addCustomExplainLayer(act, customExplainItems, useFirstTitle, it)
            }
        }
    }

}
