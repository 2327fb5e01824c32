package com.obnevio.rxbus

import android.util.Log
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import logging3.Timber
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

/**
 * One app-wide event bus. [register] subscribes every [RxBusSubscribe] method of an object to
 * the events of its parameter type; [post] hands an event to them and keeps it as the last
 * event of its type, which sticky subscribers get on registration until [removeStickyEvent].
 */
class RxBus private constructor() {

    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    private val stickyEvents = ConcurrentHashMap<Class<*>, Any>()

    private val subscriptions = HashMap<Any, CompositeDisposable>()

    fun post(event: Any) {
        stickyEvents[event.javaClass] = event
        bus.onNext(event)
    }

    fun removeStickyEvent(eventType: Class<*>) {
        stickyEvents.remove(eventType)
    }

    fun register(subscriber: Any) {
        synchronized(subscriptions) {
            if (subscriptions.containsKey(subscriber)) return
            val disposables = CompositeDisposable()
            for (method in subscriberMethods(subscriber.javaClass)) {
                val annotation = method.getAnnotation(RxBusSubscribe::class.java)
                val eventType = method.parameterTypes[0]
                var events: Observable<Any> = bus.filter { eventType.isInstance(it) }
                if (annotation.sticky) {
                    val last = stickyEvents.entries.firstOrNull { eventType.isAssignableFrom(it.key) }?.value
                    if (last != null) events = events.startWith(last)
                }
                if (annotation.threadMode == RxBusThreadMode.MAIN) {
                    events = events.observeOn(AndroidSchedulers.mainThread())
                }
                disposables.add(events.subscribe { deliver(subscriber, method, it) })
            }
            subscriptions[subscriber] = disposables
        }
    }

    fun unregister(subscriber: Any) {
        synchronized(subscriptions) {
            subscriptions.remove(subscriber)?.dispose()
        }
    }

    /**
     * A failing subscriber is logged and stays subscribed, so one bad handler does not end the
     * delivery to it or to the others.
     */
    private fun deliver(subscriber: Any, method: Method, event: Any) {
        try {
            method.invoke(subscriber, event)
        } catch (e: InvocationTargetException) {
            Timber.log(Log.ERROR, null, e.targetException, "RxBus: ${method.name} failed for $event")
        } catch (e: IllegalAccessException) {
            Timber.log(Log.ERROR, null, e, "RxBus: ${method.name} not accessible")
        }
    }

    private fun subscriberMethods(type: Class<*>): List<Method> {
        val methods = ArrayList<Method>()
        var current: Class<*>? = type
        while (current != null && current != Any::class.java) {
            for (method in current.declaredMethods) {
                if (method.isAnnotationPresent(RxBusSubscribe::class.java) && method.parameterTypes.size == 1) {
                    method.isAccessible = true
                    methods.add(method)
                }
            }
            current = current.superclass
        }
        return methods
    }

    companion object {
        private val DEFAULT = RxBus()

        @JvmStatic
        fun getDefault(): RxBus = DEFAULT
    }
}
