/*
 * A ViewPager that is its own lifecycle owner, like LifecycleView, so its pages can observe
 * lifecycleRegistry. It binds itself when attached. It also reports visibility changes to
 * LifecycleBinder.setVisibleState, from the pager or its ancestors and from its window, always
 * giving precedence to whichever layer is hidden.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.viewpager.widget.ViewPager

open class LifecycleViewPager(context: Context) : ViewPager(context), ViewLifecycleOwner {
    override val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ViewLifecycleOwner.LifecycleBinder.bindToView(this, this)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The pager's own visibility wins, then the window's, and only then the visibility of the
        // view that changed. A hidden pager inside a shown parent therefore still reports hidden.
        val effectiveVisibility = when {
            getVisibility() != View.VISIBLE -> getVisibility()
            windowVisibility != View.VISIBLE -> windowVisibility
            else -> visibility
        }
        ViewLifecycleOwner.LifecycleBinder.setVisibleState(this, effectiveVisibility)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // A pager that is itself not visible stays paused when its window is shown.
        ViewLifecycleOwner.LifecycleBinder.setVisibleState(this, if (getVisibility() != View.VISIBLE) getVisibility() else visibility)
    }
}
