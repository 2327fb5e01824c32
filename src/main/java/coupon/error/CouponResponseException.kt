package coupon.error

/**
 * 返回数据异常
 */
class CouponResponseException : Exception()
