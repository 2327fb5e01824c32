/*
 * Reads and writes private-lock settings. Face and fingerprint status, the guide flag and the
 * valid time go to WithoutAccountPrefs under keys that prefKey scopes to the logged-in user. The
 * lock-status and change-password flags are read from AppPreferences under fixed keys.
 */
package com.obnevio.privatelock.util

import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.utils.WithoutAccountPrefs

/**
 * 类描述：私密笔记的偏好存储
 */
private fun prefKey(key: String): String {
    // With user 42 logged in, "key_private_lock_guide" becomes "key_private_lock_guide_42"; when
    // logged out it becomes "key_private_lock_guide_", so values saved while logged out are kept
    // apart from every user's values.
    var prefKey = key + '_'
    if (AccountUtils.accountManager().isLoggedIn()) {
        prefKey += AccountUtils.accountManager().account.accountInfo.userId.toString()
    }
    return prefKey
}

fun isFaceFingerPrintEnabled(): Boolean = WithoutAccountPrefs.getBoolean(Evernote.getAppContext(), prefKey("key_face_finger_print_status"), false)

fun setFaceFingerPrintStatus(isEnabled: Boolean) {
    WithoutAccountPrefs.putBoolean(Evernote.getAppContext(), prefKey("key_face_finger_print_status"), isEnabled)
}

val isPrivateLockGuideShown: Boolean
    get() = WithoutAccountPrefs.getBoolean(Evernote.getAppContext(), prefKey("key_private_lock_guide"), false)

fun setPrivateLockGuideShown(isShown: Boolean) {
    WithoutAccountPrefs.putBoolean(Evernote.getAppContext(), prefKey("key_private_lock_guide"), isShown)
}

fun isPrivateLockEnabled(): Boolean = AppPreferences.getBoolean("key_private_lock_status", false)

/**
 * Defaults to 60000 ms (one minute) when no value has been saved for this user key.
 */
fun getPrivateLockValidTime(): Long = WithoutAccountPrefs.getLong(Evernote.getAppContext(), prefKey("key_private_lock_valid_time"), 1000 * 60L)
fun setPrivateLockValidTime(millis: Long) = WithoutAccountPrefs.putLong(Evernote.getAppContext(), prefKey("key_private_lock_valid_time"), millis)

/**
 * 是否修改加锁密码
 */
fun isChangePwd(): Boolean {
    return  AppPreferences.getBoolean("key_private_lock_is_change_pwd", false)
}
