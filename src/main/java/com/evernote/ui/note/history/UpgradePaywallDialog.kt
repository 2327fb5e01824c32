/*
 * Shows a centred upgrade prompt that neither the back key nor an outside tap can close, so only
 * its two buttons dismiss it. Creating it logs a paywall-shown event for the note and user. The
 * yes button logs a pay-page event, opens the tier carousel for the business level and then
 * dismisses. The no button only dismisses.
 */
package com.evernote.ui.note.history

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.ui.NewTierCarouselActivity
import com.obnevio.R
import app.image.ServiceLevel

class UpgradePaywallDialog
    constructor(
        context: Context,
        private var noteGuid: String,
        private var account: Account2
    ) : Dialog(context, R.style.Base_Theme_Evernote_Light_Dialog),
            View.OnClickListener {

    private lateinit var upgradeYes: TextView
    private lateinit var upgradeNo: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_upgrade_paywall)
        window?.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        Tracker.trackEvent(
            "RTE",
            "show_notehistory_paywall",
            "from_notehistory_rte",
            "note_id=$noteGuid,user_id=${account.userId},offer_code: note_history")
        // These are bound after setContentView has inflated the layout; the click listener set
        // below is what routes both buttons to onClick.
        upgradeYes = findViewById(R.id.upgrade_yes)
        upgradeNo = findViewById(R.id.upgrade_no)

        upgradeYes.setOnClickListener(this)
        upgradeNo.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        val id = view?.id
        // A null view, or an id that matches neither button, falls through and does nothing.
        id?.let {
            when (id) {
                R.id.upgrade_yes -> {
                    Tracker.trackEvent(
                        "RTE",
                        "show_pay_page",
                        "from_notehistory_rte",
                        "note_id=$noteGuid,user_id=${account.userId},offer_code: note_history")

                    // The carousel is launched from the dialog's own context, with the same
                    // account the events were logged under.
                    context.startActivity(
                        NewTierCarouselActivity.newOpaqueIntent(
                            account,
                            context,
                            true,
                            ServiceLevel.BUSINESS,
                            "everscan"
                        )
                    )
                    // Dismisses only after the activity has been started, so the prompt closes
                    // whether or not the user goes on to pay.
                    dismiss()
                }

                R.id.upgrade_no -> {
                    dismiss()
                }
            }
        }
    }
}
