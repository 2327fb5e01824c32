/*
 * Handles two click actions picked by kind. Kind 0 closes a popup and then triggers the regenerate
 * icon on a chat answer's view holder. Any other kind opens a coupon selection dialog for the view
 * model's product, passing the product code, the selected coupon code and the coupon list as
 * bundle arguments.
 */
package com.obnevio.ai.talk.ui

import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.coupon.model.respone.UserCoupon
import com.obnevio.coupon.ui.SelectCouponDialog
import com.obnevio.coupon.viewmodel.ToolCashierVM

/**
 * Shared click listener; [kind] selects which click action runs on the given arguments.
 */
class TalkAiCouponClickListener(
    private val first: Any?,
    private val second: Any?,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val popup = first as PopupWindow
                val holder = second as RecyclerView.ViewHolder
                popup.dismiss()
                // The holder must be an AnswerViewHolder; if its regenerate icon is null, the
                // popup still closes but nothing is clicked.
                holder.let { viewHolder ->
                    (viewHolder as TalkAIChatAdapter.AnswerViewHolder).regenerateIcon?.performClick()
                }
            }
            else -> {
                val viewModel = first as ToolCashierVM
                val activity = second as EvernoteFragmentActivity?
                val productCode = viewModel.productCode
                // The dialog opens only when the product code is set, the coupon list is non-empty
                // and an activity was supplied; otherwise the click does nothing.
                if (!productCode.isNullOrEmpty()) {
                    val coupons = viewModel.coupons.value
                    if (!coupons.isNullOrEmpty()) {
                        // With no coupon selected, the selected-coupon argument is an empty
                        // string.
                        val couponCode = viewModel.selectedCoupon.value?.couponCode ?: ""
                        if (activity != null && !productCode.isNullOrEmpty() && coupons.isNotEmpty()) {
                            val dialog = SelectCouponDialog()
                            val bundle = Bundle()
                            bundle.putString("extra_product_code", productCode)
                            bundle.putString("extra_coupon_selected", couponCode)
                            // putParcelableArrayList takes an ArrayList, so the coupon list is
                            // cast to one before it goes into the bundle.
                            bundle.putParcelableArrayList("extra_coupon_list", coupons as ArrayList<UserCoupon>)
                            dialog.arguments = bundle
                            dialog.show(activity.supportFragmentManager, "SelectCouponDialog")
                        }
                    }
                }
            }
        }
    }
}
