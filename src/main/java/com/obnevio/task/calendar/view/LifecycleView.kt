/*
 * A plain View that is its own lifecycle owner. It hands itself to LifecycleBinder.bindToView when
 * attached, and passes every window visibility change to LifecycleBinder.setVisibleState so the
 * registry follows what is on screen.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry

open class LifecycleView : View, ViewLifecycleOwner {
    override val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ViewLifecycleOwner.LifecycleBinder.bindToView(this, this)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        ViewLifecycleOwner.LifecycleBinder.setVisibleState(this, visibility)
    }
}
