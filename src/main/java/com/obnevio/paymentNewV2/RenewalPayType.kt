/*
 * Names recurring payment type codes and classifies raw codes as Alipay or WeChat Pay recurring.
 */
package com.obnevio.paymentNewV2

/**
 * Payment type codes for recurring payments
 */
enum class RenewalPayType(val code: Int) {
    ALIPAY_WEB_RECURRING(14),
    ALIPAY_APP_RECURRING(15),
    ALIPAY_H5_RECURRING(16),
    FREE_WITH_ALIPAY_SIGN(35),
    FREE_WITH_ALIPAY_H5_SIGN(36),
    WXPAY_PAY_WITH_WXPAY_WEB_SIGN(31),
    WXPAY_PAY_WITH_WXAPY_APP_SIGN(32),
    WXPAY_PAY_WITH_WXPAY_H5_SIGN(33),
    FREE_WITH_WXPAY_SIGN(34);

    companion object {
        /**
         * The check uses literal codes, not the enum entries, so a new entry must also be added to
         * the matching list.
         */
        fun isAlipayRecurring(code: Int): Boolean {
            return code in listOf(14, 15, 16, 35, 36)
        }

        fun isWxPayRecurring(code: Int): Boolean {
            return code in listOf(31, 32, 33, 34)
        }
    }
}
