/*
 * Preference click listener that opens RenewalActivity from the account info fragment's activity
 * and reports the click as handled.
 */
package com.evernote.ui;

import android.content.Intent;
import android.preference.Preference;

import com.obnevio.paymentNewV2.RenewalActivity;

import java.util.Objects;

import logging2.Logger2;

public final class RenewalPreferenceClickListener implements Preference.OnPreferenceClickListener {

	public final AccountInfoPreferenceFragment fragment;

	@Override
	public final boolean onPreferenceClick(Preference pref) {
		AccountInfoPreferenceFragment fragment = this.fragment;
		Logger2 logger = AccountInfoPreferenceFragment.LOGGER;
		// Fails with NullPointerException here if the listener was built with a null fragment.
		Objects.requireNonNull(fragment);
		fragment.startActivity(new Intent(fragment.activity, RenewalActivity.class));
		// Returning true tells the preference framework the click has been consumed.
		return true;
	}


	public RenewalPreferenceClickListener(AccountInfoPreferenceFragment fragment) {
		this.fragment = fragment;
	}
}
