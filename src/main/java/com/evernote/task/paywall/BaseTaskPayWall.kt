/*
 * A full-screen dialog base for task-feature upsells. Subclasses supply the title, subtitle and
 * button text, plus a label. The base inflates a shared layout and fills it, and it tracks saw,
 * dismissed and accepted events under that label. While resumed it forces the host activity into
 * portrait, and in onStop it restores the orientation recorded at attach time. It is registered
 * with RxBus from onCreate to onDestroy, so a successful PaymentResult closes it. Views are looked
 * up through a per-id cache that is emptied when the view is destroyed.
 */
package com.evernote.task.paywall

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.obnevio.rxbus.RxBus
import com.evernote.client.tracker.Tracker
import com.evernote.payment.PaymentResult
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.rxbus.RxBusSubscribe
import logging3.Timber as Logger
import app.image.ServiceLevel

abstract class BaseTaskPayWall : DialogFragment() {

    /**
     * Maps a view id to its view. findCachedView fills it lazily and clearViewCache empties it;
     * subclasses may replace both with their own map.
     */
    protected open val cachedViews = mutableMapOf<Int, View>()

    @StringRes
    abstract fun getTitleRes(): Int

    @StringRes
    abstract fun getSubTitleRes(): Int

    @StringRes
    abstract fun getOperateTitleRes(): Int

    /**
     * Used as the tracking label and also passed as the source argument of the upgrade screen's
     * intent.
     */
    abstract fun getLabel(): String

    /**
     * Stays UNSPECIFIED if the fragment is attached to a context that is not an Activity, and
     * onStop then restores UNSPECIFIED.
     */
    private var originalOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            originalOrientation = context.requestedOrientation
        }
    }

    /**
     * Called by RxBus while registered. A failed payment leaves the dialog open, and
     * dismissAllowingStateLoss lets it close even after the activity state has been saved.
     */
    @Keep
    @SuppressWarnings("unused")
    @RxBusSubscribe
    fun onPaymentComplete(bean: PaymentResult) {
        if (bean.success) {
            dismissAllowingStateLoss()
        }
    }

    private fun trackAction(action: String) {
        val label = getLabel()
        Tracker.trackEvent("task", action, label, null)
        // The guard skips building the debug message unless debug logging is enabled.
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "【Task】trackEvent: action=$action, label=$label")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Register with RxBus
        RxBus.getDefault().register(this)
        // The style has to be set in onCreate, before the dialog is built, for the full-screen
        // theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.fullscreen_dialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_common_task_pay_wall, container)
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy means no payment event reaches a fragment that is
        // already destroyed.
        RxBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onResume() {
        // The requested orientation is written only when it differs, so an activity already in
        // portrait gets no repeated request.
        if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Puts back whatever the activity requested before this dialog attached.
        if (activity?.requestedOrientation != originalOrientation) {
            activity?.requestedOrientation = originalOrientation
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sent each time the view is created, so a recreated view is tracked again.
        trackAction("saw_upsell")
        context?.let {
            // Push the icons below the status bar
            with(findCachedView(R.id.iv_main_icon) as ImageView) {
                // The top margin is the platform's status_bar_height dimension, looked up by name.
                // If that identifier resolves to 0, getDimensionPixelSize throws. The cast throws
                // if the layout lacks iv_main_icon.
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.setMargins(
                    0,
                    it.resources.getDimensionPixelSize(
                        it.resources.getIdentifier("status_bar_height", "dimen", "android")
                    ),
                    0,
                    0
                )
                // Assigning layoutParams back makes the view lay out again with the new margin.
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
            (findCachedView(R.id.iv_close) as ImageView).setOnClickListener { handleClick(this, it) }
            (findCachedView(R.id.iv_main_icon) as ImageView).setImageResource(R.drawable.bg_month_view_pay_wall)
            (findCachedView(R.id.tv_title) as TextView).setText(getTitleRes())
            (findCachedView(R.id.tv_sub_title) as TextView).setText(getSubTitleRes())
            (findCachedView(R.id.tv_operate_title) as TextView).setText(getOperateTitleRes())
            (findCachedView(R.id.operate_layout) as ConstraintLayout).setOnClickListener { handleClick(this, it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        /** The close button's click: tracks the dismissal and closes the paywall. */
        fun dismissClick(target: BaseTaskPayWall, view: View): Unit = with(target) {
            trackAction("dismissed_upsell")
            dismissAllowingStateLoss()
        }

        /** The clicks of the two buttons, also reached through the click dispatchers. */
        fun handleClick(target: BaseTaskPayWall, view: View): Unit = with(target) {
            // Any id other than iv_close, in practice operate_layout, counts as acceptance. The
            // paywall stays open after the upgrade screen starts and closes only on a successful
            // PaymentResult.
            when (view.id) {
                R.id.iv_close -> dismissClick(target, view)
                else -> {
                    trackAction("accepted_upsell")
                    startActivity(
                        NewTierCarouselActivity.newOpaqueCommerceIntent(
                            AccountUtils.accountManager().getAccount(),
                            activity,
                            true,
                            ServiceLevel.PRO,
                            getLabel(),
                            null,
                            null
                        )
                    )
                }
            }
        }
    }

    /**
     * Cached View Related Start
     */
    protected open fun clearViewCache() {
        // Called from onDestroyView so that no views from a destroyed hierarchy are kept.
        cachedViews.clear()
    }

    protected open fun findCachedView(@IdRes viewId: Int): View? {
        // A null lookup is not cached, so a missing id is searched again on every call. Before the
        // view exists, the result is null.
        return cachedViews[viewId] ?: view?.findViewById<View>(viewId)?.also {
            cachedViews[viewId] = it
        }
    }
}
