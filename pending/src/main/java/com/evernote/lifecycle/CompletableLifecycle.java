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
    public io.reactivex.CompletableOnSubscribe a(final r.a.b upstream)
    {
        // Races the upstream against the trigger; if the trigger wins, the result fails with a CancellationException.
        final r.a.b triggerCompletion = scopeInfo.trigger.a().X();
        // One exception instance is created per apply and shared by every subscription to the
        // returned completable.
        final CancellationException cancellation = new CancellationException();
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(cancellation, "error is null");
        final r.a.b cancelOnTrigger = triggerCompletion.d(r.a.o0.a.g(new r.a.l0.e.a.e_2(cancellation)));
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(cancelOnTrigger, "other is null");
        // The upstream is listed before the trigger branch.
        final io.reactivex.CompletableOnSubscribe[] sources = {upstream, cancelOnTrigger};
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(sources, "sources is null");
        // When removeOnFinish is set, the scope is disposed by key and tag; otherwise the
        // Functions.EMPTY_ACTION action is passed.
        return r.a.o0.a.g(new r.a.l0.e.a.a(sources, null)).n(scopeInfo.removeOnFinish
                ? new io.reactivex.functions.Action()
                {
                    @Override
                    public void run() throws Exception
                    {
                        lifecycleManager.disposeScope(scopeInfo.key, scopeInfo.tag);
                    }
                }
                : io.reactivex.internal.functions.Functions.EMPTY_ACTION);
    }
}
