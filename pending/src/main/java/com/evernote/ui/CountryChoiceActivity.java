/*
 * Decides which country to treat as confirmed, using a stored guess and the device locale. The
 * guess is read from default shared preferences under "CountryGuessed", and the locale country
 * falls back to the US code when it is empty or fails. If there is no guess, or the guess equals
 * the locale country, the locale country is saved as confirmed and finish() is called. Otherwise
 * two buttons are labelled with both country names and share one CountryChoiceClickListener.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Button;

import com.obnevio.R;
import app.location.LocationUtils;
import logging2.Logger2;

import java.util.Locale;

public class CountryChoiceActivity extends EvernoteActivity {
    protected static final Logger2 LOG = Logger2.forTag("CountryChoiceActivity");

    @Override
    public void onCreate(Bundle bundle) {
        String localeCountry;
        super.onCreate(bundle);
        setContentView(R.layout.country_dialog);
        // Null when no guess was ever stored, which takes the first branch below.
        String guessedCountry = PreferenceManager.getDefaultSharedPreferences(this).getString("CountryGuessed", null);
        try {
            localeCountry = Locale.getDefault().getCountry();
        } catch (Exception e) {
            LOG.error("Error getting country from locale", e);
            localeCountry = null;
        }
        // Covers both a failed lookup (null) and an empty country code, so the comparison below
        // always has a non-empty locale value.
        if (TextUtils.isEmpty(localeCountry)) {
            localeCountry = Locale.US.getCountry();
        }
        if (guessedCountry == null) {
            LocationUtils.saveConfirmedCountry(this, localeCountry);
            LOG.warn("Couldn't guess a country, so setting locale country as confirmed", null);
            finish();
        } else if (guessedCountry.equals(localeCountry)) {
            LocationUtils.saveConfirmedCountry(this, localeCountry);
            LOG.info("Country guess matched locale country so setting locale country as confirmed", null);
            finish();
        }
        // 8 is View.GONE and 0 is View.VISIBLE: the progress indicator is hidden and the two
        // choice buttons are shown.
        findViewById(R.id.progress).setVisibility(8);
        findViewById(R.id.buttons).setVisibility(0);
        ((Button) findViewById(R.id.guessed_country)).setText(LocationUtils.getCountryName(guessedCountry));
        ((Button) findViewById(R.id.locale_country)).setText(LocationUtils.getCountryName(localeCountry));
        // One listener instance serves both buttons and receives both codes, so it can tell which
        // choice was made.
        CountryChoiceClickListener countryChoiceClickListener = new CountryChoiceClickListener(this, guessedCountry, localeCountry);
        findViewById(R.id.guessed_country).setOnClickListener(countryChoiceClickListener);
        findViewById(R.id.locale_country).setOnClickListener(countryChoiceClickListener);
    }

    /**
     * The empty override swallows the back key, so the screen cannot be dismissed without a
     * choice.
     */
    @Override
    public void onBackPressed() {
    }
}
