/*
 * Kinds of chat list entries: question, answer, or divider.
 */
package app.state

enum class ChatItemType {
    QUESTION, ANSWER, DIVIDER
}
