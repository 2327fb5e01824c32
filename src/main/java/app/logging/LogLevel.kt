/*
 * Severities in ascending declaration order, which comparisons use, so NONE ranks above all three.
 */
package app.logging

enum class LogLevel {
    DEBUG, INFO, ERROR, NONE
}
