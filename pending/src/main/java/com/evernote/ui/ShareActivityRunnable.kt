/*
 * Posted after the share draft saves; an attached fragment hides its progress dialog and starts
 * the prepared share intent.
 */
package com.evernote.ui

class ShareActivityRunnable/* package */(/* package */private val mSCL: ShareDraftCallback) : Runnable {

    override fun run() {
        if (mSCL.listener.fragment.isAttachedToActivity()) {
            mSCL.listener.fragment.hideProgressDialog()
            mSCL.listener.fragment.startActivity(mSCL.intent)
        }
    }
}
