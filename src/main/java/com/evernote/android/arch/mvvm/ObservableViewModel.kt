/*
 * Base view model that exposes state and UI events as Rx streams and drives its own lifecycle
 * through lifecycleRelay: INITIALIZED, CREATED, STARTED, back to CREATED, and finally DESTROYED.
 * Subclasses feed state through bindState and read events from uiEvents. Those streams and
 * observeState end once onCleared reaches DESTROYED. start, stop and onCleared first call create
 * while still INITIALIZED, so onCreated runs at most once and before any later state.
 */
package com.evernote.android.arch.mvvm

import android.annotation.SuppressLint
import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.internal.operators.observable.ObservableJust
import io.reactivex.plugins.RxJavaPlugins

abstract class ObservableViewModel<State : Any, UiEvent : Any> : ViewModel(), Consumer<UiEvent> {

    /**
     * Holds the latest state, so a new observer receives it at once.
     */
    private val stateRelay = BehaviorRelay.create<State>()
    private val eventRelay = PublishRelay.create<UiEvent>()
    private val lifecycleRelay = BehaviorRelay.createDefault(Lifecycle.State.INITIALIZED)

    private fun currentLifecycleState(): Lifecycle.State = lifecycleRelay.value!!

    @MainThread
    fun create() {
        // Expecting lifecycle to be initialized
        if (currentLifecycleState() == Lifecycle.State.INITIALIZED) {
            // State is now created
            lifecycleRelay.accept(Lifecycle.State.CREATED)
            onCreated()
        }
    }

    /**
     * Called once when the lifecycle moves from initialized to created.
     */
    @MainThread
    protected open fun onCreated() {

    }

    final override fun accept(t: UiEvent) {
        eventRelay.accept(t)
    }

    fun observeState(): Observable<State> {
        // State is finished; no more updates can occur
        if (currentLifecycleState() == Lifecycle.State.DESTROYED) {
            val currentState = stateRelay.value
            if (currentState != null) {
                return RxJavaPlugins.onAssembly(ObservableJust(currentState))
            }
            // No state was ever emitted
            return Observable.empty()
        }

        return stateRelay.untilDestroyed().distinctUntilChanged()
    }

    @MainThread
    fun start() {
        // Make sure we are at least in the created state
        if (currentLifecycleState() == Lifecycle.State.INITIALIZED) {
            create()
        }

        // Now proceed to started
        if (currentLifecycleState() == Lifecycle.State.CREATED) {
            lifecycleRelay.accept(Lifecycle.State.STARTED)
        }
    }

    @MainThread
    fun stop() {
        // Make sure we are at least in the created state
        if (currentLifecycleState() == Lifecycle.State.INITIALIZED) {
            create()
        }

        // Now move back to created
        if (currentLifecycleState() == Lifecycle.State.STARTED) {
            lifecycleRelay.accept(Lifecycle.State.CREATED)
        }
    }

    @SuppressLint("CheckResult")
    protected fun bindState(source: Observable<State>) {
        // stateRelay receives only items. When source completes, nothing is passed on, so
        // observers keep the last state.
        source.untilDestroyed().subscribe(stateRelay)
    }

    protected fun <T> Observable<T>.untilDestroyed(): Observable<T> {
        // lifecycleRelay replays its current value, so a stream wrapped after destruction
        // completes at once.
        return takeUntil(lifecycleRelay.filter(FunctionPredicate(LifecycleIsDestroyedPredicate)))
    }

    protected fun uiEvents(): Observable<UiEvent> = eventRelay.untilDestroyed()

    final override fun onCleared() {
        // Even a model that was never created goes through create, and so onCreated, before it is
        // destroyed.
        if (currentLifecycleState() == Lifecycle.State.INITIALIZED) {
            create()
        }

        if (currentLifecycleState() == Lifecycle.State.STARTED) {
            stop()
        }

        // Complete all state emitters
        if (currentLifecycleState() == Lifecycle.State.CREATED) {
            lifecycleRelay.accept(Lifecycle.State.DESTROYED)
        }
    }

    private object LifecycleIsDestroyedPredicate : (Lifecycle.State) -> Boolean {

        override fun invoke(t: Lifecycle.State): Boolean {
            return t == Lifecycle.State.DESTROYED
        }
    }
}
