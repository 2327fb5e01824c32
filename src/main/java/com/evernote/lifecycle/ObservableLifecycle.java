/*
 * ObservableTransformer that completes an Observable early at its scope's first hidden lifecycle
 * event. When the scope's removeOnFinish flag is set, it also disposes the scope after the stream
 * terminates.
 */
package com.evernote.lifecycle;

class ObservableLifecycle implements io.reactivex.ObservableTransformer
{
    final LifecycleManager lifecycleManager;

    final LifecycleManager.ScopeInfo scopeInfo;

    ObservableLifecycle(final LifecycleManager lifecycleManager,
                        final LifecycleManager.ScopeInfo scopeInfo)
    {
        this.lifecycleManager = lifecycleManager;
        this.scopeInfo = scopeInfo;
    }

    @Override
    public io.reactivex.ObservableSource apply(final io.reactivex.Observable upstream)
    {
        // Cuts the upstream off by the scope's trigger, then runs the cleanup after termination.
        final io.reactivex.Observable trigger = scopeInfo.trigger.observeVisibility();
        // Each subscription subscribes to the trigger separately, and its BehaviorSubject replays
        // the latest event, so a stream bound after a hidden event ends immediately.
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(trigger, "other is null");
        // takeUntil completes the output rather than failing it when the trigger emits; because of
        // observeVisibility's take(1), one hidden event is enough.
        final io.reactivex.Observable cancelledUpstream = upstream.takeUntil(trigger);
        // The scope is disposed only when removeOnFinish is set; otherwise the Functions.EMPTY_ACTION action
        // is used.
        final io.reactivex.functions.Action afterTerminate = scopeInfo.removeOnFinish
                        ? new io.reactivex.functions.Action()
                        {
                            @Override
                            public void run() throws Exception
                            {
                                // Runs after completion, after an error or after the trigger
                                // cut-off, but not when a subscriber disposes early, which
                                // doAfterTerminate does not cover.
                                lifecycleManager.disposeScope(scopeInfo.key, scopeInfo.tag);
                            }
                        }
                        : io.reactivex.internal.functions.Functions.EMPTY_ACTION;
        final io.reactivex.functions.Consumer onSubscribe = io.reactivex.internal.functions.Functions.emptyConsumer();
        final io.reactivex.functions.Consumer onSuccess = io.reactivex.internal.functions.Functions.emptyConsumer();
        final io.reactivex.functions.Consumer onError = io.reactivex.internal.functions.Functions.emptyConsumer();
        final io.reactivex.functions.Action onComplete = io.reactivex.internal.functions.Functions.EMPTY_ACTION;
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(afterTerminate, "onAfterTerminate is null");
        final io.reactivex.functions.Action onDispose = io.reactivex.internal.functions.Functions.EMPTY_ACTION;
        return cancelledUpstream.doAfterTerminate(afterTerminate);
    }
}
