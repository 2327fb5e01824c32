/*
 * Suspend function object that ignores its scope and view arguments. It pushes the holder's item
 * view, paired with its Skittle, into the adapter's click stream.
 */
package com.obnevio.main.view

import android.view.View
import com.evernote.ui.skittles.Skittle
import kotlinx.coroutines.CoroutineScope

internal class BindTabItemCoroutine(
    private val adapter: MainTabMenuAdapter,
    private val holder: MainTabMenuAdapter.Holder,
    private val skittle: Skittle
) : suspend (CoroutineScope, View) -> Unit {

    override suspend fun invoke(scope: CoroutineScope, view: View) {
        this.adapter.observeClicks().onNext(Pair(this.holder.itemView, this.skittle))
    }

}
