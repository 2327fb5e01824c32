/*
 * Routes editor events to listeners registered per fragment and per event class. register creates
 * a Mer, which at once observes its fragment's lifecycle, and files it under the event class;
 * callers then add listeners to it. handle passes each event to the matching registrations, which
 * call their listeners in insertion order. Registrations leave the shared map on cancel or when
 * their fragment is destroyed, and emptied classes are removed so accepts stops matching them.
 */
package com.obnevio.note.composer.richtext.ce.event

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.ui.note.CeNoteFragment
import io.reactivex.functions.Cancellable
import logging3.Timber as b_2

object CommonEventHandler : CeEventHandler  {

    /**
     * Keyed by the exact runtime class, so an event whose class is a subclass of a registered type
     * finds no entry here.
     */
    private var handlersByEvent = hashMapOf<Class<out CeEvent>, MutableList<Mer<out CeEvent>>>()
    
    override fun accepts(ceEvent: CeEvent): Boolean {
        return handlersByEvent[ceEvent::class.java]  != null
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (b_2.isLoggable(3, null)) {
            b_2.log(3, null, null, "CeJavascriptBridge:  MindmapHandler:: $ceEvent")
        }
        // Only active registrations of the fragment that owns this context receive the event
        handlersByEvent[ceEvent::class.java]?.let {
            it.filter { mer -> mer.isActive && mer.getFragment() === context.fragment }.forEach { mer ->
                mer.dispatch(ceEvent)
            }
        }
    }

    class Mer<T : CeEvent>(private val fragment: CeNoteFragment, c: Class<T>) : LifecycleObserver, Cancellable {
        private var listeners = ArrayList<(T?) -> Unit>()

        private var active = true

        init {
            fragment.lifecycle.addObserver(this)
        }

        fun getFragment() = fragment

        fun dispatch(instance: Any) {
            listeners.forEach {
                it(instance as T?)
            }
        }

        val isActive: Boolean get() = active

        override fun cancel() {
            active = false
            handlersByEvent.entries.forEach {
                it.value.removeAll { 
                    !it.isActive
                }
            }
            // Drop event types that have no registrations left
            handlersByEvent.filterValues { it.isNullOrEmpty() }.keys.forEach {
                handlersByEvent.remove(it)
            }
        }

        fun addListener(listener: (T?) -> Unit) {
            listeners.add(listener)
        }

        /**
         * Runs on the fragment's ON_DESTROY and removes every registration of that fragment across
         * all event types, not only this one, plus any already cancelled.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun destroy() {
            handlersByEvent.entries.forEach {
                it.value.removeAll { it ->
                    (it.getFragment() === this.getFragment() || !it.isActive)
                }
            }
            handlersByEvent.filterValues { it.isNullOrEmpty() }.keys.forEach {
                handlersByEvent.remove(it)
            }
        }
    }

    /**
     * Appends without checking for duplicates, so registering one class twice for a fragment gives
     * two registrations that each receive every event.
     */
    fun <T : CeEvent> register(c: Class<T>, fragment: CeNoteFragment): Mer<T> {
        val registration = Mer(fragment, c)
        if (handlersByEvent[c] == null) {
            handlersByEvent[c] = arrayListOf()
        }
        handlersByEvent[c]?.add(registration)
        return registration
    }


}
