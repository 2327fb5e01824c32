/*
 * Exception type that carries only a message and no cause.
 */
package app.error

class DownloadException(message: String) : Exception(message)
