package com.evernote.lifecycle;

import java.util.concurrent.CancellationException;

class CompletableLifecycle implements r.a.g_2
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
    public r.a.f_2 a(final r.a.b upstream)
    {
        // Races the upstream against the trigger; if the trigger wins, the result fails with a CancellationException.
        final r.a.b triggerCompletion = scopeInfo.trigger.a().X();
        // One exception instance is created per apply and shared by every subscription to the
        // returned completable.
        final CancellationException cancellation = new CancellationException();
        r.a.l0.b.b.c(cancellation, "error is null");
        final r.a.b cancelOnTrigger = triggerCompletion.d(r.a.o0.a.g(new r.a.l0.e.a.e_2(cancellation)));
        r.a.l0.b.b.c(cancelOnTrigger, "other is null");
        // The upstream is listed before the trigger branch.
        final r.a.f_2[] sources = {upstream, cancelOnTrigger};
        r.a.l0.b.b.c(sources, "sources is null");
        // When removeOnFinish is set, the scope is disposed by key and tag; otherwise the
        // r.a.l0.b.a.c action is passed.
        return r.a.o0.a.g(new r.a.l0.e.a.a(sources, null)).n(scopeInfo.removeOnFinish
                ? new r.a.k0.a()
                {
                    @Override
                    public void run() throws Exception
                    {
                        lifecycleManager.disposeScope(scopeInfo.key, scopeInfo.tag);
                    }
                }
                : r.a.l0.b.a.c);
    }
}
