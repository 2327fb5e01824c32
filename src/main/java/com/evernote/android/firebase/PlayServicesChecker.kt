/*
 * Reports whether Google Play Services can be used and whether the Play Store app can open the
 * Play Services store page. The availability value is computed lazily on first read, logged once,
 * and cached; as written it resolves to UNAVAILABLE. The Play Store check queries the package
 * manager on every call.
 */
package com.evernote.android.firebase

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.google.android.gms.common.GoogleApiAvailability
import logging3.Timber as AppLogger

class PlayServicesChecker(private val context: Context, googleApiAvailability: GoogleApiAvailability) {

    /**
     * `supported` is true only for AVAILABLE, so an update-required state counts as unsupported.
     */
    enum class Availability(val supported: Boolean) {
        AVAILABLE(true),
        UPDATE_REQUIRED(false),
        UNAVAILABLE(false);
    }

    /**
     * `getAvailability` reads this, so the log line runs only on the first read.
     */
    internal val availability = lazy {
        val result = Availability.UNAVAILABLE
        AppLogger.i { "Google Play Services availability: $result" }
        result
    }

    fun isPlayStoreInstalled(): Boolean {
        // Pinning the intent to the vending package means only the Play Store's own activities can
        // match the market link.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_SERVICES_MARKET_URL)).setPackage(VENDING_PACKAGE)
        // MATCH_DEFAULT_ONLY keeps only activities with the DEFAULT category, and a non-empty
        // result is taken as the store being installed.
        val apps = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return apps.isNotEmpty()
    }

    /**
     * Returns the Google Play services availability.
     */
    fun getAvailability(): Availability = availability.value

    companion object {
        private const val VENDING_PACKAGE = "com.android.vending"
        private const val PLAY_SERVICES_MARKET_URL = "market://details?id=com.google.android.gms"
    }
}
