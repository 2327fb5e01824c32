/*
 * Dagger factory that builds a new TwoButtonInterstitialExperiment on every get call. Each one
 * wraps the coordinator that the injected provider returns at that moment.
 */
package com.evernote.ui.tiers.interstitial;

import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ExperimentInterstitialFactory implements Factory {

    private final Provider<FirebaseExperimentCoordinator> experiment;

    public ExperimentInterstitialFactory(Provider<FirebaseExperimentCoordinator> experiment) {
        this.experiment = experiment;
    }

    @Override
    public Object get() {
        return new TwoButtonInterstitialExperiment(experiment.get());
    }

}
