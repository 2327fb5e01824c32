package com.evernote.messages.freetrial;

import com.evernote.client.tracker.Tracker;

/**
 * Builds a new FreeTrialInterstitialViewModel on every get(), resolving the tracker only then.
 */
public final class FreeTrialInterstitialViewModelFactory implements binding.Provider {
	private final inject.Provider<EventTracker> trackerProvider;

	public FreeTrialInterstitialViewModelFactory(inject.Provider<EventTracker> trackerProvider) {
		this.trackerProvider = trackerProvider;
		
	}
	
	@Override
	public Object get() {
		return new FreeTrialInterstitialViewModel(trackerProvider.get() 
			);
	}
}
