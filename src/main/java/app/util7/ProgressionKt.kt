/*
 * Computes the last element that a stepped progression from start toward end actually reaches, in
 * Int and Long versions that share one algorithm. Both rely on a floor-style modulo that returns a
 * residue in [0, y) for positive y.
 */
package app.util7

internal fun getLastElementInt(start: Int, end: Int, step: Int): Int {
    val result = when {
        step > 0 -> when {
            start >= end -> end
            else -> {
                // For start 1, end 10, step 4, the residues 2 and 1 differ by 1, so the result is
                // 10 - 1 = 9, matching 1, 5, 9.
                val temp2 = end.modFloor(step).minus(start.modFloor(step))
                end.minus(temp2.modFloor(step))
            }
        }
        step < 0 -> {
            when {
                start <= end -> end
                else -> {
                    // Mirrors the positive case using the step's magnitude. For start 10, end 2,
                    // step -3, the residues 1 and 2 differ by -1, floored to 2, so 2 + 2 = 4,
                    // matching 10, 7, 4.
                    val temp1 = 0.minus(step).let { temp4 ->
                        val temp3 = start.modFloor(temp4).minus(end.modFloor(temp4))
                        end.plus(temp3.modFloor(temp4))
                    }
                    temp1
                }
            }
        }
        else -> {
            throw IllegalArgumentException("Step is zero.")
        }
    }
    return result
}

internal fun getLastElementLong(start: Long, end: Long, step: Long): Long {
    val result = when {
        step > 0 -> when {
            start >= end -> end
            else -> {
                val temp2 = end.modFloor(step).minus(start.modFloor(step))
                end.minus(temp2.modFloor(step))
            }
        }
        step < 0 -> {
            when {
                start <= end -> end
                else -> {
                    val temp1 = 0.minus(step).let { temp4 ->
                        val temp3 = start.modFloor(temp4).minus(end.modFloor(temp4))
                        end.plus(temp3.modFloor(temp4))
                    }
                    temp1
                }
            }
        }
        else -> {
            throw IllegalArgumentException("Step is zero.")
        }
    }
    return result

}

private fun Int.modFloor(y: Int): Int {
    val m = this % y
    return if (m < 0) m + y else m
}

private fun Long.modFloor(y: Long): Long {
    val m = this % y
    return if (m < 0) m + y else m
}
