/*
 * Saves the fragment's sort order into the instance-state bundle and restores it on recreation,
 * under the key "Order". It uses a helper keyed by this class's name with an empty bundler map.
 */
package com.evernote.ui.workspace.detail

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import com.evernote.database.dao.NoteSortOrder
import java.util.HashMap

open class `WorkspaceDetailFragment$$StateSaver`<T : WorkspaceDetailFragment> : Injector.Object<T>() {
    public override fun restore(target: T, savedInstanceState: Bundle) {
        // Casts back to NoteSortOrder, the type that save writes under the same key.
        target.order = HELPER.getSerializable(savedInstanceState, "Order") as NoteSortOrder
    }

    public override fun save(target: T, outState: Bundle) {
        HELPER.putSerializable(outState, "Order", target.order)
    }

    companion object {
        private val BUNDLERS: HashMap<String, Bundler<*>> = HashMap()
        private val HELPER: InjectionHelper = InjectionHelper("com.evernote.ui.workspace.detail.WorkspaceDetailFragment\$\$StateSaver", BUNDLERS)
    }
}
