package com.evernote.messaging.notesoverview.filter

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.messaging.MessageUtil
import io.reactivex.Observable

class SharedWithMeFilterViewModel constructor(
    private val messageUtil: MessageUtil
) : ObservableViewModel<SharedWithMeFilterState, SharedWithMeFilterEvent>() {

    override fun onCreated() {
        // Asks for 4 senders, one more than the 3 SenderListStateMapper displays, so receiving a
        // fourth is what sets showShowAllButton.
        val sendersObs =
            messageUtil.attachmentSendersWithLimit(4)
                .R0()
                .I()
                .f0 { SenderListStateMapper(it) }
        val initialState = sendersObs.B0(SharedWithMeFilterState.default())
        val clickEvents = uiEvents.S({
            when (it) {
                is SharedWithMeFilterEvent.ShowAllClick -> loadAttachmentSenders()
            }
        }, false, Integer.MAX_VALUE)
        Observable.merge(initialState, clickEvents)
            .G { ErrorLogger(it) }
            .onErrorReturnItem(SharedWithMeFilterState.default())
            .bindState()
    }

    /**
     * Maps through InitialStateMapper, so the Show all button is always hidden afterwards.
     */
    private fun loadAttachmentSenders(): Observable<SharedWithMeFilterState> =
        messageUtil.attachmentSenders()
            .R0()
            .I()
            .f0 { InitialStateMapper(it) }
}
