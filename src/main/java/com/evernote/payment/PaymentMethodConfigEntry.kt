/*
 * Holds one SKU's parsed display flags; a null defaultPayment means the key was absent.
 */
package com.evernote.payment

import com.evernote.ui.new_tier.PaymentWay

data class PaymentMethodConfigEntry(
    val showAliPay: Boolean,
    val showWeChatPay: Boolean,
    val defaultPayment: PaymentWay?
)
