package debug

import com.evernote.client.Account2

/**
 * Which messaging a user gets: a personal account shares notes to profiles and reads its messages
 * in the profile message box (ProfileSharingActivity, ProfileMyMessageContainerFragment); a
 * business account keeps work chat.
 */
object DebugLogger {

    /** Whether sharing notes goes through profile sharing instead of work chat. */
    @JvmStatic
    fun isProfileSharingEnabled(account: Account2?): Boolean =
        account != null && !account.isBusinessAccount()

    /** Whether the message box shows the profile messages (with work chat as its second tab). */
    @JvmStatic
    fun isProfileMessageEnabled(account: Account2?): Boolean = isProfileSharingEnabled(account)
}
