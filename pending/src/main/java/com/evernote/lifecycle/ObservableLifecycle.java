package com.evernote.lifecycle;

class ObservableLifecycle implements r.a.s_2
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
    public r.a.r_2 a(final r.a.n_2 upstream)
    {
        // Cuts the upstream off by the scope's trigger, then runs the cleanup after termination.
        final r.a.n_2 trigger = scopeInfo.trigger.a().t0();
        // Fails with "other is null" before any stream is assembled if the trigger is missing.
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(trigger, "other is null");
        final r.a.n_2 cancelledUpstream = r.a.o0.a.i(new r.a.l0.e.c.v_2<>(upstream, trigger));
        // The scope is disposed only when removeOnFinish is set; otherwise the Functions.EMPTY_ACTION action
        // is used.
        final io.reactivex.functions.Action afterTerminate = scopeInfo.removeOnFinish
                        ? new io.reactivex.functions.Action()
                        {
                            @Override
                            public void run() throws Exception
                            {
                                lifecycleManager.disposeScope(scopeInfo.key, scopeInfo.tag);
                            }
                        }
                        : io.reactivex.internal.functions.Functions.EMPTY_ACTION;
        // Every other hook gets a library default, so afterTerminate is the only hook this class
        // supplies itself.
        final io.reactivex.functions.Consumer onSubscribe = io.reactivex.internal.functions.Functions.emptyConsumer();
        final io.reactivex.functions.Consumer onSuccess = io.reactivex.internal.functions.Functions.emptyConsumer();
        final io.reactivex.functions.Consumer onError = io.reactivex.internal.functions.Functions.emptyConsumer();
        final io.reactivex.functions.Action onComplete = io.reactivex.internal.functions.Functions.EMPTY_ACTION;
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(afterTerminate, "onAfterTerminate is null");
        final io.reactivex.functions.Action onDispose = io.reactivex.internal.functions.Functions.EMPTY_ACTION;
        return r.a.o0.a.i(new r.a.l0.e.c.t_2<>(cancelledUpstream, onSubscribe, onSuccess, onError,
                onComplete, afterTerminate, onDispose));
    }
}
