package notestate

/**
 * The bits of a note's state mask (the state_mask column of notes and linked_notes) that the note list shows.
 */
object NoteFlags {

    /** Set by DataLossReportHelper.logServerError when the service refused the note's upload (a data error). */
    const val SYNC_ERROR = 64

    /** Set by NoteMetaFactory.markNoteLocked when a draft of the note is opened; cleared when the draft is committed. */
    const val LOCKED = 4

    /** The note's last upload was refused, so its local changes are not on the service. */
    @JvmStatic
    fun isSyncError(stateMask: Int): Boolean {
        return stateMask and SYNC_ERROR != 0
    }

    /** The note is marked locked by an open draft. */
    @JvmStatic
    fun isFlagSet(stateMask: Int): Boolean {
        return stateMask and LOCKED != 0
    }
}
