/*
 * Member types sent to the server; AI_VIP is the only one.
 */
package com.obnevio.paymentNewV2.api

enum class MemberType2(val value: String) {
    AI_VIP("AI_VIP")
}
