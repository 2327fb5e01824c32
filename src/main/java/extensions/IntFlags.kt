@file:JvmName("IntFlags")

package extensions

/**
 * 0/1 flags as the database columns and the server's replies carry them: 1 is true, anything else
 * (0, or the -1 a reader puts in for a missing value) is false.
 */
fun Int.toBoolean(): Boolean = this == 1

fun isTrue(value: Int): Boolean = value == 1
