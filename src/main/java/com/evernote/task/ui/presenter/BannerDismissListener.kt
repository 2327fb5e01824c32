/*
 * Connects one target object to two callback shapes: as an RxJava three-argument function it
 * forwards to a boolean ternary function, and as a banner dismiss listener it reports a file-size
 * click on a library fragment.
 */
package com.evernote.task.ui.presenter

import app.functional.TernaryFunction
import com.evernote.ui.widget.EvernoteBanner
import com.obnevio.library.MyLibraryFragment
import io.reactivex.functions.Function3 as CardStack

class BannerDismissListener(
    val target: Any
) : CardStack<Any?, Any?, Any?, Any?>, EvernoteBanner.OnDismissListener {

    /**
     * Each entry point casts target to a different type, so a target of the wrong kind throws
     * ClassCastException only when that entry point is called.
     */
    override fun apply(p1: Any?, p2: Any?, p3: Any?): Any? {
        return (target as TernaryFunction<Any?, Any?, Any?, Boolean>).invoke(p1, p2, p3)
    }

    override fun onDismiss() {
        MyLibraryFragment.trackFileSizeClick(target as MyLibraryFragment)
    }
}
