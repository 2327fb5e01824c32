/*
 * Exception subclass that carries only the given message text.
 */
package error

class ErrorException(errorMsg: String) : Exception(errorMsg)
