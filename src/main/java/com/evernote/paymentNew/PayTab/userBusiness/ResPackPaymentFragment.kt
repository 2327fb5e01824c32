/*
 * Drives the material VIP purchase screen on top of CommonPaymentFragment. It loads material VIP
 * membership data and starts with Alipay and auto-renew selected. Recurring WeChat payments switch
 * to an app-sign pay type. On success it tracks the upgrade and shows a white-on-orange result
 * dialog, and confirming that dialog finishes the activity.
 */
package com.evernote.paymentNew.PayTab.userBusiness

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import app.payment3.PaymentFlowUtils
import com.evernote.client.tracker.Tracker
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo
import com.evernote.paymentNew.PayTab.common.CommonPaymentFragment
import com.obnevio.R
import com.obnevio.material.dialog.CommonPayResultDialog
import com.obnevio.material.dialog.PayStatusDialogInfo
import com.obnevio.membership.MembershipManager
import com.obnevio.membership.model.MembershipType
import com.obnevio.wallet.peanuts.model.PeanutsPaymentInfo
import wallet.PayType

/**
 * @Description:    素材 VIP 的支付
 */
class ResPackPaymentFragment: CommonPaymentFragment() {

  override fun getPaymentInfoClass(): Class<out BasePaymentInfo> {
    return PeanutsPaymentInfo::class.java
  }

  override fun loadDisplayData() {
    PaymentFlowUtils.loadMaterialMembership(
        sessionTag,
        account,
        promoCode,
        MembershipType.MATERIAL_VIP.name,
        this
    )
  }

  override fun resetMembershipType() {
    MembershipManager.getInstance().refreshMembership(MembershipType.MATERIAL_VIP)
  }

  /**
   * The dialog background and the bottom button's text both use the fragment's background color,
   * so the white button shows its label in the theme orange. Confirming the dialog finishes the
   * activity.
   */
  override fun onPaymentCompleted() {
    Tracker.trackEvent("upgrade_peanuts", "upgrade_success_peanuts", "", null)
    val infoBuilder = PayStatusDialogInfo.Builder()
    infoBuilder.withBackgroundColor(backgroundColor)
    infoBuilder.withCloseBtnResId(R.drawable.ic_pay_result_close_white)
    infoBuilder.withLogoResID(R.drawable.ic_peanuts_upgrade_success)

    infoBuilder.withTitle(getString(R.string.peanuts_upgrade_dialog_success_title))
    infoBuilder.withTitleColor(Color.parseColor("#FFFFFF"))

    infoBuilder.withDesc(getString(R.string.peanuts_upgrade_dialog_success_desc))
    infoBuilder.withDescColor(Color.parseColor("#FFFFFF"))
    infoBuilder.withBottomBtnColor(Color.parseColor("#FFFFFF"))

    infoBuilder.withBottomBtnText(getString(R.string.back))
    infoBuilder.withBottomBtnTextColor(backgroundColor)

    val info = infoBuilder.build()
    val confirmAction: () -> Unit = {
      finishActivity()
    }
    CommonPayResultDialog.showSuccessDialog(childFragmentManager, info, confirmAction)
  }

  /**
   * After the base setup runs, shows the balance option and preselects Alipay with auto-renew
   * checked. A fresh screen therefore starts on a recurring Alipay payment.
   */
  override fun init() {
    super.init()
    balanceRadio.visibility = View.VISIBLE
    alipayRadio.isChecked = true
    recurringCheckBox.isChecked = true
  }

  /**
   * Only the auto-renew checkbox is tracked: checking it logs agreement and unchecking it logs
   * disagreement. Changes from any other button are ignored.
   */
  override fun onRecurringCheckChanged(btn: CompoundButton, isChecked: Boolean) {
    if (btn === recurringCheckBox) {
      if (isChecked) {
        Tracker.trackEvent(
            "payment",
            "agree_autorenew_agreement",
            "android", null
        )
      } else {
        Tracker.trackEvent(
            "payment",
            "disagree_autorenew_agreement",
            "android", null
        )
      }
    }
  }

  /**
   * Example: auto-renew checked with WeChat selected gives the WeChat app-sign pay type.
   * Unchecking auto-renew, or choosing Alipay instead, falls back to the base pay type.
   */
  override fun getPayType(): Int {
    return if (recurringCheckBox.isChecked && wechatRadio.isChecked)
      PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN.payType() else super.getPayType()
  }

  override fun getBackgroundColor(): Int {
    return Color.parseColor("#FF4E28")
  }

  override fun getSelectorDrawableRes(): Int = R.drawable.res_pack_payment_price_selection_selector

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    Tracker.trackEvent("upgrade_peanuts", "saw_tierselection_peanuts", "", null)
  }

}
