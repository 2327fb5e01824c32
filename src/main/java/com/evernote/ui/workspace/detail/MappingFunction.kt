package com.evernote.ui.workspace.detail

import io.reactivex.SingleSource
import io.reactivex.functions.Function

class MappingFunction(private val function: (Any?) -> Any?) : Function<Any?, SingleSource<*>> {
    override fun apply(value: Any?): SingleSource<*> {
        // Any result that is not an SingleSource, null included, makes this cast throw.
        return function(value) as SingleSource<*>
    }
}
