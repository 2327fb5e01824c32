/*
 * Drives the AI VIP purchase screen on CommonPaymentFragment and loads AI VIP membership data.
 * When isSingleSkuMode holds, it swaps in a plus-level SKU adapter, and with the balance hidden
 * also a vertical layout and a custom divider. Its own views never show the balance option.
 * Submission refuses WeChat auto-renew while the recurring month SKU is selected. Offer codes
 * containing "transcriptions" send view, click and success tracking to a separate category. On
 * success it shows a white-on-purple result dialog that finishes the activity.
 */
package com.evernote.paymentNew.PayTab.userBusiness.aiPack

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.helper.CommonUtils
import app.image.ServiceLevel
import app.payment3.PaymentFlowUtils
import app.payment3.PaymentUtils
import cashier.PaymentPlan
import com.evernote.client.tracker.Tracker
import com.evernote.payment.PaymentUtil
import com.evernote.paymentNew.BaseSkuListAdapter
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo
import com.evernote.paymentNew.PayTab.common.CommonPaymentFragment
import com.evernote.paymentNew.PayTab.userBusiness.aiPack.model.WalnutAiPaymentInfo
import com.evernote.paymentNew.SkuListAdapterV2
import com.evernote.ui.EvernoteFragment
import com.evernote.util.LocaleUtils2
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.album.widget.divider.Api21ItemDivider
import com.obnevio.material.dialog.CommonPayResultDialog
import com.obnevio.material.dialog.PayStatusDialogInfo
import com.obnevio.membership.MembershipManager
import com.obnevio.membership.model.MembershipType
import wallet.PayType

class AiPaymentFragment: CommonPaymentFragment() {

  /**
   * On an error in single-SKU mode, rebuilds the SKU list before the base class handles the state
   * change.
   */
  override fun onPaymentStateChanged(isError: Boolean) {
    if (isError && isSingleSkuMode) {
      setupSkuList()
    }
    super.onPaymentStateChanged(isError)
  }

  override fun getPaymentInfoClass(): Class<out BasePaymentInfo> {
    return WalnutAiPaymentInfo::class.java
  }

  override fun loadDisplayData() {
    PaymentFlowUtils.loadMaterialMembership(
          sessionTag, account, promoCode,
        MembershipType.AI_VIP.name,
        this
    )
  }

  /**
   * Screen-view, upgrade-click and success tracking all branch on this check.
   */
  private fun isTranscriptionsFlow(): Boolean {
    return offerCode.contains("transcriptions")
  }

  /**
   * Returns early when no SKU provider is set. If auto-renew, WeChat and the recurring month SKU
   * are all chosen, it shows a toast suggesting Alipay and stops. If reading the SKU data throws,
   * the error is only logged and payment still goes ahead. The transcriptions click is tracked
   * after the base submission returns.
   */
  override fun submitPayment() {
    val skuProvider = this.skuProvider ?: return
    try {
      if (recurringCheckBox.isChecked && wechatRadio.isChecked && skuProvider.targetSkuData().isRecurringMonthSelected) {
        ToastUtils.show(R.string.pay_ai_suggest_alipay)
        return
      }
    } catch (e: Exception) {
      LOGGER.error(
        "ai begin payment error!",
        e
      )
    }
    super.submitPayment()
    if (isTranscriptionsFlow()) {
      Tracker.trackEvent("transcriptions", "click_upgrade_walnuts", offerCode, null)
    }
  }

  /**
   * The custom divider applies only when single-SKU mode and a hidden balance both hold; every
   * other case uses the base decoration.
   */
  override fun createSkuItemDecoration(): RecyclerView.ItemDecoration {
    return if (isSingleSkuMode) {
      if (isBalanceHidden) {
        Api21ItemDivider(
          0,
          CommonUtils.dpToPx(requireContext(), 16f),
          CommonUtils.dpToPx(requireContext(), 2f)
        )
      } else super.createSkuItemDecoration()
    } else super.createSkuItemDecoration()
  }

  override fun createSkuLayoutManager(): LinearLayoutManager {
    return if (isSingleSkuMode) {
      if (isBalanceHidden) {
        LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
      } else super.createSkuLayoutManager()
    } else super.createSkuLayoutManager()
  }

  override fun resetMembershipType() {
    MembershipManager.getInstance().refreshMembership(MembershipType.AI_VIP)
  }

