/*
 * Implements the identity utility contract without any backing data: every override first logs
 * "Called on no-op identity util" at level 5 when the logger reports that level as loggable, then
 * does nothing or returns a fixed empty, false, zero or null result. Callers get an equivalent
 * answer on every call regardless of arguments, and no method keeps or changes state.
 */
package com.evernote.messaging

import android.util.Pair
import android.util.SparseArray
import app.image.ContactType
import io.reactivex.Single
import io.reactivex.internal.operators.single.SingleJust
import io.reactivex.plugins.RxJavaPlugins as ObservableFactory
import logging3.Timber as Logger

/**
 * An identity util that does nothing.
 */
class NoOpContactHelper : IdentityUtil() {
    override fun refresh() {
        // Checking isLoggable first skips the log call when level 5 is off; the same guard opens
        // each method below.
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
    }

    override fun reset() {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
    }

    override fun clear() {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
    }

    /**
     * Emits one empty string wrapped as a Single; onAssembly lets any registered RxJava assembly
     * hook wrap or replace it.
     */
    override fun getSelfName(): Single<String> {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
        return ObservableFactory.onAssembly(SingleJust(""))
    }

    override fun flush() {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
    }

    override fun setContactNames(
        contacts: List<MessagingRecipient>,
        forcePersonal: Boolean,
        byId: Boolean,
        nameType: IdentityUtil.UserInfoMode
    ) {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
    }

    /**
     * Returns a new, empty SparseArray in a Single on each call, so a subscriber finds no name for
     * any id in userIds.
     */
    override fun getDisplayNames(userIds: Set<Int>): Single<SparseArray<String>> {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
        return ObservableFactory.onAssembly(SingleJust(SparseArray<String>()))
    }

    /**
     * Always false, so no contact of any type is ever reported as known.
     */
    override fun hasContact(contactId: String, contactType: ContactType): Boolean {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
        return false
    }

    /**
     * Returns null rather than defaultName, so the fallback passed in is never used here.
     */
    override fun getSearchName(search: IdentityUtil.UserInfoKey, defaultName: String): String? {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
        return null
    }

    /**
     * Returns the shared EMPTY cache instead of building one from contacts, whatever the mode or
     * byId flag.
     */
    override fun getCache(
        contacts: List<MessagingRecipient>,
        nameType: IdentityUtil.UserInfoMode,
        byId: Boolean
    ): IdentityUtil.UserInfoCache {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
        return IdentityUtil.UserInfoCache.EMPTY
    }

    override fun getNameForKey(key: IdentityUtil.UserInfoKey?): String? {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
        return null
    }

    override fun getLastUpdated(userId: Int): Long {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
        // No-op
        return 0
    }

    override fun getIndexFor(userId: Long): Int {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
        // No-op
        return 0
    }

    /**
     * Reports false without writing the image bytes anywhere.
     */
    override fun saveImage(image: ByteArray): Boolean {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
        return false
    }

    /**
     * Returns 0 and ignores both lists, even when their sizes differ.
     */
    override fun updateBlockedUsers(userIdList: List<Int>, blockedList: List<Boolean>): Int {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
        return 0
    }

    /**
     * A fresh empty SparseArray each call, so changes a caller makes to it are not seen by later
     * calls.
     */
    override fun getNameMap(): SparseArray<Pair<String, String>> {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
        return SparseArray()
    }

    /**
     * Declared to throw Exception for the overridden contract, but this body only logs and
     * returns.
     */
    @Throws(Exception::class)
    override fun setContactCategory(fullName: String, category: String) {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
    }

    /**
     * Returns false and stores no blocked state, so isUserBlocked below still answers false
     * afterwards.
     */
    override fun setUserBlocked(userId: Int, isBlocked: Boolean): Boolean {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
        return false
    }

    /**
     * Mute state is neither stored nor returned.
     */
    override fun setUserMuted(userId: Int, isMuted: Boolean) {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
    }

    /**
     * Never reports ready; every call returns false.
     */
    override fun isReady(): Boolean {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
        return false
    }

    override fun isContactPending(contactId: String, contactType: ContactType): Boolean {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
        return false
    }

    override fun isUserBlocked(userId: Int): Boolean {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
        return false
    }

    /**
     * As with the other checks, false for any userId.
     */
    override fun isUserLinked(userId: Int): Boolean {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "Called on no-op identity util")
        }
        return false
    }
}
