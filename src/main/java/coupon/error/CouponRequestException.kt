package coupon.error

/**
 * 请求异常
 */
class CouponRequestException : Exception()
