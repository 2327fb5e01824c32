package com.evernote.marketing

import com.salesforce.marketingcloud.b

class MarketingContacts private constructor() {

    companion object {

        /**
         * Both names point to the same lazy holder, so the single instance is built on first
         * access.
         */
        @JvmStatic
        val instanceLazy = lazy { MarketingContacts() }

        @JvmStatic
        val instance by instanceLazy
    }

    fun addContact(contactKey: String) {
        b.b(object : b.a {
            override fun a(sdk: b) {
                throw NullPointerException()
            }
        })
    }

    fun removeContact(contactKey: String) {
        b.b(object :b.a {
            override fun a(sdk: b) {
                throw NullPointerException()
            }
        })
    }
}
