/*
 * Adapts a one-argument Kotlin lambda to an Rx Function by delegation.
 */
package com.evernote.ui.workspace.create

import io.reactivex.functions.Function

class WorkspaceTypeMapper<T, R>(val mapper: (T) -> R) : Function<T, R> {
    override fun apply(value: T): R = mapper.invoke(value)
}
