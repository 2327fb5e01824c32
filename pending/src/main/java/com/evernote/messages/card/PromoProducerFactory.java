/*
 * Supplies an HvaCarouselPresenter for dependency injection by passing one value from each of four
 * providers to the presenter's constructor, in the order account, messages, settings, tracker.
 */
package com.evernote.messages.card;

import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageManager;

public final class PromoProducerFactory implements dagger.internal.Factory {
	private final javax.inject.Provider<Account2> accountProvider;
	private final javax.inject.Provider<MessageManager> messagesProvider;
	private final javax.inject.Provider<com.evernote.AppPrefs.TimestampPref> settingsProvider;
	private final javax.inject.Provider<Tracker> trackerProvider;

	public PromoProducerFactory(javax.inject.Provider<Account2> accountProvider 
			, javax.inject.Provider<MessageManager> messagesProvider 
			, javax.inject.Provider<com.evernote.AppPrefs.TimestampPref> settingsProvider 
			, javax.inject.Provider<Tracker> trackerProvider) {
		this.accountProvider = accountProvider;
		this.messagesProvider = messagesProvider;
		this.settingsProvider = settingsProvider;
		this.trackerProvider = trackerProvider;
		
	}
	
	@Override
	public Object get() {
		// The providers are read again and a new presenter is built on every get call. Whether
		// callers share an account or manager instance therefore depends on how those providers
		// are scoped, not on this factory.
		return new HvaCarouselPresenter(accountProvider.get() 
			, messagesProvider.get() 
			, settingsProvider.get() 
			, trackerProvider.get() 
			);
	}
}
