package payment

/**
 * The account's last payment details as the app keeps them between runs: the product bought (its
 * SKU) and the key of the upgrade it unlocked; each is null until a purchase was made.
 */
interface PaymentInfoCache {
    val sku: String?

    val upgradeKey: String?

    /** A purchase is known. */
    fun hasPayment(): Boolean = sku != null
}
