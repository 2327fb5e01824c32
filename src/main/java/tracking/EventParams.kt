package tracking

/**
 * Keys of the parameter maps sent with tracked events.
 */
object EventParams {
    const val NOTE_ID = "note_id"
    const val USER_ID = "user_id"
}
