/*
 * Shows a full-width dialog that explains, in one formatted sentence, how a free trial turns into
 * a recurring charge. onCreate inflates the layout, stretches the window and wires the close
 * button. It then picks one of two string formats, depending on whether a distinct discount price
 * applies. The price text comes from the purchase item, and the period words come from its next
 * period unit.
 */
package com.obnevio.freetrial

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.evernote.ui.ViewActionListener
import com.obnevio.R

class AutoRecurringDialog constructor(
        context: Context,
        private val purchaseItem: FreeTrialPurchaseItem,
        private val accountLevel: String) : AlertDialog(context, R.style.public_notebook_dialog_style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auto_recurring_dialog)
        // Assigning the edited attributes back to the window is what makes it apply the new width
        // and height.
        window?.let {
            val layoutParams = it.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = layoutParams
        }

        findViewById<ImageView>(R.id.auto_recurring_btn_close)?.let {
            it.setOnClickListener(ViewActionListener(this, 8))
        }

        val currencyPrice = purchaseItem.getPrice()
        // This when is used as an expression over PeriodUnit, so a new enum entry will not compile
        // until a string is added here and in the full-name when below.
        val periodDesc = when(purchaseItem.nextPeriodUnit){
            PeriodUnit.YEARLY -> context.getString(R.string.period_year)
            PeriodUnit.MONTHLY -> context.getString(R.string.period_month)
            PeriodUnit.DAILY -> context.getString(R.string.period_day)
        }

        // The discount sentence is used only when a discount exists and differs from the next
        // charge. A null discount, or one equal to the next charge, falls back to the single-price
        // sentence.
        if (purchaseItem.discountPrice != null && purchaseItem.discountPrice != purchaseItem.nextChargedPrice) {
            val nextPeriodDesc = when (purchaseItem.nextPeriodUnit) {
                PeriodUnit.YEARLY -> context.getString(R.string.full_name_year)
                PeriodUnit.MONTHLY -> context.getString(R.string.full_name_month)
                PeriodUnit.DAILY -> context.getString(R.string.full_name_day)
            }
            val descView = findViewById<TextView>(R.id.auto_recurring_desc)
            val format = context.getString(R.string.free_trial_auto_recurring_desc1)
            // Six arguments fill the format in order: level, free period, discounted price per
            // short period, regular price per short period, level again, and the full period name.
            descView.text = String.format(format, accountLevel, purchaseItem.freePeriod.toString(), "${purchaseItem.getDiscountPriceText()}/$periodDesc", "$currencyPrice/$periodDesc", accountLevel, nextPeriodDesc)
        } else {
            val descView = findViewById<TextView>(R.id.auto_recurring_desc)
            val format = context.getString(R.string.free_trial_auto_recurring_desc)
            descView.text = String.format(format, accountLevel, purchaseItem.freePeriod.toString(), "$currencyPrice/$periodDesc")
        }
    }
}
