package com.evernote.android.log

abstract class LogConstants {

    // Used as the lock when creating the log directory
    companion object
}
