/*
 * Fixed priority levels, each an object with an integer value: normal is 0 and high is 2.
 */
package app.ble.request

sealed class Priority(val value: Int) {
    /** 一般优先级 */
    object NormalPriority : Priority(0)

    /** 高优先级 */
    object HighPriority : Priority(2)
}