  override fun createSkuAdapter(): BaseSkuListAdapter<*> {
    return if (isSingleSkuMode) SkuListAdapterV2(
      this,
      mActivity,
      true,
      ServiceLevel.PLUS
    ) else super.createSkuAdapter()
  }

  /**
   * True when PaymentUtils.hasMultiSkuCashier accepts the target SKU data, and false when no SKU
   * provider is set. The error handling, decoration, layout manager and adapter choices all branch
   * on this result.
   */
  override fun isSingleSkuMode(): Boolean {
    return skuProvider?.run { PaymentUtils.hasMultiSkuCashier(this@AiPaymentFragment, targetSkuData()) } ?: false
  }

  override fun onPaymentCompleted() {
    if (isTranscriptionsFlow()) {
      Tracker.trackEvent("transcriptions", "upgrade_success_walnuts", offerCode, null)
    } else {
      Tracker.trackEvent(
        "upgrade_walnuts",
        "upgrade_success_walnuts", "", null
      )
    }
    val infoBuilder = PayStatusDialogInfo.Builder()
    infoBuilder.withBackgroundColor(backgroundColor)
    infoBuilder.withCloseBtnResId(R.drawable.ic_pay_result_close_white)
    infoBuilder.withLogoResID(R.drawable.ic_ai_pay_success)
    infoBuilder.withTitle(getString(R.string.ai_pack_upgrade_success_title))
    infoBuilder.withTitleColor(Color.parseColor("#FFFFFF"))
    infoBuilder.withDesc(getString(R.string.ai_pack_upgrade_success_desc))
    infoBuilder.withDescColor(Color.parseColor("#FFFFFF"))
    infoBuilder.withBottomBtnColor(Color.parseColor("#FFFFFF"))
    infoBuilder.withBottomBtnText(getString(R.string.back))
    infoBuilder.withBottomBtnTextColor(backgroundColor)
    val info = infoBuilder.build()
    // The dialog reuses the background color for its bottom button text, and confirming finishes
    // the activity.
    CommonPayResultDialog.showSuccessDialog(childFragmentManager, info) { finishActivity() }
  }

  /**
   * Auto-renew with WeChat selected uses the WeChat app-sign pay type; any other combination uses
   * the base pay type.
   */
  override fun getPayType(): Int {
    return if (recurringCheckBox.isChecked && wechatRadio.isChecked) PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN.payType() else super.getPayType()
  }

  override fun getBackgroundColor(): Int {
    return Color.parseColor("#7861FF")
  }

  override fun getSelectorDrawableRes(): Int {
    return R.drawable.ai_pack_payment_price_selection_selector
  }

  override fun onResume() {
    super.onResume()
    if (isTranscriptionsFlow()) {
      Tracker.trackEvent("transcriptions", "saw_tierselection_walnuts", offerCode, null)
    } else {
      Tracker.trackEvent(
        "upgrade_walnuts",
        "saw_tierselection_walnuts", "", null
      )
    }
  }

  /**
   * The banner container may be absent from the layout. When present it is shown, and the font
   * spacer is visible only for Chinese locales. Alipay and auto-renew are then preselected. The
   * common problem section is bound for the AI walnut plan only if its container exists.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val comingSoonBannerContainer: LinearLayout? = view.findViewById(R.id.ai_coming_banner_container)
    val stylePadding: View? = view.findViewById(R.id.ai_font_view)
    problemContainer = view.findViewById(R.id.payment_common_problem_container)
    if (null != comingSoonBannerContainer) {
      if (LocaleUtils2.isChinese()) {
        stylePadding?.visibility = View.VISIBLE
      } else {
        stylePadding?.visibility = View.GONE
      }
      comingSoonBannerContainer.visibility = View.VISIBLE
    }
    alipayRadio.isChecked = true
    recurringCheckBox.isChecked = true
    problemContainer?.let {
      PaymentUtil.bindCommonProblemSection(
        mActivity,
        it, PaymentPlan.AI_WALNUT.value)
    }
  }

  /**
   * Ignores isVisible and always hides both balance views, so calls through the base class never
   * show the balance option here.
   */
  override fun setBalanceVisible(isVisible: Boolean) {
    balanceRadio?.visibility = View.GONE
    balanceText?.visibility = View.GONE
  }

  /**
   * Assigned in onViewCreated; stays null if the layout has no problem container.
   */
  private var problemContainer: View? = null
}
