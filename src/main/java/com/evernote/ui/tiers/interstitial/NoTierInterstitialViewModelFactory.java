/*
 * Dagger factory that creates a fresh NoTierInterstitialViewModel on every get call. Its three
 * providers are queried at that moment, in constructor argument order, so the tracker, source
 * string and experiment are resolved per call rather than cached.
 */
package com.evernote.ui.tiers.interstitial;

import com.evernote.client.tracker.Tracker;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class NoTierInterstitialViewModelFactory implements Factory {

    private final Provider<Tracker> tracker;

    private final Provider<String> source;

    private final Provider<TwoButtonInterstitialExperiment> experiment;

    public NoTierInterstitialViewModelFactory(
            Provider<Tracker> tracker,
            Provider<String> source,
            Provider<TwoButtonInterstitialExperiment> experiment) {
        this.tracker = tracker;
        this.source = source;
        this.experiment = experiment;
    }

    @Override
    public Object get() {
        return new NoTierInterstitialViewModel(
                tracker.get(),
                source.get(),
                experiment.get());
    }

}
