/*
 * Sequences two one-time onboarding tooltips, the SSC tip first and the excerpt-new tip second,
 * each suppressed once its flag in WithoutAccountPrefs is true. The caller sets the anchors and
 * then calls startShowTips. Until popupAllowed is set, showExcerptNewTip only parks its anchor in
 * anchorNew. showPendingPopup opens that gate and shows the parked tip, either via the listener
 * given to the SSC popup or directly when the SSC tip was already seen. Each shown tip is
 * auto-dismissed 5 s later by hideRunnable, and the single guidancePopup field means a new popup
 * is built only when none is showing.
 */
package com.obnevio.cyrilin.home

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import com.obnevio.R
import com.obnevio.utils.WithoutAccountPrefs
import com.evernote.ui.helper.DisplayUtils.dpToPx
import guidance.GuidancePopup
import logging3.Timber as Logger

class FreshGuyTipHandler {
    private var anchorSsc: View? = null
    private var anchorNew: View? = null
    /**
     * Gate for the excerpt tip; once showPendingPopup sets it, it stays true for this handler's
     * lifetime.
     */
    private var popupAllowed = false
    /**
     * One shared instance, so removeCallbacks can cancel exactly the runnable posted earlier; it
     * always dismisses whichever popup is current.
     */
    private val hideRunnable = Runnable { hideTipPopup(this) }
    /**
     * The most recently built popup; checked before building another and dismissed by
     * hideRunnable.
     */
    private var guidancePopup: GuidancePopup? = null

