/*
 * Builds each child a ViewSwitcher requests by inflating the comment layout.
 */
package com.obnevio.freetrial

import android.view.LayoutInflater
import android.view.View
import android.widget.ViewSwitcher
import com.obnevio.R

class CommentViewFactory(private val fragment: FreeTrialFragment) : ViewSwitcher.ViewFactory {

    override fun makeView(): View {
        val commentView = LayoutInflater.from(fragment.context)
            .inflate(R.layout.layout_free_tiral_comment, fragment.view?.findViewById<ViewSwitcher>(R.id.vs_comment), false)
        return commentView
    }
}
