/*
 * CompletableTransformer that binds a Completable to a lifecycle scope. The upstream runs until
 * the scope's VisibilityRelay reports its first hidden event; at that point the result fails with
 * a CancellationException. When the scope's removeOnFinish flag is set, the scope is then
 * disposed.
 */
package com.evernote.lifecycle;

import java.util.concurrent.CancellationException;

class CompletableLifecycle implements io.reactivex.CompletableTransformer
{
    final LifecycleManager lifecycleManager;

    final LifecycleManager.ScopeInfo scopeInfo;

    CompletableLifecycle(final LifecycleManager lifecycleManager,
                         final LifecycleManager.ScopeInfo scopeInfo)
    {
        this.lifecycleManager = lifecycleManager;
        this.scopeInfo = scopeInfo;
    }

    @Override
    public io.reactivex.CompletableSource apply(final io.reactivex.Completable upstream)
    {
        // Races the upstream against the trigger; if the trigger wins, the result fails with a CancellationException.
        final io.reactivex.Completable triggerCompletion = scopeInfo.trigger.observeVisibility().ignoreElements();
        // One exception instance is created per apply() call and is signalled to every subscriber
        // of the returned Completable that gets cancelled.
        final CancellationException cancellation = new CancellationException();
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(cancellation, "error is null");
        // ignoreElements() completes only when observeVisibility() completes, which its take(1)
        // causes after the first hidden event; only then does the error fire.
        final io.reactivex.Completable cancelOnTrigger = triggerCompletion.andThen(io.reactivex.Completable.error(cancellation));
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(cancelOnTrigger, "other is null");
        // ambArray keeps whichever source terminates first and disposes the other, so a normal
        // upstream completion also drops the trigger subscription.
        final io.reactivex.CompletableSource[] sources = {upstream, cancelOnTrigger};
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(sources, "sources is null");
        // When removeOnFinish is set, the scope is disposed by key and tag; otherwise the
        // Functions.EMPTY_ACTION action is passed.
        return io.reactivex.Completable.ambArray(sources).doAfterTerminate(scopeInfo.removeOnFinish
                ? new io.reactivex.functions.Action()
                {
                    @Override
                    public void run() throws Exception
                    {
                        // Runs after whichever terminal event wins, so the scope is removed on
                        // success, on upstream error and on lifecycle cancellation alike.
                        lifecycleManager.disposeScope(scopeInfo.key, scopeInfo.tag);
                    }
                }
                : io.reactivex.internal.functions.Functions.EMPTY_ACTION);
    }
}
