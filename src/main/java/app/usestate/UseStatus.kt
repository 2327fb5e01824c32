/*
 * Three usage stages, not started, in use and ended, with codes 0 to 2.
 */
package app.usestate

enum class UseStatus(val code: Int) {
    USE_NOT_START(0),

    USING(1),

    USE_END(2)
}
