package y6

/** A size that can't be measured yet: the window or view it comes from is not laid out. */
class MeasureException(message: String? = null) : Exception(message)
