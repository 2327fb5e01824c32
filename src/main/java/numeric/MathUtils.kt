package numeric

import kotlin.math.roundToInt

/**
 * Number helpers for paper sizes: a size in float pixels becomes whole pixels, rounding to the
 * nearest (500.4 -> 500, 700.6 -> 701).
 */
object MathUtils {

    @JvmStatic
    fun roundToInt(value: Float): Int = value.roundToInt()
}
