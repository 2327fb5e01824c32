/*
 * Supplies a FreeTrialInterstitialViewModel for dependency injection, building a new one on each
 * get call from the tracker provider's current value.
 */
package com.evernote.messages.freetrial;

import com.evernote.client.tracker.Tracker;

public final class FreeTrialInterstitialViewModelFactory implements dagger.internal.Factory {
	private final javax.inject.Provider<Tracker> trackerProvider;

	public FreeTrialInterstitialViewModelFactory(javax.inject.Provider<Tracker> trackerProvider) {
		this.trackerProvider = trackerProvider;
		
	}
	
	@Override
	public Object get() {
		return new FreeTrialInterstitialViewModel(trackerProvider.get() 
			);
	}
}
