package com.obnevio.task.calendar.view

import android.app.Activity
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LifecycleViewTest {

    @Test
    fun aViewAttachedAgainKeepsItsDestroyedLifecycle() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity)
        activity.setContentView(parent)
        val view = LifecycleView(activity)
        view.lifecycle.addObserver(LifecycleEventObserver { _, _ -> })

        parent.addView(view)
        parent.removeView(view)
        parent.addView(view)

        assertEquals(Lifecycle.State.DESTROYED, view.lifecycle.currentState)
    }
}
