package network

/**
 * The outcome of a request: the data it returned, or the exception it failed with.
 */
sealed class Result<out T> {

    data class Success<out T>(val data: T) : Result<T>()

    data class Error(val exception: Throwable) : Result<Nothing>()
}
