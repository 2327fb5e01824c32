/*
 * Handles changes through one androidx Observer whose meaning depends on kind. Kind 0 expects
 * target to be a nullable EvernoteFragmentActivity, host to be a ToolCashierVM and each value to
 * be a Boolean, and it opens the receive-coupon dialog. Any other kind expects a
 * LibraryThirdPartyDetailBinding, a ThirdPartyMaterialDetailActivity and ThirdPartyMaterial
 * values, and fills in the material detail views. The casts are not checked against kind, so
 * mismatched arguments throw ClassCastException on the first change.
 */
package com.obnevio.coupon.controller

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R
import com.obnevio.coupon.model.respone.UserCoupon
import com.obnevio.coupon.ui.ReceiveCouponDialog
import com.obnevio.coupon.viewmodel.ToolCashierVM
import com.obnevio.databinding.LibraryThirdPartyDetailBinding
import com.obnevio.library.ThirdPartyMaterialDetailActivity
import com.obnevio.library.bean.ThirdPartyMaterial

class SwitchingObserver(
    private val target: Any?,
    private val host: Any,
    private val kind: Int
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val activity = target as EvernoteFragmentActivity?
                val vm = host as ToolCashierVM
                // Only true opens the dialog, and only when there is an activity and a non-empty
                // recommended list, which is passed under extra_coupon_list.
                if (value as Boolean) {
                    val lay = vm.recommendedCoupons.value
                    if (activity != null && lay != null && lay.isNotEmpty()) {
                        ReceiveCouponDialog().apply {
                            arguments = Bundle().apply {
                                putParcelableArrayList("extra_coupon_list", lay as? ArrayList<UserCoupon>)
                            }
                        }.show(activity.supportFragmentManager, "CouponDialog")
                    }
                }
            }
            else -> {
                val binding = target as LibraryThirdPartyDetailBinding
                val activity = host as ThirdPartyMaterialDetailActivity
                val item = value as ThirdPartyMaterial
                // The spec and size lines change only when the material has an image, e.g. 800 by
                // 600 shows "800 X 600 px"; otherwise they keep their earlier text.
                item.materialImage?.also { image ->
                    binding.tvSpec.text = activity.getString(R.string.pay_wall_dialog_material_basic_info_picture_size, "${image.width} X ${image.height} px")
                    binding.tvSize.text = activity.getString(R.string.pay_wall_dialog_material_basic_info_file_size,
                        "${image.maxStoreSize} - ${item.assetFormat}")
                }
                // The title view is made visible for a non-empty title but never hidden here; its
                // text is set either way.
                if (item.title.isNotEmpty()) {
                    binding.tvMaterialTitle.visibility = View.VISIBLE
                }
                binding.tvMaterialTitle.text = item.title
            }
        }
    }
}
