/*
 * Applies the lambda and casts its result by kind.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.Function

class TypedMapper2(
        val function: (Any?) -> Any?,
        val kind: Int
) : Function<Any?, Any?> {
    /**
     * Kind 0 expects a SearchResult and any other kind a String; a mismatch throws at the cast.
     */
    override fun apply(value: Any?): Any? = when(kind){
        0 -> function.invoke(value) as WorkspaceDetailState.SearchResult
        else -> function.invoke(value) as String
    }
}
