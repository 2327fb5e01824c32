/*
 * Casts each received value to a list and runs draftResourceTask on it in the fragment's lifecycle
 * scope on the IO dispatcher.
 */
package com.obnevio.mindmap

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import qb.a_2

class ListConsumer(private val fragment: MindMapFragment) : a_2<Any> {
    override fun accept(t: Any) {
        val files = t as List<*>
        fragment.lifecycleScope.launch(Dispatchers.IO) { draftResourceTask(files, fragment) }
    }
}
