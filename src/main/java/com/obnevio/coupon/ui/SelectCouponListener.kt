/*
 * Handles taps from the coupon adapter by changing selection flags in the dialog's coupons,
 * refreshing only rows that changed, publishing the choice to the shared view model and closing
 * the dialog.
 */
package com.obnevio.coupon.ui

import com.obnevio.coupon.adapter.SelectCouponAdapter

class SelectCouponListener(private val dialog: SelectCouponDialog) : SelectCouponAdapter.CouponSelectListener {

	override fun onCouponSelected(position: Int) {
		dialog.coupons.forEachIndexed { index, userCoupon ->
			when {
				index == position && !userCoupon.selected -> {
					userCoupon.selected = true
					dialog.adapter?.notifyItemChanged(position)
				}
				index != position && userCoupon.selected -> {
					userCoupon.selected = false
					dialog.adapter?.notifyItemChanged(index)
				}
				else -> {
					userCoupon.selected = index == position
				}
			}

			// After the when, only the tapped index can be selected, so usedCoupon is set once and
			// the quantity is reset to 0.
			if (userCoupon.selected) {
				dialog.viewModel.usedCoupon.value = userCoupon
				dialog.viewModel.setSelectedQuantity(0)
			}
		}
		dialog.dismiss()
	}

	override fun onCouponDeselected(position: Int) {
		dialog.coupons[position].selected = false
		dialog.adapter?.notifyItemChanged(position)
		dialog.viewModel.usedCoupon.value = null
		dialog.viewModel.setSelectedQuantity(0)
		dialog.dismiss()
	}

}
