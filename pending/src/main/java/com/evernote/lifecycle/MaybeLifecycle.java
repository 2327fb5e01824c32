package com.evernote.lifecycle;

import r.a.b0_2;
import r.a.f0;
import r.a.g0;
import r.a.l0.e.e.x0;
import r.a.l0.e.f.a0_2;

class MaybeLifecycle implements g0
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
    public f0 a(final b0_2 upstream)
    {
        // Cuts the upstream off by the scope's trigger.
        final r.a.u_2 trigger = scopeInfo.trigger.a();
        final b0_2 triggerSingle = r.a.o0.a.k(new x0<>(trigger, null));
        // Fails here with "other is null" if the trigger single could not be built.
        r.a.l0.b.b.c(triggerSingle, "other is null");
        final b0_2 cancelledUpstream = upstream
                .F(new a0_2<>(triggerSingle));
        // The two callback arguments are ignored; disposeScope runs the same way whatever
        // arguments the callback receives.
        return scopeInfo.removeOnFinish
               ? cancelledUpstream.j(new r.a.k0.b() {
                    @Override
                    public void accept(final Object o, final Object o2) throws Exception
                    {
                        lifecycleManager.disposeScope(scopeInfo.key, scopeInfo.tag);
                    }
                })
               : cancelledUpstream;
    }
}
