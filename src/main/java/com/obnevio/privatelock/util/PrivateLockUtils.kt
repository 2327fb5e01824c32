package com.obnevio.privatelock.util

/**
 * The note list's access to the private lock guide flag that PrivateLockPrefs stores per account.
 */
object PrivateLockUtils {

    fun isPrivateLockGuideShown(): Boolean = com.obnevio.privatelock.util.isPrivateLockGuideShown

    fun setPrivateLockGuideShown(isShown: Boolean) {
        com.obnevio.privatelock.util.setPrivateLockGuideShown(isShown)
    }
}
