/*
 * A standalone full-screen paywall for the calendar month view. It inflates its own layout and
 * offsets its icons below the status bar. Its close button dismisses it, and its action area opens
 * the PRO upgrade screen with the fixed source "calendar_month_view". Like BaseTaskPayWall, it
 * forces portrait while resumed and restores the orientation recorded in onAttach when stopped.
 * Unlike BaseTaskPayWall, it sends no tracking events and does not listen for payment results, so
 * it stays open after an upgrade starts.
 */
package com.evernote.task.paywall

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.AccountUtils
import com.obnevio.R
import app.image.ServiceLevel

class CalendarMonthViewPaywall : DialogFragment() {

    private val cachedViews = mutableMapOf<Int, View>()

    /**
     * Stays UNSPECIFIED when the host context is not an Activity.
     */
    private var originalOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            originalOrientation = context.requestedOrientation
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set before the dialog is created for the full-screen theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.fullscreen_dialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_calendar_month_view_pay_wall, container)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping cached views here means a recreated view is looked up fresh rather than reusing
        // detached ones.
        cachedViews.clear()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onResume() {
        // Portrait is requested before super.onResume, and only if the activity is not already in
        // it.
        if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Restores the orientation saved at attach time whenever the dialog stops.
        if (activity?.requestedOrientation != originalOrientation) {
            activity?.requestedOrientation = originalOrientation
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let {
            // Push the icons below the status bar
            with(findCachedView(R.id.iv_main_icon) as ImageView) {
                // Uses the platform status_bar_height dimension looked up by name as the top
                // margin. A failed lookup or a missing view id makes this throw.
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.setMargins(
                    0,
                    it.resources.getDimensionPixelSize(
                        it.resources.getIdentifier("status_bar_height", "dimen", "android")
                    ),
                    0,
                    0
                )
                layoutParams = params
            }
            with(findCachedView(R.id.iv_close) as ImageView) {
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.setMargins(
                    0,
                    it.resources.getDimensionPixelSize(
                        it.resources.getIdentifier("status_bar_height", "dimen", "android")
                    ),
                    0,
                    0
                )
                layoutParams = params
            }
            (findCachedView(R.id.iv_close) as ImageView).setOnClickListener {
                // dismissAllowingStateLoss lets the close work even after the activity state has
                // been saved.
                dismissAllowingStateLoss()
            }
            (findCachedView(R.id.operate_layout) as ConstraintLayout).setOnClickListener {
                // Opens the upgrade screen at PRO level while leaving this dialog shown behind it.
                startActivity(
                    NewTierCarouselActivity.newOpaqueCommerceIntent(
                        AccountUtils.accountManager().getAccount(),
                        activity,
                        true,
                        ServiceLevel.PRO,
                        "calendar_month_view",
                        null,
                        null
                    )
                )
            }
        }
    }

    /**
     * Cached View Related Start
     */
    private fun findCachedView(@IdRes viewId: Int): View? {
        // Returns the cached view or finds and caches it. Null results are not stored, and before
        // the view exists the result is null.
        return cachedViews[viewId] ?: view?.findViewById<View>(viewId)?.also {
            cachedViews[viewId] = it
        }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
