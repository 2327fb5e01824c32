/*
 * Four states of an analysis: unknown, in progress, succeeded, failed.
 */
package app.state

/**
 * 分析状态
 */
enum class AnalyzeStatus {
    UNKNOWN_GRANT_ANALYZE_STATUS,
    ANALYZING,
    ANALYZE_SUCCESS,
    ANALYZE_FAILED
}
