package com.evernote.messaging

import android.util.Pair
import android.util.SparseArray
import app.image.ContactType
import io.reactivex.Single

/**
 * The account's store of chat identities: the names and pictures of the people the user chats with, who is blocked or
 * muted, and lookups by user id or by contact. NoOpContactHelper is the form that holds nothing.
 */
abstract class IdentityUtil {

    /** How much of a person's name a lookup gives. */
    enum class UserInfoMode {
        FULL
    }

    /** A person looked up by contact: the contact's id and type. */
    class UserInfoKey {
        @JvmField
        var contactId: String? = null

        @JvmField
        var contactType: ContactType? = null
    }

    /** The names looked up for a set of contacts: infoMap holds one name per contact, in the contacts' order. */
    class UserInfoCache @JvmOverloads constructor(@JvmField val infoMap: List<String> = emptyList()) {
        companion object {
            /** The cache of no names. */
            @JvmField
            val EMPTY = UserInfoCache()
        }
    }

    abstract fun refresh()

    abstract fun reset()

    abstract fun clear()

    abstract fun getSelfName(): Single<String>

    abstract fun flush()

    abstract fun setContactNames(contacts: List<MessagingRecipient>, forcePersonal: Boolean, byId: Boolean, nameType: UserInfoMode)

    abstract fun getDisplayNames(userIds: Set<Int>): Single<SparseArray<String>>

    abstract fun hasContact(contactId: String, contactType: ContactType): Boolean

    abstract fun getSearchName(search: UserInfoKey, defaultName: String): String?

    abstract fun getCache(contacts: List<MessagingRecipient>, nameType: UserInfoMode, byId: Boolean): UserInfoCache

    abstract fun getNameForKey(key: UserInfoKey?): String?

    abstract fun getLastUpdated(userId: Int): Long

    abstract fun getIndexFor(userId: Long): Int

    abstract fun saveImage(image: ByteArray): Boolean

    abstract fun updateBlockedUsers(userIdList: List<Int>, blockedList: List<Boolean>): Int

    abstract fun getNameMap(): SparseArray<Pair<String, String>>

    @Throws(Exception::class)
    abstract fun setContactCategory(fullName: String, category: String)

    abstract fun setUserBlocked(userId: Int, isBlocked: Boolean): Boolean

    abstract fun setUserMuted(userId: Int, isMuted: Boolean)

    abstract fun isReady(): Boolean

    abstract fun isContactPending(contactId: String, contactType: ContactType): Boolean

    abstract fun isUserBlocked(userId: Int): Boolean

    abstract fun isUserLinked(userId: Int): Boolean
}
