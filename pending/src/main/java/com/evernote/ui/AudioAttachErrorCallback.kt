/*
 * Action that, once run, hands the stop step's fragment and callback to
 * NewNoteFragment.runThenRefresh.
 */
package com.evernote.ui

import io.reactivex.functions.Action

class AudioAttachErrorCallback/* package */(/* package */val attach: AudioAttachRunnable) : Action {
    override fun run() {
        val k = attach.stop
        NewNoteFragment.runThenRefresh(k.fragment, k.callback)
    }
}
