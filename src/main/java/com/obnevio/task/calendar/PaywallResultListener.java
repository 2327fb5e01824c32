/*
 * Relays the paywall check's boolean outcome to CalendarFragment's static handler together with
 * the fragment captured at construction.
 */
package com.obnevio.task.calendar;

import com.evernote.task.paywall.PayWallChecker;

public final class PaywallResultListener implements PayWallChecker.PayWallCallback {
    public final CalendarFragment fragment;

    public PaywallResultListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(boolean result) {
        CalendarFragment.onPaywallResult(fragment, result);
    }
}
