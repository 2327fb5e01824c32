/*
 * Declares the analytics entry points: an asynchronous check of whether event writing is enabled
 * for an account, and two ways to track a category, action and label event.
 */
package com.evernote.client.analytics;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;

import io.reactivex.Single;

public interface AnalyticsService {
    Single<Boolean> fetchWriteEventsEnabled(@NonNull Account2 account);

    void trackDataWarehouseEvent(@NonNull String category, @NonNull String action, @NonNull String label);

    void trackEvent(@NonNull String category, @NonNull String action, @NonNull String label);
}
