@file:JvmName("PresenterObservablesKt")

package com.evernote.android.permission

import io.reactivex.Observable
import lifecycle.LifecycleEvents
import net.grandcentrix.thirtyinch.TiPresenter

/**
 * Ties a stream that a presenter builds in onCreate to the presenter's life: the stream ends (and
 * its upstream is disposed) once the presenter is destroyed; view attaches and detaches in between
 * leave it running.
 */
object PresenterObservables {

    @JvmStatic
    fun <T> bindTo(source: Observable<T>, presenter: TiPresenter<*>): Observable<T> =
        source.takeUntil(LifecycleEvents.of(presenter).filter { it == TiPresenter.State.DESTROYED })
}

/** The same as [PresenterObservables.bindTo], written after the stream. */
fun <T> Observable<T>.with(presenter: TiPresenter<*>): Observable<T> = PresenterObservables.bindTo(this, presenter)
