/*
 * Fetches a discount offer for the logged-in user at most once per day, as judged by
 * TimeUtils.isSameDay, shows it in a full-screen dialog, and opens its discount link when tapped.
 * requestOffer sends the request, WinbackOfferCallback passes the parsed reply to handleResponse,
 * and handleResponse stores the strategy and calls showAlert for the current activity. The object
 * holds one dialog and one strategy at a time, and dismissing the dialog clears both.
 */
package app.ui.click

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import logging3.Timber
import app.sync.SyncUtils
import interceptor.AppEventBusHolder
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.widget.AutoFitImageView
import com.evernote.ui.winback.WinbackOfferBaseStrategy
import com.evernote.ui.winback.WinbackOfferResponse
import com.evernote.util.AccountUtils
import com.evernote.util.TimeUtils
import com.obnevio.R
import deeplink.DeepLinkHelper

object WinbackOfferController {
    /**
     * Only one dialog is kept; showAlert builds a new one only when this is null or its owner
     * activity is finishing or destroyed.
     */
    private var alertDialog: Dialog? = null
    /**
     * Set by handleResponse and cleared on dismiss; showAlert returns early while it is null.
     */
    private var currentStrategy : WinbackOfferBaseStrategy? = null

    /**
     * URLs that DeepLinkHelper reports as supported start the intent it builds; others open in
     * WebActivity. In both cases the dialog is dismissed after the click is tracked.
     */
    internal fun onDiscountClick(winbackOfferStrategy: WinbackOfferBaseStrategy, activity: Activity, v: View) {
        trackEvent("click")
        if (DeepLinkHelper.isDeepLinkSupported(winbackOfferStrategy.discountUrl)) {
            val uri = winbackOfferStrategy.discountUrl
            activity.startActivity(DeepLinkHelper.getIntentForDeepLink(AccountUtils.accountManager().currentAccount(), activity, uri))
        } else {
            val intent = WebActivity.createHeaderCookieIntent(activity, Uri.parse(winbackOfferStrategy.discountUrl), true, true)
            activity.startActivity(intent)
        }
        dismissDialog()
    }

    internal fun onCloseClick(v: View) {
        dismissDialog()
    }

    /**
     * Runs as the dialog's dismiss listener, so a close tap or a discount click ends here through
     * dismissDialog, leaving nothing to show until another response arrives.
     */
    internal fun onDialogDismiss(dialog: DialogInterface) {
        alertDialog = null
        currentStrategy = null
    }

    private fun dismissDialog() {
        alertDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Prefixes the key with the current user id, so user 42 and "last_request_winback_offer_time"
     * give "42_last_request_winback_offer_time", keeping limits per user.
     */
    private fun prefKey(key: String): String {
        return AccountUtils.accountManager().currentAccount().userId().toString() + "_" + key
    }

    private fun trackEvent(action: String) {
        val properties = HashMap<String, String>()
        if (AccountUtils.accountManager().isLoggedIn()) {
            SyncUtils.putUserId(properties, "userid")
        }
        Tracker.trackEvent("winback_offer", "alert_frame", action, null, properties)
    }

    fun showAlert(activity: Activity?) {
        // No dialog is shown over a finishing activity, over NewNoteActivity, or without a
        // strategy.
        if (activity==null || activity.isFinishing) return
        if (activity is NewNoteActivity) return
        if (currentStrategy==null) return
        if (logging3.Timber.isLoggable(4, null)) {
            Timber.log(4, null, null, StringBuilder("WinbackOfferController alert \n discountImageUrl:")
                    .append(currentStrategy?.discountImageUrl)
                .append(" \n discountUrl:").append(currentStrategy?.discountUrl).toString())
        }
        val heldActivity = alertDialog?.ownerActivity
        // A dialog whose owner is finishing or destroyed is dropped without dismissing it, so the
        // new activity can get its own dialog.
        if (heldActivity != null && (heldActivity.isFinishing || heldActivity.isDestroyed)) {
            alertDialog = null
        }
        // If a dialog for a live activity already exists, nothing is rebuilt, shown or tracked.
        if (alertDialog == null) {
            var dialog: Dialog? = null
            if (!activity.isFinishing) {
                dialog = Dialog(activity)
                dialog.setOwnerActivity(activity)
                val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = layoutInflater.inflate(R.layout.dialog_winback_offer, null)
                val window = dialog.window
                window?.run {
                    setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
                    clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                }
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(view)
                // The window fills the screen, and with dimming cleared, the half-transparent
                // background set above is what covers the activity.
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                val ivClose = view.findViewById<ImageView>(R.id.iv_close)
                ivClose.setOnClickListener(WinbackOfferController::onCloseClick)

                currentStrategy?.let {
                    val ivWinback = view.findViewById<AutoFitImageView>(R.id.iv_winback_offer)
                    // A null image URL falls back to the default drawable, which is also passed as
                    // the second argument.
                    ivWinback.setImg(it.discountImageUrl?:R.drawable.icon_winback_default, R.drawable.icon_winback_default)
                    ivWinback.setOnClickListener(ClickHandler(it, activity, 0))
                }
            }

            alertDialog = dialog
            // The dismiss listener is set before show, so every later dismissal clears the shared
            // state.
            dialog?.setOnDismissListener(WinbackOfferController::onDialogDismiss)
            alertDialog?.show()
            trackEvent("show")
            // Recording the shown group name lets handleResponse skip a later offer from the same
            // group.
            AppPreferences.writeStringToFile("winback_offer_prefe", prefKey("last_alert_winback_offer_grade"), currentStrategy?.groupName?:"")
        }
    }

    internal fun handleResponse(winbackOfferController: WinbackOfferController, winbackOfferResponse: WinbackOfferResponse?) {
        if (winbackOfferResponse==null) return
        winbackOfferResponse.result?.discountInfo?.let { strategy->
            val str = AppPreferences.getStringFromFile("winback_offer_prefe", prefKey("last_alert_winback_offer_grade"), "")
            // An offer whose group matches the last one shown to this user is ignored, so the same
            // group is not shown twice.
            if (str!=null && strategy.groupName==str) return
            currentStrategy = strategy
            showAlert(AccountUtils.visibility().getCurrentActivity())
        }
    }

    fun requestOffer() {
        // Tablets never request an offer.
        if (DisplayUtils.isTablet(Evernote.getAppContext())) {
            return
        }
        if (AccountUtils.accountManager().isLoggedIn()) {
            // Zero means no request has been recorded for this user yet.
            val lastRequestTime = AppPreferences.getLongFromFile("winback_offer_prefe", prefKey("last_request_winback_offer_time"), 0L)
            if (lastRequestTime == 0L || !TimeUtils.isSameDay(lastRequestTime)) {
                // The time is saved before the request runs, so a failed request still uses up
                // that day's attempt.
                AppPreferences.writeLongToFile("winback_offer_prefe", prefKey("last_request_winback_offer_time"), System.currentTimeMillis())
                AppEventBusHolder.getInstance().newRequest().run {
                    url(AccountUtils.accountManager().currentAccount().info().serviceUrl() + "/third/marketing/winBackOffer/clientDiscount")
                    // If com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() returns null, the cookie is sent as "auth=" with no value.
                    addHeader("Cookie", "auth=" + (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: ""))
                    addParam("isItunes", "false")
                    execute(WinbackOfferCallback())
                }
            }
        }
    }
}
