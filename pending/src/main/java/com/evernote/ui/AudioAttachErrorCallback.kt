package com.evernote.ui

import r.a.k0.a

class AudioAttachErrorCallback/* package */(/* package */val attach: AudioAttachRunnable) : a {
    override fun run() {
        val k = attach.stop
        // Hands the stop callback to runThenRefresh for the recording's fragment.
        NewNoteFragment.runThenRefresh(k.fragment, k.callback)
    }
}