    companion object {
        /**
         * Takes the handler explicitly because companion functions have no instance, while still
         * reaching its private fields.
         */
        fun hideTipPopup(handler: FreshGuyTipHandler) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "EVER_MARKER: FreshGuyTipHandler hideTipPopup mGuidancePopup=${handler.guidancePopup}")
            }
            handler.guidancePopup?.dismiss()
        }

        // SSC 提示关闭后，再显示等待中的摘录新功能提示
        fun showPendingPopup(handler: FreshGuyTipHandler, anchorView: View, mGuidancePopup: GuidancePopup?) {
            handler.popupAllowed = true
            // Cancels the hide still pending on the SSC anchor; otherwise it would fire within 5 s
            // and dismiss the excerpt popup about to be shown, because hideRunnable dismisses
            // whatever popup is current.
            handler.removeHideCallback(anchorView)
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "EVER_MARKER: FreshGuyTipHandler showPendingPopup anchorView=${handler.anchorNew}")
            }
            handler.anchorNew?.let { handler.showExcerptNewTip(it) }
            // Cleared after use so a later startShowTips cannot show the same parked anchor again.
            handler.anchorNew = null
        }
    }


    fun setAnchorNew(anchorNew: View?) {
        this.anchorNew = anchorNew
    }

    fun setAnchorSsc(anchorSsc: View?) {
        this.anchorSsc = anchorSsc
    }


    /**
     * Three outcomes: flag already set does nothing, closed gate parks the anchor, and otherwise
     * the tip is shown, scheduled to hide after 5 s and flagged as seen.
     */
    fun showExcerptNewTip(anchorView: View) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: FreshGuyTipHandler showExcerptNewTip anchorView=$anchorView")
        }
        if (!shouldShowExcerptNew(anchorView.context)) {
            return
        }
        if (!popupAllowed) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "EVER_MARKER: FreshGuyTipHandler showExcerptNewTip pending ssc tip, show later")
            }
            anchorNew = anchorView
            return
        }
        showPopupByContent(anchorView, R.string.txt_tip_fresh_guy_excerpt_new, null)
        hidePopupDelayed(anchorView)
        setShowExcerptNew(anchorView.context)
    }

    fun startShowTips() {

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: FreshGuyTipHandler startShowTips anchorSSC=$anchorSsc, anchorNew=$anchorNew")
        }

        // The SSC tip takes precedence; in this branch the excerpt tip is reached only through
        // showPendingPopup.
        anchorSsc?.let { anchorSSC ->
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "EVER_MARKER: FreshGuyTipHandler showSSCTip")
            }
            if (shouldShowSsc(anchorSSC.context)) {
                showPopupByContent(anchorSSC, R.string.txt_tip_fresh_guy_ssc, GuidancePopup.Listener { popup ->
                    showPendingPopup(this, anchorSSC, popup)
                })
                hidePopupDelayed(anchorSSC)
                setSSCShow(anchorSSC.context)
            } else {
                // The SSC tip was already seen, so the gate opens at once and any parked excerpt
                // tip is shown.
                showPendingPopup(this, anchorSSC, null)
            }
            // Cleared so a second startShowTips call takes the excerpt branch instead of repeating
            // the SSC logic.
            anchorSsc = null
        } ?: run {
            // Reached only without an SSC anchor; the excerpt tip appears only if the gate was
            // opened earlier.
            anchorNew?.let { anchor ->
                showExcerptNewTip(anchor)
                anchorNew = null
            }
        }
    }

    /**
     * With a default of false, a fresh install shows the tip; setSSCShow writing true is what
     * suppresses it afterwards.
     */
    fun shouldShowSsc(context: Context): Boolean {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: FreshGuyTipHandler shouldShowSSC")
        }

        if (WithoutAccountPrefs.getBoolean(context, "show_ssc_popup", false)) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "EVER_MARKER: FreshGuyTipHandler shouldShowSSC false")
            }
            return false
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: FreshGuyTipHandler shouldShowSSC true")
        }
        return true

    }

    fun shouldShowExcerptNew(context: Context): Boolean {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: FreshGuyTipHandler shouldShowExcerptNew")
        }
        // True means the tip was already shown once; setShowExcerptNew writes it.
        if (WithoutAccountPrefs.getBoolean(context, "show_new_excerpt_popup", false)) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "EVER_MARKER: FreshGuyTipHandler shouldShowExcerptNew false ")
            }
            return false
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: FreshGuyTipHandler shouldShowExcerptNew true ")
        }
        return true

    }

    private fun setShowExcerptNew(context: Context) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: FreshGuyTipHandler setShowExcerptNew")
        }
        WithoutAccountPrefs.putBoolean(context, "show_new_excerpt_popup", true)
    }

    private fun setSSCShow(context: Context) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: FreshGuyTipHandler setSSCShow")
        }
        WithoutAccountPrefs.putBoolean(context, "show_ssc_popup", true)
    }

    private fun showPopupByContent(view: View, stringRes: Int, listener: GuidancePopup.Listener?) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: FreshGuyTipHandler showPopupByContent mGuidancePopup=$guidancePopup")
        }
        // Prevents stacking: while the current popup is showing, this call shows nothing.
        val canShow = guidancePopup == null || !guidancePopup!!.isShowing
        if (canShow) {
            val builder = GuidancePopup.GuidancePopupBuilder(view.context)
            builder.anchor(view)
            builder.gravity(Gravity.BOTTOM)
            builder.showArrow(false)
            builder.arrowWidth(dpToPx(view.context, 12))
            builder.arrowHeight(dpToPx(view.context, 6))
            builder.arrowDrawable(ContextCompat.getDrawable(view.context, R.drawable.ic_marker_guid_arrow))
            builder.listener(listener)
            builder.text(stringRes)
            builder.dismissOnTouchOutside(true)
            builder.focusable(true)
            guidancePopup = builder.build()
            // Set on the built window, so these values win over the builder's focusable(true);
            // touches pass through to the screen beneath, and the interceptor returning false
            // consumes nothing.
            guidancePopup?.popupWindow?.isTouchable = false
            guidancePopup?.popupWindow?.isFocusable = false
            guidancePopup?.popupWindow?.isOutsideTouchable = true
            guidancePopup?.popupWindow?.setTouchInterceptor(View.OnTouchListener { _, _ -> false })
            guidancePopup?.show()
        }
    }

    private fun hidePopupDelayed(anchorView: View) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: FreshGuyTipHandler hidePopupDelayed anchorView=$anchorView")
        }
        // Removing first keeps only one pending hide, so showing again restarts the timer rather
        // than adding a second one.
        removeHideCallback(anchorView)
        // 5*1000L = 5000 ms, run on the anchor view's UI thread.
        anchorView.postDelayed(hideRunnable, 5*1000L)
    }

    private fun removeHideCallback(anchorView: View) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: FreshGuyTipHandler removeHideCallback anchorView=$anchorView")
        }
        anchorView.removeCallbacks(hideRunnable)
    }
}
