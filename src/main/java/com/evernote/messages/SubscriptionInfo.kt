/*
 * Pairs a period label ("mo" or "yr") with the SKU to buy.
 */
package com.evernote.messages

data class SubscriptionInfo(val subscription: String, val sku: String)
