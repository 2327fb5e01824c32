package com.evernote.client

import payment.PaymentInfoCache

/**
 * The payment details read once from the account info when first asked for.
 */
class EditorIntentFactory(override val sku: String?, override val upgradeKey: String?) : PaymentInfoCache
