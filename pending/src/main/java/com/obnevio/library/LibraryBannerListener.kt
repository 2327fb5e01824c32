/*
 * Routes three unrelated callbacks through one untyped target, casting it on each call: a dismiss
 * needs a MyLibraryFragment, d() a String, and inset dispatch a NoteReviewSettingActivity; any
 * other type throws ClassCastException.
 */
package com.obnevio.library

import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import com.evernote.ui.widget.EvernoteBanner
import com.obnevio.noteReview.ui.NoteReviewSettingActivity

class LibraryBannerListener(val target: Any) :
    EvernoteBanner.DismissListener, OnApplyWindowInsetsListener, io.sentry.util.h_2.a_2<Any> {
    override fun onDismiss() {
        (target as MyLibraryFragment).onBannerDismissed()
    }

    override fun d(): Any {
        return target as String
    }

    override fun onApplyWindowInsets(view: View, compat: WindowInsetsCompat): WindowInsetsCompat {
        // Insets are passed back unconsumed, so child views still receive them after the activity
        // has applied them.
        NoteReviewSettingActivity.applyWindowInsets(target as NoteReviewSettingActivity, view, compat)
        return compat
    }
}
