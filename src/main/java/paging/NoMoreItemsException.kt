package paging

/**
 * The error a paged list's load state carries when the source has no further items: the end of the
 * list, not a failure (the footer and load-state views tell it apart from real errors).
 */
class NoMoreItemsException : Exception()
