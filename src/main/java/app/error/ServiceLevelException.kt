/*
 * Exception with a message only; no cause or extra fields.
 */
package app.error

class ServiceLevelException(message: String) : Exception(message)
