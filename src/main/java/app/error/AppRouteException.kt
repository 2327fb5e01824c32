/*
 * Exception type that carries only a message and no cause.
 */
package app.error

class AppRouteException(message: String) : Exception(message)
