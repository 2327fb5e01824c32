package app.note.cursor

/**
 * Whether an attachment's data is on the device, as the editor shows it (the names are the values
 * the editor receives and reports as "state").
 */
enum class AttachmentState {
    loading,
    loaded,
    unloaded;

    fun equalsName(name: String?): Boolean = this.name == name
}
