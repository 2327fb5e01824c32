package com.evernote.android.media.processor

// Applies the function and casts its result to the type expected for the given kind.
class WorkspaceDetailMapper(
    private val function: (Any?) -> Any?,
    private val kind: Int
) : io.reactivex.functions.Function<Any?, Any?> {

    companion object {
        const val ADD_NOTEBOOK = 0
        const val CONFIRM = 1
        const val LOAD_DETAIL = 2
        const val LOAD_RESTRICTION = 3
    }

    /**
     * Only LOAD_RESTRICTION expects io.reactivex.SingleSource (a flatMapSingle); every other kind, including unknown values, expects
     * io.reactivex.ObservableSource.
     */
    override fun apply(input: Any?) = when (kind) {
        ADD_NOTEBOOK -> function(input) as io.reactivex.ObservableSource<*>
        CONFIRM -> function(input) as io.reactivex.ObservableSource<*>
        LOAD_DETAIL -> function(input) as io.reactivex.ObservableSource<*>
        LOAD_RESTRICTION -> function(input) as io.reactivex.SingleSource<*>
        else -> function(input) as io.reactivex.ObservableSource<*>
    }
}
