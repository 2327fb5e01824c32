package app.feature.print.account

/**
 * What kind of user the signed-in accounts make: the active account is a business one
 * (BUSINESS_BUSINESS); a personal account while a business account is also signed in
 * (BUSINESS_PERSIONAL); a personal account alone (PERSIONAL); no one signed in (EN).
 */
enum class AccountKind {
    BUSINESS_BUSINESS,
    BUSINESS_PERSIONAL,
    PERSIONAL,
    EN
}
