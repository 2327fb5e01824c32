/*
 * Turns cancelling a dialog into a Dismiss action sent to the view model of the interstitial
 * activity.
 */
package com.evernote.messages

import android.content.DialogInterface

class InterstitialCancelListener(@JvmField val activity: InterstitialActivity) : DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface?) {
        activity.viewModel.accept(InterstitialAction.Dismiss)
    }
}
