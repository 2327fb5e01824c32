package coupon.error

/**
 * 分页结束: the paged search ended (status 19005) after its first page; there are no more results
 * to load.
 */
class EndOfPagingException : Exception()
