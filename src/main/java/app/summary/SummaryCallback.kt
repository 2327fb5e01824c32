/*
 * Receives the outcome of a summary request: the summary text, or a bare failure.
 */
package app.summary

/**
 * 总结回调接口
 */
interface SummaryCallback {
    fun onSuccess(summary: String)
    fun onFailure()
}
