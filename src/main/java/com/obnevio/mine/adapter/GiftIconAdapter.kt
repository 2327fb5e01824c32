/*
 * Shows gift icons as titled rows; each pair holds the icon and whether it is enabled. The flag
 * picks the enabled or disabled drawable, the title's enabled state and the dialog button type.
 * The icon maps to a gift type, which goes to a click listener that opens the gift dialog.
 */
package com.obnevio.mine.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.evernote.util.AccountUtils
import androidx.recyclerview.widget.RecyclerView
import com.evernote.payment.GiftIcon
import com.evernote.ui.GiftRightDialogActivity
import com.obnevio.R

class GiftIconAdapter(private val items: List<Pair<GiftIcon, Boolean>>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as GiftIconViewHolder
        (items[position]).run {
            holder.itemView.run {
                findViewById<TextView>(R.id.tv_icon_title).setText(first.appNameRes)
                // The drawable goes in the top slot, above the title text; zero leaves the other
                // sides empty.
                findViewById<TextView>(R.id.tv_icon_title).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    if (second) first.enableDrawable else first.disableDrawable,
                    0,
                    0
                )
                // Example: the pair (GIFT_ICON_EVER_TASK, false) binds the disabled drawable, a
                // disabled title, gift type GIFT_TYPE_TASK and button SHOW_UPGRADE.
                findViewById<TextView>(R.id.tv_icon_title).isEnabled = second
                // Icons other than the five listed map to null, so clicking their rows has no
                // effect.
                val giftType = when (first) {
                    // The verse type is chosen by AccountUtils.accountManager().account.accountInfo.isSuperVip() each time the row binds.
                    GiftIcon.GIFT_ICON_VERSE -> if (AccountUtils.accountManager().account.accountInfo.isSuperVip()) GiftRightDialogActivity.GiftType.GIFT_TYPE_VERSE_SVIP else GiftRightDialogActivity.GiftType.GIFT_TYPE_VERSE_PRO
                    GiftIcon.GIFT_ICON_EVER_TASK -> GiftRightDialogActivity.GiftType.GIFT_TYPE_TASK
                    GiftIcon.GIFT_ICON_EVER_MIND -> GiftRightDialogActivity.GiftType.GIFT_TYPE_EVER_MIND
                    GiftIcon.GIFT_ICON_NOTE_IT -> GiftRightDialogActivity.GiftType.GIFT_TYPE_NOTE_IT
                    GiftIcon.GIFT_ICON_COLLECTION -> GiftRightDialogActivity.GiftType.GIFT_TYPE_COLLECTION
                    else->null
                }
                // Enabled rows get the jump button, disabled rows the upgrade button.
                val buttonType = if (second) GiftRightDialogActivity.GiftButtonType.SHOW_JUMP else GiftRightDialogActivity.GiftButtonType.SHOW_UPGRADE
                // A new listener is set on every bind, so a recycled row takes the current item's
                // gift and button types.
                setOnClickListener(
                    GiftButtonClickListener(
                        giftType,
                        holder,
                        buttonType
                    )
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GiftIconViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_mine_icon,
                parent,
                false
            )
        )
    }
}
