/*
 * Location helpers that pick the user's country code from several sources, turn a code into a
 * display name, rank two location fixes and write a geocoded location onto a note row. Country
 * choice reads the default shared preferences. saveConfirmedCountry writes the key that
 * getCountryCode checks ahead of the guessed value.
 */
package app.location;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.util.LocaleUtils2;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import logging2.Logger2;

public class LocationUtils {
  public static final int NO_FLAGS = 0;
  protected static final Logger2 LOG = Logger2.forClass(LocationUtils.class);
  public static final long TWO_MINUTES_MS = TimeUnit.MINUTES.toMillis(2L);

  /**
   * Sources are tried in order: override locale, user-confirmed preference, guessed preference,
   * default locale, then the US code. The override locale wins even if its country is empty, while
   * empty preference or locale values fall through. For example, with no override, an empty
   * confirmed value and a guessed "DE", the result is "DE".
   */
  public static String getCountryCode(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    Locale overrideLocale = LocaleUtils2.getOverrideLocale();
    if (overrideLocale != null) {
      return overrideLocale.getCountry();
    }
    String localeCountry = null;
    String confirmedCountry = prefs.getString("CountryUserConfirmed", null);
    if (!TextUtils.isEmpty(confirmedCountry)) {
      return confirmedCountry;
    }
    String guessedCountry = prefs.getString("CountryGuessed", null);
    if (!TextUtils.isEmpty(guessedCountry)) {
      return guessedCountry;
    }
    try {
      localeCountry = Locale.getDefault().getCountry();
    } catch (Exception e) {
      LOG.error("Error getting country from locale", e);
    }
    return TextUtils.isEmpty(localeCountry) ? Locale.US.getCountry() : localeCountry;
  }

  /**
   * Matches the code case-insensitively against every ISO country, so "de" and "DE" find the same
   * entry, and names it in the default locale. Returns null when nothing matches. A null code
   * throws inside the try on each pass, so every pass logs an error and the method returns null.
   */
  public static String getCountryName(String countryCode) {
    for (String isoCountry : Locale.getISOCountries()) {
      try {
        Locale locale = new Locale("", isoCountry);
        if (countryCode.equalsIgnoreCase(locale.getCountry())) {
          return locale.getDisplayCountry(Locale.getDefault());
        }
      } catch (Exception e) {
        LOG.error("Error getting country from country code: " + isoCountry, null);
      }
    }

    return null;
  }

  /**
   * Ranks by time first, then accuracy. A fix more than two minutes newer wins, and one more than
   * two minutes older loses. Inside that window accuracy decides, where a larger getAccuracy value
   * means a worse fix.
   */
  public static boolean isBetterLocation(Location location, Location currentBest) {
    if (currentBest == null) {
      return true;
    } else {
      long timeDelta = location.getTime() - currentBest.getTime();
      boolean isSignificantlyNewer;
      if (timeDelta > TWO_MINUTES_MS) {
        isSignificantlyNewer = true;
      } else {
        isSignificantlyNewer = false;
      }

      boolean isSignificantlyOlder;
      if (timeDelta < -TWO_MINUTES_MS) {
        isSignificantlyOlder = true;
      } else {
        isSignificantlyOlder = false;
      }

      boolean isNewer;
      if (timeDelta > 0L) {
        isNewer = true;
      } else {
        isNewer = false;
      }

      if (isSignificantlyNewer) {
        return true;
      } else if (isSignificantlyOlder) {
        return false;
      } else {
        // The float difference is truncated to int, so accuracies 10.7 and 10.2 give 0 and count
        // as neither more nor less accurate.
        int accuracyDelta = (int) (location.getAccuracy() - currentBest.getAccuracy());
        boolean isLessAccurate;
        if (accuracyDelta > 0) {
          isLessAccurate = true;
        } else {
          isLessAccurate = false;
        }

        boolean isMoreAccurate;
        if (accuracyDelta < 0) {
          isMoreAccurate = true;
        } else {
          isMoreAccurate = false;
        }

        int isSignificantlyLessAccurate;
        if (accuracyDelta > 200) {
          isSignificantlyLessAccurate = 1;
        } else {
          isSignificantlyLessAccurate = 0;
        }

        String provider = location.getProvider();
        String currentProvider = currentBest.getProvider();
        boolean isFromSameProvider;
        if (provider == null) {
          isFromSameProvider = currentProvider == null;
        } else {
          isFromSameProvider = provider.equals(currentProvider);
        }

        // For example, a fix 30 s newer with accuracy 250 against 40 gives a delta of 210, which
        // is above 200. No branch matches, so the old fix stays best. With equal time stamps, only
        // a more accurate fix can win.
        if (isMoreAccurate) {
          return true;
        } else if (isNewer && !isLessAccurate) {
          return true;
        } else if (isNewer && isSignificantlyLessAccurate == 0 && isFromSameProvider) {
          return true;
        }

        return false;
      }
    }
  }

  public static void saveConfirmedCountry(Context context, String countryCode) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("CountryUserConfirmed", countryCode).apply();
  }

  public static void updateNoteLocation(Account2 account, String noteGuid, boolean isLinked, @NonNull Position position, @NonNull Address address) {
    try {
      ContentValues values = new ContentValues();
      position.writeTo(values, isLinked);
      values.put("city", address.mCity);
      values.put("state", address.mState);
      values.put("country", address.mCountry);
      values.put("dirty", Boolean.TRUE);
      // isLinked chooses both the table and how position writes its columns. Any failure is logged
      // and swallowed. A guid with no matching row updates nothing, and no error is reported.
      SQLiteDatabase database = account.getDatabase().getWritableDatabase();
      if (!isLinked) {
        database.update("notes", values, "guid=?", new String[]{noteGuid});
      } else {
        database.update("linked_notes", values, "guid=?", new String[]{noteGuid});
      }
    } catch (Throwable e) {
      LOG.error("updateNoteLocation()", e);
    }
  }
}
