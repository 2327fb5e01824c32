/*
 * Hosts a GnomeFreeTrialFragment, given this activity's intent extras, in an edge-to-edge window.
 * It tells GnomeEngine the purchase screen is up from onStart until onPause, and asks
 * PaymentManager to re-check orders on resume and when request 1006 returns cancelled.
 */
package com.evernote.engine.gnome

import android.content.Intent
import android.os.Bundle
import androidx.core.view.WindowCompat
import com.evernote.payment.PaymentManager
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R

class GnomeFreeTrialActivity : EvernoteFragmentActivity() {

    override fun getLayoutId(): Int = R.layout.activity_gnome_free_trail

    override fun createFragment(): EvernoteFragment {
        return GnomeFreeTrialFragment().also {
            it.arguments = intent.extras
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs ahead of super.onCreate, so the window setting is in place before any base-class
        // setup.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Only for auto-renewing accounts: with the premium flag set it queries pending orders,
        // otherwise paid ones.
        if (PaymentManager.getInstance(account.info).isAutoRenew) {
            //Query payment
            if (PaymentManager.getInstance(account.info).isPremiumFlag) {
                PaymentManager.getInstance(account.info).queryOrderPending()
            } else {
                PaymentManager.getInstance(account.info).queryOrderPaid()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        GnomeEngine.getInstance().setOnPurchaseScreen(false)
    }

    override fun onStart() {
        super.onStart()
        GnomeEngine.getInstance().setOnPurchaseScreen(true)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result or request only removes dialog 7052, and only if it is showing.
        if (resultCode == RESULT_CANCELED && requestCode == 1006) {
            //query purchase if cancel purchase flow
            PaymentManager.getInstance(account.info)
                .queryCurrentOrder()
        } else if (isDialogShowing(7052)) {
            betterRemoveDialog(7052)
        }
    }

    override fun isPinLockable() = false
}
