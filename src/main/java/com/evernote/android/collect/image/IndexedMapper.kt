/*
 * Follows the same pattern as IndexedFunction for a different set of types. Index 0 casts app's
 * result to CollectImage, 1 to ObservableSource, 2 to SingleSource, 3 to
 * ManageWorkspaceEvent.TitleChanged, and any other index to GraphCommandFullData. Null is accepted
 * in each case.
 */
package com.evernote.android.collect.image

import com.evernote.ui.workspace.manage.ManageWorkspaceEvent
import com.evernote.ui.workspace.manage.ManageWorkspaceFragment
import com.obnevio.jalnolix.command.bean.GraphCommandFullData
import io.reactivex.SingleSource
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

// Mapping function that applies [app] and casts the result to the type selected by [index].
class IndexedMapper(val app: (Any?) -> Any?, val index: Int) :
        Function<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        return when (index) {
            0 -> app.invoke(t) as CollectImage?
            1 -> app.invoke(t) as ObservableSource<*>?
            2 -> app.invoke(t) as SingleSource<*>?
            3 -> Unit.also { ManageWorkspaceFragment.NO_RESULT }
                    .let {
                        // ManageWorkspaceFragment.NO_RESULT is read before app is invoked.
                        app.invoke(t) as ManageWorkspaceEvent.TitleChanged?
                    }
            else -> app.invoke(t) as GraphCommandFullData?
        }
    }
}
