/*
 * Three stages, declared in the order question, answer, analyzing, with ordinals that follow that
 * order.
 */
package app.status2

enum class QaStage {
    QUESTION,
    ANSWER,
    ANALYZING,
}
