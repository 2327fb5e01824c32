package outcome

/**
 * The result of a call that may throw: Success carries its data, Failure the throwable caught.
 */
sealed class Outcome<out T> {

    data class Success<out T>(val data: T) : Outcome<T>()

    data class Failure(val error: Throwable) : Outcome<Nothing>()
}
