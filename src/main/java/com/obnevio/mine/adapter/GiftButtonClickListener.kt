/*
 * When a row is clicked, opens the gift-right dialog screen for that row's gift type and button
 * type, using the row view's context.
 */
package com.obnevio.mine.adapter

import android.view.View
import com.evernote.ui.GiftRightDialogActivity

class GiftButtonClickListener(
    private val giftType: GiftRightDialogActivity.GiftType?,
    private val holder: GiftIconViewHolder,
    private val buttonType: GiftRightDialogActivity.GiftButtonType
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // With no gift type the click does nothing.
        giftType?.let {
            holder.itemView.context.startActivity(
                GiftRightDialogActivity.buildIntent(
                    holder.itemView.context,
                    it,
                    buttonType
                )
            )
        }
    }
}
