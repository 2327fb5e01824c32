/*
 * Sealed value that holds exactly one Left result or one Right result.
 */
package either

sealed class Either<out L, out R> {

    data class Left<out L>(val a: L) : Either<L, Nothing>()

    data class Right<out R>(val b: R) : Either<Nothing, R>()

}
