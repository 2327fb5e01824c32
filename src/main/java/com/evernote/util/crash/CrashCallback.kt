/*
 * Single-method callback that is handed a CrashDialogHandler through onCrash.
 */
package com.evernote.util.crash

interface CrashCallback {
    fun onCrash(handler: CrashDialogHandler)
}
