package com.evernote.ui.new_tier

/**
 * How a purchase is paid: WeChat Pay, Alipay or the account balance. UNKNOWN when no way is chosen.
 */
enum class PaymentWay {
    WX_PAY,
    ALI_PAY,
    BALANCE_PAY,
    UNKNOWN
}
