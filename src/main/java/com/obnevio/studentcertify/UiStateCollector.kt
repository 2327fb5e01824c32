/*
 * Renders each StudentCertifyUiState emitted by the payment view model onto
 * StudentCertifyPaymentActivity. The when branches are checked in order. While showLoading is
 * true, skuResponse is ignored, and the loading indicator replaces the payment content. Once
 * loading ends, a null skuResponse shows the error view, an unsupported response shows the
 * unsupported view, and a supported one shows the payment view.
 */
package com.obnevio.studentcertify

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.obnevio.R
import com.obnevio.studentcertify.model.StudentCertifyUiState
import com.obnevio.studentcertify.view.RingProgressBar
import kotlinx.coroutines.flow.FlowCollector

/**
 * UiState收集器
 */
class UiStateCollector(private val activity: StudentCertifyPaymentActivity) :
    FlowCollector<StudentCertifyUiState> {
    /**
     * Each emitted state is applied in full, so a later state replaces the views set by an earlier
     * one.
     */
    override suspend fun emit(value: StudentCertifyUiState) {
        val skuResponse = value.skuResponse
        when {
            // 加载中
            value.showLoading -> {
                activity.findViewById<LinearLayout>(R.id.sc_payment_success_container)
                    ?.visibility = View.VISIBLE
                activity.findViewById<RingProgressBar>(R.id.sc_content_loading_bar)
                    ?.visibility = View.VISIBLE
                activity.findViewById<Group>(R.id.sc_payment_group)?.visibility = View.GONE
                // Besides hiding the group, each view the group references is hidden directly by
                // its id.
                activity.findViewById<Group>(R.id.sc_payment_group)?.referencedIds?.let {
                    if (it.isNotEmpty()) {
                        for (element in it) {
                            activity.findViewById<View>(element).visibility = View.GONE
                        }
                    }
                }
                // The purchase button is disabled and shows the loading text, so it cannot be
                // tapped until a later state updates it.
                activity.findViewById<TextView>(R.id.sc_payment_purchase)?.isEnabled = false
                activity.findViewById<TextView>(R.id.sc_payment_purchase)?.text =
                    activity.getString(R.string.student_certify_purchase_loading)

            }
            // 异常
            skuResponse == null -> {
                // A null response once loading has finished is treated as an error.
                StudentCertifyPaymentActivity.showError(activity, null, 1)
            }
            // 获取成功不支持认证
            !skuResponse.isSupport() -> {
                StudentCertifyPaymentActivity.showUnsupportedView(activity)
            }
            // 获取成功支持认证
            else -> {
                StudentCertifyPaymentActivity.showPaymentSuccess(activity)
            }
        }
    }
}
