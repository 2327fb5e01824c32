package com.obnevio.everscan.ui

import android.view.View
import com.evernote.ui.EvernoteFragment

abstract class SimpleEvernoteFragment : EvernoteFragment() {

    val viewCache = LinkedHashMap<Int, View>()

    override fun getDialogId(): Int {
        return 0
    }

    override fun getFragmentName(): String {
        return ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Open for subclasses. Overrides should call super so viewCache is still emptied.
     */
    open fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Finds a view of the fragment's layout by id and keeps it in viewCache until the view is
     * destroyed. A miss is not cached.
     */
    fun findCachedViewById(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }
}
