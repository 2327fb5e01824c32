/*
 * Account tiers; toStringValue gives lowercase names, except PRO, which maps to professional.
 */
package account

enum class AccountType {
    BASIC,
    PLUS,
    PREMIUM,
    BUSINESS,
    PRO;

    fun toStringValue(): String {
        return when (this) {
            BASIC -> "basic"
            PLUS -> "plus"
            PREMIUM -> "premium"
            BUSINESS -> "business"
            PRO -> "professional"
        }
    }
}
