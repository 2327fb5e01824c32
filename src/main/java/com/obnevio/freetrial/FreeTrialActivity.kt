/*
 * Hosts the free-trial purchase screen. The launching intent carries the trial level, offer code,
 * version and an optional purchase; onCreate passes these to FreeTrialViewModel and then shows
 * FreeTrialFragment. Payment outcomes arrive through the view model's paymentStateData and go to
 * onPaymentResult. That method either shows a success dialog for SUPER_VIP or swaps in a
 * payment-finish fragment. A cancelled result for request code 1006 makes the payment manager
 * query the current order.
 */
package com.obnevio.freetrial

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import com.evernote.payment.PaymentFinishFragment
import com.evernote.payment.PaymentFinishFragmentPro
import com.evernote.payment.PaymentManager
import com.evernote.payment.PaymentResult
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.LocaleUtil
import com.obnevio.R
import com.obnevio.material.dialog.CommonPayResultDialog
import com.obnevio.material.dialog.PayStatusDialogInfo
import app.image.ServiceLevel
import logging3.Timber as Logger

class FreeTrialActivity : EvernoteFragmentActivity() {

    companion object {

        /**
         * Extra keys here must match the ones onCreate reads; a null offer code is stored as an
         * empty string.
         */
        fun createIntent(
            context: Context,
            trialLevel: TrialLevel,
            paymentOfferCode: String?,
            trialVersion: Int = 0,
            purchase: FreeTrialPurchase? = null
        ): Intent = Intent(context, FreeTrialActivity::class.java).apply {
            // The cast selects the Parcelable overload of putExtra.
            putExtra("trial_level", trialLevel as Parcelable)
            putExtra("paymentOfferCode", paymentOfferCode ?: "")
            putExtra("trial_version", trialVersion)
            putExtra("trial_purchase", purchase)
        }

        /**
         * Runs on every paymentStateData update; a null or unsuccessful result leaves the screen
         * unchanged.
         */
        fun onPaymentResult(activity: FreeTrialActivity, paymentResult: PaymentResult?) {
            if (paymentResult == null || !paymentResult.success) {
                return
            }

            FreeTrialHelper.clearPurchase(true)

            // The level chosen in the view model decides which success UI appears.
            val purchaseItem = activity.viewModel.getPurchaseItem()

            if (purchaseItem?.purchaseLevel == PurchaseLevel.SUPER_VIP) {

                // One color value is shared by the title and the bottom button.
                val color = Color.parseColor("#371A0C")

                CommonPayResultDialog.showSuccessDialogWithSvip(
                    activity.supportFragmentManager,
                    true,
                    PayStatusDialogInfo.Builder().apply {
                        withBackground(R.drawable.bg_super_pay_success)
                        withCloseBtnResId(R.drawable.ic_pay_result_close_black)
                        withLogoResID(R.drawable.ic_super_pay_success)
                        withTitle(activity.getString(R.string.super_vip_upgrade_success_title))
                        withTitleColor(color)
                        withDesc(activity.getString(R.string.super_vip_upgrade_success_desc))
                        withDescColor(Color.parseColor("#A36B33"))
                        withBottomBtnColor(color)
                        withBottomBtnText(activity.getString(R.string.back))
                        withBottomBtnTextColor(Color.parseColor("#F9D8A7"))
                    }.build(),
                    FinishActivityAction(activity)
                )

                // The SUPER_VIP path ends here and never reads paymentInfo.
                return
            }

            // Without paymentInfo, no finish fragment is shown.
            paymentResult.paymentInfo?.let { paymentInfo ->

                val serviceLevel = when (activity.viewModel.getPurchaseItem()?.purchaseLevel ?: PurchaseLevel.PLUS) {
                    // A missing purchase item falls back to PLUS, as do levels not listed.
                    PurchaseLevel.PLUS -> ServiceLevel.PLUS
                    PurchaseLevel.PRE -> ServiceLevel.PREMIUM
                    PurchaseLevel.PRO -> ServiceLevel.PRO
                    else -> ServiceLevel.PLUS
                }

                // PRO gets its own finish fragment; PLUS and PREMIUM share the other one.
                val fragment = (if (serviceLevel == ServiceLevel.PRO) {
                    PaymentFinishFragmentPro()
                } else {
                    PaymentFinishFragment()
                }).apply {
                    // The combo name uses the Chinese text only under a Chinese locale with a
                    // non-null name object; otherwise it uses the English text. A missing text
                    // becomes an empty string.
                    arguments = bundleOf(
                        "SERVICE_LEVEL" to serviceLevel,
                        "ORDER_NUMBER" to paymentInfo.orderId,
                        "COMBO_NAME" to if (LocaleUtil.isChineseLocale(activity.resources.configuration.locale) && paymentInfo.name != null) {
                            paymentInfo.name?.cn.orEmpty()
                        } else {
                            paymentInfo.name?.en.orEmpty()
                        },
                        "COMBO_PRICE" to paymentInfo.orderDebit,
                        "TOTAL_PRICE" to paymentInfo.orderTotal,
                        "RECURRING" to paymentInfo.isRecurring
                    )
                }
                // Replaces the current fragment in the same container.
                activity.showFragment(fragment)
            }
        }
    }
    /**
     * Scoped to this activity, so the selected trial survives configuration changes.
     */
    private val viewModel by viewModels<FreeTrialViewModel>()
    /**
     * Lazy, so the intent extra is read on first use rather than at construction.
     */
    private val trialVersion by lazy { intent.getIntExtra("trial_version", 0) }
    private var paymentOfferCode: String = ""

    override fun isPinLockable(): Boolean = false

    @Suppress("DEPRECATION")
    override fun setStatusBarColor() {
        window?.statusBarColor = Color.TRANSPARENT
    }

    override fun getLayoutId(): Int = R.layout.activity_free_trial

    override fun onCreate(savedInstanceState: Bundle?) {
        // Lets content draw behind the system bars, matching the transparent status bar set above.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)

        // The observer follows this activity's lifecycle and only delivers while the activity is
        // at least started.
        viewModel.paymentStateData.observe(this) { onPaymentResult(this, it) }

        paymentOfferCode = intent.getStringExtra("paymentOfferCode").orEmpty()

        // A missing trial level finishes the activity instead of selecting a trial.
        val trial = intent.getParcelableExtra<TrialLevel>("trial_level")
        if (trial == null) {
            finish()
        } else {
            val purchase = intent.getParcelableExtra<FreeTrialPurchase>("trial_purchase")

            viewModel.selectTrial(trial, trialVersion, purchase)
        }

        val fragment = FreeTrialFragment().apply {
            arguments = bundleOf(
                "paymentOfferCode" to paymentOfferCode,
                "trial_version" to trialVersion
            )
        }

        showFragment(fragment)
    }

    private fun showFragment(fragment: Fragment) {
        // Any exception from the transaction is swallowed. commitAllowingStateLoss lets the
        // replace run even after state has been saved.
        runCatching {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a cancelled result for request code 1006 is handled, by querying the current order
        // again.
        if (resultCode == RESULT_CANCELED && requestCode == 1006) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "FreeTrialActivity  onActivityResult ---  PAYMENT_RESULT_CODE_ALIRECURRING")
            }
            PaymentManager.getInstance(account!!.info()).queryCurrentOrder()
        }
    }
}
