/*
 * Declares an interface extending p0_2 that adds P, taking a value and returning a Boolean.
 */
package kotlinx.coroutines

interface x_2<T>: p0_2<T> {

    fun P(value: T) : Boolean
}
