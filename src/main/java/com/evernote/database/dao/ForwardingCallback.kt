/*
 * Exposes one untyped target through three interfaces: a cursor converter delegating to a
 * WorkspaceDao, an insets listener padding a View, and a two-argument consumer invoking a Kotlin
 * function. Each method casts target to its own type, so calling a method whose type the target
 * lacks throws ClassCastException.
 */
package com.evernote.database.dao

import android.database.Cursor
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import kotlin.jvm.functions.Function2
import query.Converter
import io.reactivex.functions.BiConsumer

class ForwardingCallback(
    val target: Any
) : Converter<Any>, OnApplyWindowInsetsListener, BiConsumer<Any?, Any?> {

    override fun accept(fst: Any?, snd: Any?) {
        @Suppress("UNCHECKED_CAST")
        val lambda = target as Function2<Any?, Any?, Any?>
        lambda.invoke(fst, snd)
    }

    override fun onApplyWindowInsets(v: View?, insets: WindowInsetsCompat?): WindowInsetsCompat {
        val dialog = target as View?
        val systemBars = insets!!.getInsets(WindowInsetsCompat.Type.statusBars())
        val navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        val newPaddingTop = systemBars.top
        // Example: navigation insets with bottom 48 and top 0 give bottom padding 48; left and
        // right padding are reset to 0.
        val newPaddingBottom = navigationInsets.bottom - navigationInsets.top
        dialog!!.updatePadding(0, newPaddingTop, 0, newPaddingBottom)
        return insets
    }
    override fun convert(cursor: Cursor): Any {
        val dao = target as WorkspaceDao
        return dao.readWorkspaceRow(cursor)
    }

}
