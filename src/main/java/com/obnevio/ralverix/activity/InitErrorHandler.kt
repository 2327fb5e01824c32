/*
 * Handles an initialization failure by clearing the activity's drawing flag and logging the
 * throwable.
 */
package com.obnevio.ralverix.activity

internal class InitErrorHandler(
private val activity: RalveRixContentRealTimeActivity
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        RalveRixContentRealTimeActivity.getDrawing(activity).set(false)
        RalveRixContentRealTimeActivity.logError(activity, "初始化视图异常", error)
    }
}
