/*
 * Observes a lifecycle owner and forwards ON_CREATE, ON_START and ON_STOP to the view model's
 * create, start and stop. Destruction is reached through the view model's own onCleared.
 */
package com.evernote.android.arch.mvvm

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Automatically calls the lifecycle callbacks for a view model.
 */
class ObservableViewModelInstructor(private val viewModel: ObservableViewModel<*, *>) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    internal fun onCreate() {
        viewModel.create()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    internal fun onStart() {
        viewModel.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    internal fun onStop() {
        viewModel.stop()
    }
}
