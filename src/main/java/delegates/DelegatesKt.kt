/*
 * Factory returning a delegate that throws when read before any assignment.
 */
package delegates

fun <T : Any> notNull(): ReadWriteProperty<Any?, T> = NotNullVar()
