/*
 * Shows a full-screen upsell dialog for one account: the upgrade control opens the premium tier
 * carousel and the close control just dismisses. onCreate wires both controls and records that the
 * upsell was seen. onStart stretches the window and matches the status bar to day or night mode.
 * An optional pending action set by the caller runs just before the carousel starts.
 */
package com.evernote.ui.note.nativehistory

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.image.ServiceLevel
import com.evernote.client.Account2
import com.evernote.ui.NewTierCarouselActivity
import com.obnevio.R

class NativeHistoryPaywallDialog(context: Context, private val account: Account2) :
    Dialog(context, R.style.NativeHistoryFullScreenDialog), View.OnClickListener {

    private var pendingAction: Runnable? = null

    fun setPendingAction(action: Runnable?) {
        pendingAction = action
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_native_history_paywall)
        // Only the close control or back dismisses it, not a tap outside.
        setCanceledOnTouchOutside(false)
        trackSawUpsell()
        findViewById<View>(R.id.native_history_paywall_upgrade).setOnClickListener(this)
        findViewById<View>(R.id.native_history_paywall_close).setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()
        // With no window yet there is nothing to size or tint.
        val window = window ?: return
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val isNightMode =
            (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        window.statusBarColor = ContextCompat.getColor(context, R.color.native_history_card)
        // The light-status-bar flag exists from API 23; it is cleared at night for light icons and
        // set by day for dark icons on the card-colored bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decor = window.decorView
            val flags = decor.systemUiVisibility
            decor.systemUiVisibility = if (isNightMode) {
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            } else {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.native_history_paywall_upgrade -> {
                trackAcceptedUpsell()
                val offerCode = getOfferCode()
                // Null or blank codes become an empty string, so "  " is passed as "".
                val offer = if (offerCode != null && !offerCode.isBlank()) offerCode else ""
                val intent = NewTierCarouselActivity.newOpaqueIntent(
                    account,
                    context,
                    true,
                    ServiceLevel.PREMIUM,
                    offer
                )
                // A non-activity context needs a new task to start an activity.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                pendingAction?.run()
                context.startActivity(intent)
                dismiss()
            }
            R.id.native_history_paywall_close -> dismiss()
        }
    }
}
