package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

import app.update.AutoUpdateInfo;
import app.update.UpdateFeed;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import logging2.Logger2;

/**
 * Checks the update feed for a newer build. At launch and on return to the foreground the result
 * is applied (a found update is announced with a notification); {@link #checkForUpdate} only
 * reports it to its listener.
 *
 * Result codes: -1 the check failed, 0 no newer build, 1 a newer build can be downloaded,
 * 2 a newer build exists but is blocked (nothing on the device can open its download link).
 */
public class AppUpdater {

    private static final Logger2 LOGGER = Logger2.forClass(AppUpdater.class);

    private final Context context;

    /** Told the outcome of the check; null for the checks at launch and resume. */
    UpdateListener listener;

    /** What the feed offered: the update info of the last check. */
    List<AutoUpdateInfo> results;

    private AppUpdater(Context context, UpdateListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static void checkOnLaunch(Context context) {
        new AppUpdater(context, null).check(false);
    }

    public static void checkOnResume(Context context) {
        new AppUpdater(context, null).check(false);
    }

    /** Checks the feed and tells the listener, on the main thread, whether an update is available. */
    public static void checkForUpdate(Context context, UpdateListener listener) {
        new AppUpdater(context, listener).check(true);
    }

    /**
     * @param reportOnly true to only tell the listener; false to also apply the result
     */
    private void check(final boolean reportOnly) {
        // cached, so the feed is read once for both the result code and the results
        final Single<AutoUpdateInfo> feed = UpdateFeed.checkForUpdate(context).cache();
        feed.map(info -> info.isUpdateFound() ? 1 : 0)
                .onErrorReturn(new MinusOneMapper(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(code -> {
                    if (code < 0) {
                        LOGGER.warn("update check failed", null);
                        if (listener != null) {
                            listener.onFailure();
                        }
                        return;
                    }
                    feed.map(Collections::singletonList).subscribe(new ListResultConsumer(this, code, reportOnly), error -> {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    });
                });
    }

    /** A found update is blocked when no app on the device can open its download link. */
    static boolean isBlocked(AppUpdater owner, List list) {
        for (Object result : list) {
            AutoUpdateInfo info = (AutoUpdateInfo) result;
            if (info.isUpdateFound() && info.getDownloadUri() != null
                    && new Intent(Intent.ACTION_VIEW, info.getDownloadUri()).resolveActivity(owner.context.getPackageManager()) == null) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user can update now. */
    static boolean buildResult(AppUpdater owner, int code) {
        return code == 1 && owner.results != null && !owner.results.isEmpty();
    }

    /** Announces a downloadable update with the update notification. */
    void applyResult(int code) {
        LOGGER.info("update check result: " + code, null);
        if (code == 1) {
            UpdateNotifier.showUpdateNotification(context);
        }
    }

    public interface UpdateListener {

        /** The feed could not be read. */
        void onFailure();

        /** @param result true when a newer build can be downloaded */
        void onResult(boolean result);
    }
}
