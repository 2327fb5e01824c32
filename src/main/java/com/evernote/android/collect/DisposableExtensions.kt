package com.evernote.android.collect

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Tracks [disposable] in [disposables], so that disposing the container disposes it. A container already disposed
 * disposes it at once and returns false.
 */
fun addDisposable(disposables: CompositeDisposable, disposable: Disposable): Boolean = disposables.add(disposable)
