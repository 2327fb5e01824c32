/*
 * A clickable span for the auto-renewal phrase. On tap it hides the purchase group in the owning
 * FreeTrialPurchaseDialog, shows the terms text and retitles the dialog.
 */
package com.obnevio.freetrial

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.obnevio.R

internal class TermsClickableSpan constructor(
    private val textColor: Int,
    private val freeTrialPurchaseDialog: FreeTrialPurchaseDialog
) : ClickableSpan() {
    override fun onClick(widget: View) {
        freeTrialPurchaseDialog.run {
            findViewById<Group>(R.id.trial_purchase_group).visibility = View.GONE
            findViewById<TextView>(R.id.tv_auto_terms_content).visibility = View.VISIBLE
            findViewById<TextView>(R.id.trial_purchase_title).text = context.getString(R.string.free_trial_auto_recurring_title)
        }
    }

    /**
     * Only the color is set and super is not called, so the phrase draws in textColor without the
     * default link color and underline.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = textColor
    }
}
