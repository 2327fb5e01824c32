/*
 * Posted on failed validation; it hides the progress dialog, but only while the fragment is still
 * attached to an activity.
 */
package com.evernote.ui

class SaveFailureRunnable/* package */(/* package */private val listener: SaveCompletionListener) : Runnable {

    override fun run() {
        if (listener.fragment.isAttachedToActivity) {
            listener.fragment.hideProgressDialog()
        }
    }
}
