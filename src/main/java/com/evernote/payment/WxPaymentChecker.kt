/*
 * Decides whether a sku code may be paid through WeChat. obtainInstance builds a singleton and,
 * only when none exists yet, reads three JSON config arrays. It keeps the codes whose entries
 * carry weChatDisplay, merges the AI list into both a free list and a paid list, and stores them
 * in companion fields. isSkuAllowed then checks a code against the list that matches the user's
 * basic status.
 */
package com.evernote.payment

import com.evernote.paymentNew.PayTab.base.BasePaymentFragment
import app.config2.ConfigManager
import logging3.Timber as AppLogger
import org.json.JSONArray
import app.payment3.PaymentFlowUtils

class WxPaymentChecker private constructor() {

    fun isSkuAllowed(skuCode: String?): Boolean {
        // A null or empty code, or disabled WeChat pay, returns false before any list is read.
        // Matching is exact, case-sensitive string equality.
        if (skuCode.isNullOrEmpty()) return false
        if (!BasePaymentFragment.isWeChatPayEnabled()) return false

        // Basic users are checked against the free list, everyone else against the paid list
        val list = if (PaymentFlowUtils.isBasicUser()) freeSkuCodes else paidSkuCodes
        // Example: with free = [a, b] and paid = [b, c], a basic user gets true for "a" and a
        // non-basic user gets false.
        for (item in list) {
            if (skuCode == item) return true
        }
        return false
    }

    companion object {
        @Volatile
        private var instance: WxPaymentChecker? = null

        /**
         * The arrays belong to the companion, so all instances share them. They start empty, so
         * until loading finishes every check returns false.
         */
        private var freeSkuCodes: Array<String> = emptyArray()
        private var paidSkuCodes: Array<String> = emptyArray()

        @JvmStatic
        internal fun getInstance(): WxPaymentChecker? = instance

        @JvmStatic
        internal fun setInstance(instance: WxPaymentChecker?) {
            this.instance = instance
        }

        @JvmStatic
        internal fun setFreeSkuCodes(freeSkuCodes: Array<String>) {
            this.freeSkuCodes = freeSkuCodes
        }

        @JvmStatic
        internal fun setPaidSkuCodes(paidSkuCodes: Array<String>) {
            this.paidSkuCodes = paidSkuCodes
        }

        // Collects the sku codes flagged for WeChat display from the JSON array stored under configKey
        private fun loadSkuCodes(configKey: String, sink: MutableSet<String>) {
            val value = ConfigManager.getInstance().getValue(configKey, "")
            try {
                // A value that does not parse as a JSON array is caught and logged, which leaves
                // sink unchanged for that key. Entries that are not objects, are not flagged, or
                // have an empty skuCode are skipped.
                val array = JSONArray(value)
                for (index in 0 until array.length()) {
                    val item = array.optJSONObject(index) ?: continue
                    if (!item.optBoolean("weChatDisplay", false)) continue
                    val code = item.optString("skuCode")
                    if (code.isNotEmpty()) {
                        sink.add(code)
                    }
                }
            } catch (e: Exception) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, e, "$configKey error")
                }
            }
        }

        fun obtainInstance(): WxPaymentChecker {
            // The fast path returns the volatile instance without locking. The second check inside
            // the lock makes threads that race past the first check build only one checker.
            getInstance()?.let { return it }
            return synchronized(this) {
                getInstance() ?: run {
                    val checker = WxPaymentChecker()
                    setInstance(checker)
                    try {
                        // A LinkedHashSet drops duplicate codes but keeps first-seen order, so a
                        // code found in both free and ai appears once in the free array.
                        val free = LinkedHashSet<String>()
                        loadSkuCodes("apollo_wx_pay_free", free)

                        val paid = LinkedHashSet<String>()
                        loadSkuCodes("apollo_wx_pay_paied", paid)

                        val ai = LinkedHashSet<String>()
                        loadSkuCodes("apollo_wx_pay_ai", ai)

                        // AI skus are allowed for both free and paid users
                        free.addAll(ai)
                        paid.addAll(ai)
                        setFreeSkuCodes(free.toTypedArray())
                        setPaidSkuCodes(paid.toTypedArray())
                    } catch (e: Exception) {
                        if (AppLogger.isLoggable(6, null)) {
                            AppLogger.log(6, null, e, "Failed to initialize legacy WxPaymentChecker")
                        }
                        // If loading throws, both lists are reset to empty, so every sku is
                        // refused, but the checker is still returned.
                        setFreeSkuCodes(emptyArray())
                        setPaidSkuCodes(emptyArray())
                    }
                    checker
                }
            }
        }
    }
}
