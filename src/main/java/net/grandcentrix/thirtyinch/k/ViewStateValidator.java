package net.grandcentrix.thirtyinch.k;

import net.grandcentrix.thirtyinch.TiLifecycleObserver;
import net.grandcentrix.thirtyinch.TiPresenter;

import java.util.concurrent.Executor;

/**
 * Checks view attach and detach events against the presenter.
 */
public class ViewStateValidator implements TiLifecycleObserver {

    private final Executor executor;

    private final TiPresenter presenter;

    /**
     * Both arguments are stored as given. A null presenter is caught only by the checks in onChange.
     */
    public ViewStateValidator(TiPresenter presenter, Executor executor) {
        this.presenter = presenter;
        this.executor = executor;
    }

    @Override
    public void onChange(TiPresenter.State event, boolean tiActive) {
        // Throws only for these two event and tiActive pairs with a null presenter. Every other
        // combination returns without effect.
        if (event == TiPresenter.State.VIEW_ATTACHED && !tiActive && presenter == null) {
            throw new NullPointerException();
        }
        if (event == TiPresenter.State.VIEW_DETACHED && tiActive && presenter == null) {
            throw new NullPointerException();
        }
    }

}
