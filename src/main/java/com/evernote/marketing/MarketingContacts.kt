/*
 * Keeps one lazily created instance. addContact and removeContact each pass the marketing SDK a
 * listener, which the SDK calls once it is ready.
 */
package com.evernote.marketing

import com.salesforce.marketingcloud.MarketingCloudSdk

class MarketingContacts private constructor() {

    companion object {

        @JvmStatic
        val instanceLazy = lazy { MarketingContacts() }

        @JvmStatic
        val instance by instanceLazy
    }

    fun addContact(contactKey: String) {
        MarketingCloudSdk.requestSdk(object : MarketingCloudSdk.WhenReadyListener {
            override fun ready(sdk: MarketingCloudSdk) {
                throw NullPointerException()
            }
        })
    }

    fun removeContact(contactKey: String) {
        MarketingCloudSdk.requestSdk(object :MarketingCloudSdk.WhenReadyListener {
            override fun ready(sdk: MarketingCloudSdk) {
                throw NullPointerException()
            }
        })
    }
}
