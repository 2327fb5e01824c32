package com.evernote.lifecycle;

import r.a.x_2;
import r.a.y_2;

class SingleLifecycle implements y_2
{
    final LifecycleManager lifecycleManager;

    final LifecycleManager.ScopeInfo scopeInfo;

    SingleLifecycle(final LifecycleManager lifecycleManager,
                    final LifecycleManager.ScopeInfo scopeInfo)
    {
        this.lifecycleManager = lifecycleManager;
        this.scopeInfo = scopeInfo;
    }

    @Override
    public x_2 a(final r.a.u_2 upstream)
    {
        // When removeOnFinish is set, the scope is disposed by key and tag; otherwise the
        // r.a.l0.b.a.c action is passed.
        return upstream
                .F0(scopeInfo.trigger.a())
                .J(scopeInfo.removeOnFinish
                    ? new r.a.k0.a() {
                        @Override
                        public void run() throws Exception
                        {
                            lifecycleManager.disposeScope(scopeInfo.key, scopeInfo.tag);
                        }
                    }
                    : r.a.l0.b.a.c);
    }
}
