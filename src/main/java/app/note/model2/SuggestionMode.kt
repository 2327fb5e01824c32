/*
 * Suggestion modes with integer codes, where MANUALLY_SET is -1 and NOT_SET is 0.
 */
package app.note.model2

enum class SuggestionMode(val value: Int) {
  MANUALLY_SET(-1), NOT_SET(0), TYPE_AND_LOCATION(1), CALENDAR(2), SMART(3);
  companion object {
    private val lookup = values().associateBy(SuggestionMode::value)
  }
}
