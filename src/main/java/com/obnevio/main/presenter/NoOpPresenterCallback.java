/*
 * A refresh callback that does nothing when PromotionManager reports completion, shared as a
 * single stateless instance.
 */
package com.obnevio.main.presenter;

import app.marketing.PromotionManager;

public final class NoOpPresenterCallback implements PromotionManager.RefreshCallback {
    public static final NoOpPresenterCallback INSTANCE = new NoOpPresenterCallback();

    private NoOpPresenterCallback() {
    }

    @Override
    public final void onFinished() {
    }
}
