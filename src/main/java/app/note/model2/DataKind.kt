/*
 * Data kinds with string keys, indexed by value in a private map.
 */
package app.note.model2

enum class DataKind(val value: String) {
  APP_DATA("a_data"),
  CLASSIFICATION_DATA("c_data"),
  PUBLIC_NOTE_URI("public_note_uri");
  companion object {
    private val lookup = values().associateBy(DataKind::value)
  }
}
