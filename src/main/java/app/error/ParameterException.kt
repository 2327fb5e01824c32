/*
 * Plain exception type that holds a message string and nothing else.
 */
package app.error

class ParameterException(message: String) : Exception(message)
