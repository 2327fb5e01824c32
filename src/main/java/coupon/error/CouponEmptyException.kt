package coupon.error

/**
 * 首页无数据: the paged search ended (status 19005) on its first page, so there are no results at
 * all (EMBookSearchViewModel's BookPagingSource). Callers show the empty view for it instead of a
 * load error.
 */
class CouponEmptyException : Exception()
