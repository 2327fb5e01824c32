/*
 * Reasons Collect is unavailable, each flagging whether its entry point still shows.
 */
package app.collect.availability

enum class AvailabilityResult(val showEntryPoint: Boolean) {

  NO_ACCOUNT(showEntryPoint = false),

  WRONG_TEST_GROUP(showEntryPoint = false),

  ACCOUNT_TOO_NEW(showEntryPoint = true),

  BLOCKED(showEntryPoint = true)
}
