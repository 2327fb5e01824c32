/*
 * SingleTransformer that ends a Single early when its lifecycle scope reports the first hidden
 * event. When removeOnFinish is set, it also disposes the scope once the Single finishes.
 */
package com.evernote.lifecycle;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

class MaybeLifecycle implements SingleTransformer
{
    final LifecycleManager lifecycleManager;

    final LifecycleManager.ScopeInfo scopeInfo;

    MaybeLifecycle(final LifecycleManager lifecycleManager,
                   final LifecycleManager.ScopeInfo scopeInfo)
    {
        this.lifecycleManager = lifecycleManager;
        this.scopeInfo = scopeInfo;
    }

    @Override
    public SingleSource apply(final Single upstream)
    {
        // Cuts the upstream off by the scope's trigger.
        final io.reactivex.Observable trigger = scopeInfo.trigger.observeVisibility();
        // firstOrError() turns the first hidden event into a Single. takeUntil then fails the
        // upstream with a CancellationException if that event arrives first.
        final Single triggerSingle = trigger.firstOrError();
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(triggerSingle, "other is null");
        final Single cancelledUpstream = upstream
                .takeUntil(triggerSingle);
        return scopeInfo.removeOnFinish
               ? cancelledUpstream.doOnEvent(new io.reactivex.functions.BiConsumer() {
                    @Override
                    public void accept(final Object o, final Object o2) throws Exception
                    {
                        lifecycleManager.disposeScope(scopeInfo.key, scopeInfo.tag);
                    }
                })
               : cancelledUpstream;
    }
}
