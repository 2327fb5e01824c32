/*
 * Exception with a message only; no cause or extra fields.
 */
package app.error

class ResponseException(message: String) : Exception(message)
