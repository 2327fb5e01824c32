package account

import payment.PaymentInfoCache

/**
 * What every signed-in account tells about itself, whatever kind it is.
 */
interface UserAccount {
    fun getUserId(): Int

    fun isBusinessExpired(): Boolean

    fun isNotExpired(): Boolean

    fun getPaymentInfoCache(): PaymentInfoCache
}
