/*
 * ObservableTransformer that completes an Observable at its scope's first hidden lifecycle event.
 * When removeOnFinish is set, it disposes the scope after termination, as ObservableLifecycle
 * does, written as one chain.
 */
package com.evernote.lifecycle;

import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

class SingleLifecycle implements ObservableTransformer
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
    public ObservableSource apply(final io.reactivex.Observable upstream)
    {
        // When removeOnFinish is set, the scope is disposed by key and tag; otherwise the
        // Functions.EMPTY_ACTION action is passed.
        return upstream
                .takeUntil(scopeInfo.trigger.observeVisibility())
                .doAfterTerminate(scopeInfo.removeOnFinish
                    ? new io.reactivex.functions.Action() {
                        @Override
                        public void run() throws Exception
                        {
                            // Also fires when takeUntil cuts the stream, because that cut reaches
                            // downstream as a completion.
                            lifecycleManager.disposeScope(scopeInfo.key, scopeInfo.tag);
                        }
                    }
                    : io.reactivex.internal.functions.Functions.EMPTY_ACTION);
    }
}
