/*
 * Recognition types with integer codes.
 */
package app.note.model2

enum class RecognitionType(val value: Int) {
  NONE(0), IMAGE(1), ALTERNATE_DATA(2), ALTERNATE_DATA_LARGE(3), DOCUMENT_SEARCH_STRING(4);
  companion object {
    private val lookup = values().associateBy(RecognitionType::value)
    /**
     * Null or unknown codes give null; for example, 2 gives ALTERNATE_DATA.
     */
    fun fromValue(integer: Int?): RecognitionType? = integer?.let { lookup[it] }
  }
}
