/*
 * Static setters that place a Play Services checker, a plural formatter and a build channel into
 * the matching fields of a LandingActivity. Each one only assigns its argument, with no check, so
 * they may run in any order.
 */
package com.evernote.ui.landing;

import app.build.BuildChannel;

import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.android.plurals.PluralFormatter;

public final class LandingActivityMembersInjector {
    public static void injectPlayServicesResolver(LandingActivity landingActivity, PlayServicesChecker playServicesChecker) {
        landingActivity.mPlayServicesResolver = playServicesChecker;
    }

    public static void injectPlurr(LandingActivity landingActivity, PluralFormatter pluralFormatter) {
        landingActivity.mPlurr = pluralFormatter;
    }

    public static void injectReleaseType(LandingActivity landingActivity, BuildChannel buildChannel) {
        landingActivity.mReleaseType = buildChannel;
    }
}
