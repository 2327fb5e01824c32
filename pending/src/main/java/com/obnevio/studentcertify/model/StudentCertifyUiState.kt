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
)
