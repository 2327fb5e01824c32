/*
 * Emits the empty default, then at most three senders, and on each show-all click reloads all
 * senders uncapped. The streams are merged into bound state; errors are logged and replaced by the
 * default.
 */
package com.evernote.messaging.notesoverview.filter

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.messaging.MessageUtil
import io.reactivex.Observable

class SharedWithMeFilterViewModel constructor(
    private val messageUtil: MessageUtil
) : ObservableViewModel<SharedWithMeFilterState, SharedWithMeFilterEvent>() {

    override fun onCreated() {
        // Four are requested so SenderListStateMapper can tell that more than three exist and show
        // the button.
        val sendersObs =
            messageUtil.attachmentSendersWithLimit(4)
                .toList()
                .toObservable()
                .map { SenderListStateMapper(it) }
        val initialState = sendersObs.startWith(SharedWithMeFilterState.default())
        val clickEvents = uiEvents().flatMap({
            when (it) {
                is SharedWithMeFilterEvent.ShowAllClick -> loadAttachmentSenders()
            }
        }, false, Integer.MAX_VALUE)
        bindState(Observable.merge(initialState, clickEvents)
            .doOnError { ErrorLogger(it) }
            .onErrorReturnItem(SharedWithMeFilterState.default()))
    }

    private fun loadAttachmentSenders(): Observable<SharedWithMeFilterState> =
        messageUtil.attachmentSenders()
            .toList()
            .toObservable()
            .map { InitialStateMapper(it) }
}
