package callback

/**
 * Told when something the caller shows has changed and must be redrawn (the cashier's prices
 * after the used coupon changed).
 */
interface RefreshCallback {
    fun refresh()
}
