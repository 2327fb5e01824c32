package net.grandcentrix.thirtyinch.k;

import net.grandcentrix.thirtyinch.e_2;
import net.grandcentrix.thirtyinch.g_2;

import java.util.concurrent.Executor;

/**
 * Checks view attach and detach events against the presenter.
 */
public class ViewStateValidator implements e_2 {

    private final Executor executor;

    private final g_2 presenter;

    /**
     * Both arguments are stored as given. A null presenter is caught only by the checks in a.
     */
    public ViewStateValidator(g_2 presenter, Executor executor) {
        this.presenter = presenter;
        this.executor = executor;
    }

    @Override
    public void a(g_2.a event, boolean tiActive) {
        // Throws only for these two event and tiActive pairs with a null presenter. Every other
        // combination returns without effect.
        if (event == g_2.a.VIEW_ATTACHED && !tiActive && presenter == null) {
            throw new NullPointerException();
        }
        if (event == g_2.a.VIEW_DETACHED && tiActive && presenter == null) {
            throw new NullPointerException();
        }
    }

}
