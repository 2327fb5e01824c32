/*
 * Loads the member count for the note shown in a header view when the retry handler's cancel path
 * runs, then updates that view on the main thread. The count is computed on the IO scheduler. A
 * negative result, whether from a missing note id or from an error turned into -1, makes the view
 * fall back to syncing the note instead of showing a count.
 */
package com.evernote.ui

import app.errors.RetryHandler
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.velvitra.dbhelper.TotalUserCountLoader
import com.obnevio.retrofit.error.ApiErrors
import io.reactivex.internal.operators.observable.ObservableCreate
import kotlin.jvm.internal.Ref

internal class VelviTraCountCallback(consumer: NoteHeaderView.ShareGuidConsumer) :
    RetryHandler {
    private val consumer: NoteHeaderView.ShareGuidConsumer

    init {
        this.consumer = consumer
    }

    override fun cancel() {
        val noteGuid = this.consumer.noteHeaderView.noteGuid
        val dao = VelviTraNoteDao()
        // Starts at -1, the same value the code uses for "no count", and this holder is handed to
        // the loader.
        val totalUserCount = Ref.IntRef()
        totalUserCount.element = -1
        val countObservable: io.reactivex.Observable<Int> = if (noteGuid != null) {
            val loader = TotalUserCountLoader(dao, noteGuid, totalUserCount)
            // onAssembly applies any registered RxJava assembly hooks to the created observable,
            // as Observable.create would.
            io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(loader))
        } else {
            io.reactivex.Observable.just(-1)
        }
        // Count on the IO scheduler, deliver on the main thread, and fall back to -1 on error.
        val result = countObservable
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .onErrorReturnItem(-1)
        // For example, a count of 3 sets memberCount to 3, marks the header for refresh and
        // refreshes the toolbar. A count of -1 calls updateSyncNote and clears shouldRefresh.
        result.subscribe(
            io.reactivex.functions.Consumer<Int> { num: Int ->
                if (num < 0) {
                    NoteHeaderView.updateSyncNote(this.consumer.noteHeaderView)
                    this.consumer.noteHeaderView.shouldRefresh = false
                } else {
                    val view = this.consumer.noteHeaderView
                    view.shouldRefresh = true
                    view.memberCount = num
                    this.consumer.noteHeaderView.fragment.refreshToolbarState()
                }
            },
            io.reactivex.functions.Consumer<Throwable> { _ ->
                NoteHeaderView.updateSyncNote(
                    this.consumer.noteHeaderView
                )
                // Upstream errors have already become -1, so this path only covers errors that
                // still reach the observer, such as one thrown by the success consumer. It ends
                // the same way as a negative count.
                this.consumer.noteHeaderView.shouldRefresh = false
            },
            io.reactivex.internal.functions.Functions.EMPTY_ACTION,
            io.reactivex.internal.functions.Functions.emptyConsumer()
        )
    }

    override fun onError(apiError: ApiErrors.ApiError) {
    }
}
