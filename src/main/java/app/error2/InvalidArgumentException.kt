/*
 * A Throwable that carries only the message passed to its constructor.
 */
package app.error2

class InvalidArgumentException constructor(s: String) : Throwable(s) {
}
