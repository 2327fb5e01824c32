/*
 * Ties a LifecycleRegistry to a view's window attachment and visibility. bindToView moves the
 * owner to CREATED when the view is attached, either at once or on the first attach, and registers
 * AttachStateListener. That listener moves the owner to DESTROYED on the next detach and
 * unregisters itself. setVisibleState drives START and RESUME while visible, and PAUSE and STOP
 * otherwise. Both entry points return early once the state is DESTROYED, so a detached view needs
 * a new owner to get a live lifecycle again.
 */
package com.obnevio.task.calendar.view

import android.view.View
import android.view.View.OnAttachStateChangeListener
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.State
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

interface ViewLifecycleOwner : LifecycleOwner {
    /**
     * Every transition below goes through this property, so an implementer must return the same
     * registry on each read for the states to accumulate.
     */
    val lifecycleRegistry: LifecycleRegistry

    object LifecycleBinder {
        @JvmStatic
        fun bindToView(owner: ViewLifecycleOwner?, view: View) {
            // If the view is already attached, the lifecycle is created at once and destroyed on
            // the next detach. Otherwise creation waits for the first attach. A destroyed
            // lifecycle stays destroyed when the view is attached again.
            if (owner?.lifecycleRegistry?.currentState == State.DESTROYED) return
            if (ViewCompat.isAttachedToWindow(view)) {
                // Setting currentState to CREATED moves an INITIALIZED registry forward and
                // dispatches ON_CREATE to its observers.
                owner!!.lifecycleRegistry.currentState = State.CREATED
                if (ViewCompat.isAttachedToWindow(view)) {
                    view.addOnAttachStateChangeListener(AttachStateListener(view, owner))
                } else if (owner!!.lifecycleRegistry.currentState
                        .isAtLeast(State.CREATED)
                ) {
                    owner.lifecycleRegistry.currentState = State.DESTROYED
                }
                return
            } else {
                // Wait for the first attach before the lifecycle is created
                view.addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        val finalView = view
                        // Removing itself first means creation happens only on the first attach,
                        // even if the view is attached again later.
                        finalView.removeOnAttachStateChangeListener(this)
                        owner!!.lifecycleRegistry.currentState = State.CREATED
                        if (ViewCompat.isAttachedToWindow(finalView)) {
                            // The detach watcher is added only after creation, so any detach
                            // before the first attach is ignored.
                            finalView.addOnAttachStateChangeListener(AttachStateListener(finalView, owner))
                        } else if (owner.lifecycleRegistry.currentState
                                .isAtLeast(State.CREATED)
                        ) {
                            owner.lifecycleRegistry.currentState = State.DESTROYED
                        }
                    }

                    override fun onViewDetachedFromWindow(v: View) {}
                })
            }
        }

        @JvmStatic
        fun setVisibleState(owner: ViewLifecycleOwner?, visibility: Int) {
            if (owner?.lifecycleRegistry?.currentState == State.DESTROYED) return
            // Any value other than View.VISIBLE counts as hidden. ON_START then ON_RESUME moves
            // the registry to RESUMED, and ON_PAUSE then ON_STOP brings it back to CREATED.
            if (visibility == View.VISIBLE) {
                owner!!.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
                owner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
            } else {
                owner!!.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                owner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            }
        }

        /**
         * Keeps the view so it can unregister itself on the first detach. The registry is
         * destroyed only if it has reached CREATED; a registry still below CREATED is left as it
         * is.
         */
        class AttachStateListener(private val view: View, private val owner: ViewLifecycleOwner?) : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                view.removeOnAttachStateChangeListener(this)
                if (owner!!.lifecycleRegistry.currentState
                        .isAtLeast(State.CREATED)
                ) {
                    owner.lifecycleRegistry.currentState = State.DESTROYED
                }
            }
        }
    }
}
