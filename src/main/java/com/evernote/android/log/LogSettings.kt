package com.evernote.android.log

/**
 * Has no members; only its companion object is used, as a monitor.
 */
abstract class LogSettings {

    // The companion serves as the lock for creating the log directory.
    companion object
}
