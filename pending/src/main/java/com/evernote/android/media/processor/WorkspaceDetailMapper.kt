package com.evernote.android.media.processor

// Applies the function and casts its result to the type expected for the given kind.
class WorkspaceDetailMapper(
    private val function: (Any?) -> Any?,
    private val kind: Int
) : js.i_2<Any?, Any?> {

    companion object {
        const val ADD_NOTEBOOK = 0
        const val CONFIRM = 1
        const val LOAD_DETAIL = 2
        const val LOAD_RESTRICTION = 3
    }

    /**
     * Only LOAD_RESTRICTION expects c6.h_2; every other kind, including unknown values, expects
     * fs.w_2.
     */
    override fun apply(input: Any?) = when (kind) {
        ADD_NOTEBOOK -> function(input) as fs.w_2
        CONFIRM -> function(input) as fs.w_2
        LOAD_DETAIL -> function(input) as fs.w_2
        LOAD_RESTRICTION -> function(input) as c6.h_2
        else -> function(input) as fs.w_2
    }
}
