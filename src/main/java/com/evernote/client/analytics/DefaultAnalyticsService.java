/*
 * Implements AnalyticsService by forwarding tracked events to the static AnalyticsTracker with a
 * value of 0, and by deciding whether event writing is enabled. That decision is cached in
 * AppPrefs and refreshed at most once per randomly chosen interval under a day, using the injected
 * Random and TimeSource. The refresh reads the account's user settings or, when logged out, the
 * utility service flags.
 */
package com.evernote.client.analytics;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.android.arch.common.util.TimeSource;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.thrift.http.ThriftHttpClients;
import bootstrap.BootstrapProfile;
import com.evernote.thrift.utility.FlagsRequest;
import com.evernote.thrift.utility.UtilityStoreClient;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.NetworkUtil;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import io.reactivex.Single;

public class DefaultAnalyticsService implements AnalyticsService {
    private final Random random;
    private final TimeSource clock;

    public DefaultAnalyticsService(Random random, TimeSource clock) {
        this.random = random;
        this.clock = clock;
    }

    @Override
    public Single<Boolean> fetchWriteEventsEnabled(@NonNull final Account2 account) {
        // Runs on the io scheduler because the refresh may make a network call.
        return Single.fromCallable(new Callable() {
            @Override // java.util.concurrent.Callable
            public Boolean call() throws Exception {
                Boolean bool;
                if (AppPrefs.NEXT_WRITE_EVENTS_CHECK.getValue() < DefaultAnalyticsService.this.clock.now()) {
                    // next check at a random point within the coming day
                    long nextCheckTime = ((long) ((((double) DefaultAnalyticsService.this.random.nextInt(10000)) / 10000.0d) * ((double) TimeUnit.DAYS.toMillis(1)))) + DefaultAnalyticsService.this.clock.now();
                    // nextInt(10000) gives 0..9999, so the delay is 0 to 0.9999 of 86,400,000 ms;
                    // for example, 2500 gives 21,600,000 ms, six hours from now. The time is
                    // stored before the fetch, so if the fetch below throws, the Single fails, the
                    // cached flag is left unchanged, and no new check happens before that time.
                    AppPrefs.NEXT_WRITE_EVENTS_CHECK.setValue(nextCheckTime);
                    boolean enabled;
                    if (account.isLoggedIn()) {
                        enabled = EvernoteService.getUserSettings(account).isWriteEventsToGoogleAnalyticsEnabled();
                    } else {
                        BootstrapProfile profile = BootstrapManager.getInstance().getSelectedBootstrapProfile();
                        UtilityStoreClient client = ThriftHttpClients.createUtilityStoreClient(new StringBuilder("https://").append(profile.getSettings().getServiceHost()).append("/utility").toString(), NetworkUtil.Headers.defaults());
                        FlagsRequest request = new FlagsRequest();
                        request.addToKeys("en.clients.writeEventsToGoogleAnalytics");
                        // Asks the selected bootstrap profile's service host for this single flag;
                        // a key missing from the returned JSON counts as enabled.
                        String flags = client.getFlags(null, request);
                        enabled = new JSONObject(flags).optBoolean("en.clients.writeEventsToGoogleAnalytics", true);
                    }
                    AppPrefs.WRITE_EVENTS_TO_GOOGLE_ANALYTICS.setValue(enabled);
                    bool = enabled;
                } else {
                    bool = AppPrefs.WRITE_EVENTS_TO_GOOGLE_ANALYTICS.getValue();
                }
                return bool;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    @Override // com.evernote.client.analytics.AnalyticsService
    public void trackEvent(@NonNull String category, @NonNull String action, @NonNull String label) {
        AnalyticsTracker.trackEvent(category, action, label, 0);
    }

    @Override // com.evernote.client.analytics.AnalyticsService
    public void trackDataWarehouseEvent(@NonNull String category, @NonNull String action, @NonNull String label) {
        AnalyticsTracker.trackDataWarehouseEvent(category, action, label, 0);
    }
}
