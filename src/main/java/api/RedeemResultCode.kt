package api

/**
 * Status codes of the membership service's trial calls (SevenDayFreeTrailRep.status.code): 0 on
 * success, as the service's other replies; IS_MEMBERSHIP when the account already has a
 * membership and cannot take the trial.
 */
enum class RedeemResultCode(val value: Int) {
    SUCCESS(0),
    IS_MEMBERSHIP(11030)
}
