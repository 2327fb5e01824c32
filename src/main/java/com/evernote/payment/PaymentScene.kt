/*
 * Lists three payment scenes, each tied to a configuration key string.
 */
package com.evernote.payment

enum class PaymentScene(val configKey: String) {
    FREE("apollo_wx_pay_free"),
    PAID("apollo_wx_pay_paied"),
    AI("apollo_wx_pay_ai");
}
