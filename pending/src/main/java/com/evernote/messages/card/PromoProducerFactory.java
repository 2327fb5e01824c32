package com.evernote.messages.card;

import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageManager;

/**
 * Builds a new HvaCarouselPresenter on every get(). Each dependency is pulled from its provider at
 * that moment, not when the factory is constructed.
 */
public final class PromoProducerFactory implements binding.Provider {
	private final inject.Provider<Account2> accountProvider;
	private final inject.Provider<MessageManager> messagesProvider;
	private final inject.Provider<com.evernote.AppPrefs.TimestampPref> settingsProvider;
	private final inject.Provider<EventTracker> trackerProvider;

	public PromoProducerFactory(inject.Provider<Account2> accountProvider 
			, inject.Provider<MessageManager> messagesProvider 
			, inject.Provider<com.evernote.AppPrefs.TimestampPref> settingsProvider 
			, inject.Provider<EventTracker> trackerProvider) {
		this.accountProvider = accountProvider;
		this.messagesProvider = messagesProvider;
		this.settingsProvider = settingsProvider;
		this.trackerProvider = trackerProvider;
		
	}
	
	@Override
	public Object get() {
		// Argument order must match the presenter constructor: account, messages, settings,
		// tracker.
		return new HvaCarouselPresenter(accountProvider.get() 
			, messagesProvider.get() 
			, settingsProvider.get() 
			, trackerProvider.get() 
			);
	}
}
