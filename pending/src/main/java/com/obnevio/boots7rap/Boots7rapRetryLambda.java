/*
 * Wraps one of three deferred calls in a Runnable so it can be posted and run later. The int given
 * at construction picks the branch, and the stored target is cast to the type that branch needs. A
 * target of the wrong type throws ClassCastException when run() executes, not when the object is
 * built.
 */
package com.obnevio.boots7rap;

import android.net.Uri;

import com.obnevio.peltelio.ai.AiAssistantFragment;

import io.sentry.android.core.NetworkBreadcrumbsIntegration;

public final class Boots7rapRetryLambda implements Runnable {
    public final int type;
    public final Object target;

    public Boots7rapRetryLambda(Object obj, int i10) {
        this.type = i10;
        this.target = obj;
    }

    @Override
    public final void run() {
        // Type 0 expects a Uri and type 1 an AiAssistantFragment. Every other value, negatives
        // included, falls to the default branch, which passes the target to
        // NetworkBreadcrumbsIntegration.b.
        switch (this.type) {
            case 0:
                Boots7rapDeeplinkHandler.handleScheme((Uri) this.target);
                return;
            case 1:
                AiAssistantFragment.fadeInScenarioList((AiAssistantFragment) this.target);
                return;
            default:
                NetworkBreadcrumbsIntegration.b((NetworkBreadcrumbsIntegration) this.target);
                return;
        }
    }
}
