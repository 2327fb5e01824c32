package com.obnevio.studentcertify.model

import androidx.annotation.Keep
import certification.CertificationStatus
import com.evernote.paymentNew.PayTab.userBusiness.superVip.model.SuperVipPaymentInfoWrapper

/**
 * showLoading starts true while skuResponse and certifyStatus are still null.
 */
@Keep
data class StudentCertifyUiState(
    val showLoading: Boolean = true,
    val skuResponse: SuperVipPaymentInfoWrapper? = null,
    val certifyStatus: CertificationStatus? = null
) {
    // A null response once loading is over is a failed request (as UiStateCollector reads it).
    val error: Boolean get() = !showLoading && skuResponse == null

    // False when the response says the account's plan cannot be certified here (an iOS-paid one).
    val bindNewAlipayAccount: Boolean get() = skuResponse?.isSupport() ?: true
}
