package limits

import android.content.Context
import app.image.ServiceLevel
import com.evernote.AppPreferences
import com.evernote.client.AccountInfo2
import com.evernote.ui.helper.QuotaInfo

/**
 * What the note screen's banners go by, read once from the account: whether its monthly upload
 * quota is used up, until when its uploads are blocked (0: not blocked), its note count and the
 * note limit of its service level (0: none known), and the highest note limit of any level.
 */
data class NoteLimitState(
    val quotaReached: Boolean,
    val uploadBlockedUntil: Long,
    val noteCount: Int,
    val noteCountMax: Int,
    val highestNoteCountMax: Int,
)

object NoteLimitChecker {

    /** The account's limits: quota from the last sync, note limits from the cached account limits of each level. */
    @JvmStatic
    fun stateOf(context: Context, info: AccountInfo2): NoteLimitState {
        val limits = AppPreferences.AccountLimitsCache.getAccountLimits(context)
        val own = limits[info.getServiceLevel() ?: ServiceLevel.BASIC]
        val highest = limits.values.filterNotNull().maxOfOrNull { it.getUserNoteCountMax() } ?: 0
        return NoteLimitState(
            quotaReached = QuotaInfo.of(info).isQuotaReached(info),
            uploadBlockedUntil = info.getSnoteUploadBlockedUntil(),
            noteCount = info.getNoteCount(),
            noteCountMax = own?.getUserNoteCountMax() ?: 0,
            highestNoteCountMax = highest,
        )
    }

    @JvmStatic
    fun isQuotaReached(state: NoteLimitState): Boolean = state.quotaReached

    /** Uploads are blocked while the block's end lies ahead. */
    @JvmStatic
    fun isAccountBlocked(state: NoteLimitState): Boolean = state.uploadBlockedUntil > System.currentTimeMillis()

    @JvmStatic
    fun isNoteCountLimitReached(state: NoteLimitState): Boolean =
        state.noteCountMax > 0 && state.noteCount >= state.noteCountMax

    /**
     * The note-count banner stands fixed in the note when no upgrade raises the limit (the level's
     * limit is already the highest); otherwise the dismissible banner is shown.
     */
    @JvmStatic
    fun isNoteCountBannerEnabled(state: NoteLimitState): Boolean = state.noteCountMax >= state.highestNoteCountMax
}
