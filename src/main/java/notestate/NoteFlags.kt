package notestate

/**
 * The bits of a note's state mask (the state_mask column of notes and linked_notes) that the note list shows.
 */
object NoteFlags {

    /** Set by DataLossReportHelper.logServerError when the service refused the note's upload (a data error). */
    const val SYNC_ERROR = 64

    /** Set by NoteMetaFactory.markNoteLocked when a draft of the note is opened; cleared when the draft is committed. */
    const val LOCKED = 4

    /** A note of a co-space whose size passes the space plan's single-note size limit (the service refuses its upload). */
    const val PAYWALL_SINGLE_NOTE_SIZE = 128

    /** A note of a co-space past the space plan's number of notes. */
    const val PAYWALL_SINGLE_NOTE_NUMBER = 256

    /** A rich-text note of a co-space past the space plan's rich-text size. */
    const val PAYWALL_RICH_TEXT_SIZE = 512

    /** The rich-text size notice of a co-space note opens the plan's upgrade when tapped. */
    const val PAYWALL_RICH_TEXT_TAPPABLE = 1024

    /** Any of the co-space plan's limits holds the note. */
    @JvmStatic
    fun hasPaywallFlag(stateMask: Int): Boolean =
        stateMask and (PAYWALL_SINGLE_NOTE_SIZE or PAYWALL_SINGLE_NOTE_NUMBER or PAYWALL_RICH_TEXT_SIZE or PAYWALL_RICH_TEXT_TAPPABLE) != 0

    @JvmStatic
    fun exceedsSingleNoteSizeLimit(stateMask: Int): Boolean = stateMask and PAYWALL_SINGLE_NOTE_SIZE != 0

    @JvmStatic
    fun exceedsSingleNoteNumber(stateMask: Int): Boolean = stateMask and PAYWALL_SINGLE_NOTE_NUMBER != 0

    @JvmStatic
    fun exceedsRichTextSize(stateMask: Int): Boolean = stateMask and PAYWALL_RICH_TEXT_SIZE != 0

    @JvmStatic
    fun isRichTextSizeTappable(stateMask: Int): Boolean = stateMask and PAYWALL_RICH_TEXT_TAPPABLE != 0

    /** The note's last upload was refused, so its local changes are not on the service. */
    @JvmStatic
    fun isSyncError(stateMask: Int): Boolean {
        return stateMask and SYNC_ERROR != 0
    }

    /** Bits 1 and 2: the note's content needs repair (1 is set when the editor kept content.enml.prev as a backup);
     *  EnmlAsyncTask's repair clears both. */
    const val CORRUPTED = 3

    /** The note's content is marked for repair, so it is not touched until repaired. */
    @JvmStatic
    fun isCorrupted(stateMask: Int): Boolean = stateMask and CORRUPTED != 0

    /** The note is marked locked by an open draft. */
    @JvmStatic
    fun isFlagSet(stateMask: Int): Boolean {
        return stateMask and LOCKED != 0
    }
}
