package com.evernote.notebook

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import callbacks.CloseCallback
import com.evernote.ui.WebActivity
import io.reactivex.functions.BiConsumer
import app.functional.BinaryFunction

/**
 * One target backs three interfaces, and each method casts it to a different type, so only the
 * method matching the target's real type may be called.
 */
class ListenerAdapter(@JvmField val target: Any): BiConsumer<Any?, Any?>, OnApplyWindowInsetsListener, CloseCallback {

    override fun accept(t: Any?, t2: Any?) {
        (target as BinaryFunction<Any?, Any?, Any?>).invoke(t, t2)
    }

    override fun close() {
        // The closing role closes what the target holds: the target is then a Closeable (the obfuscated
        // AndroidAsync class once named here could not be told apart).
        (target as java.io.Closeable).close()
    }

    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        WebActivity.applyInsets(
            target as WebActivity, v, insets
        )
        // Returns the insets it received, unchanged.
        return insets
    }
}
