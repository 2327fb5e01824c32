package promotion

import com.evernote.client.SessionState

/**
 * The note list's marketing entry as PromotionManager.refreshAndSaveMarketingCard last stored it:
 * that request keeps the entry's IsShow flag, Text and PicX2Url in SessionState (as initialized,
 * authToken and refreshToken).
 */
object PromotionConfig {

    /** The entry's text while the server asks for the entry to be shown, else null. */
    @JvmStatic
    fun getContent(): String? {
        val state = SessionState.getInstance()
        return if (state.isInitialized) state.authToken else null
    }
}
