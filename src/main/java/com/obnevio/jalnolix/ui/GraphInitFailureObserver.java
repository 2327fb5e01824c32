/*
 * Observes a Boolean result and writes a fixed error message at priority 6 only when the value is
 * false; a true value produces nothing.
 */
package com.obnevio.jalnolix.ui;

import androidx.lifecycle.Observer;

import logging3.Timber;

public final class GraphInitFailureObserver implements Observer<Boolean> {

    public static final GraphInitFailureObserver instance = new GraphInitFailureObserver();

    private GraphInitFailureObserver() {
    }

    @Override
    public final void onChanged(Boolean b) {
        if (!b) {
            // The isLoggable check skips the log call entirely when priority 6 is turned off.
            if (Timber.isLoggable(6, null)) {
                Timber.log(6, null, null, "GraphProcessingFragment_init graph fail!");
            }
        }
    }
}
