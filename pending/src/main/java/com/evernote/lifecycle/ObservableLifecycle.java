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
        r.a.l0.b.b.c(trigger, "other is null");
        final r.a.n_2 cancelledUpstream = r.a.o0.a.i(new r.a.l0.e.c.v_2<>(upstream, trigger));
        // The scope is disposed only when removeOnFinish is set; otherwise the r.a.l0.b.a.c action
        // is used.
        final r.a.k0.a afterTerminate = scopeInfo.removeOnFinish
                        ? new r.a.k0.a()
                        {
                            @Override
                            public void run() throws Exception
                            {
                                lifecycleManager.disposeScope(scopeInfo.key, scopeInfo.tag);
                            }
                        }
                        : r.a.l0.b.a.c;
        // Every other hook gets a library default, so afterTerminate is the only hook this class
        // supplies itself.
        final r.a.k0.f_2 onSubscribe = r.a.l0.b.a.e();
        final r.a.k0.f_2 onSuccess = r.a.l0.b.a.e();
        final r.a.k0.f_2 onError = r.a.l0.b.a.e();
        final r.a.k0.a onComplete = r.a.l0.b.a.c;
        r.a.l0.b.b.c(afterTerminate, "onAfterTerminate is null");
        final r.a.k0.a onDispose = r.a.l0.b.a.c;
        return r.a.o0.a.i(new r.a.l0.e.c.t_2<>(cancelledUpstream, onSubscribe, onSuccess, onError,
                onComplete, afterTerminate, onDispose));
    }
}
