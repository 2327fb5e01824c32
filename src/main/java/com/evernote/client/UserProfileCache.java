/*
 * Provides business user profiles for an account through a 300-entry in-memory LRU in front of the
 * user_profile table. getProfile checks the cache, then the table. A row whose same_business flag
 * is not 1 raises a private exception, so it reads as no profile and is not cached.
 * syncUserProfiles refreshes the table from the business user store at most once per hour, in one
 * transaction. That transaction marks users who left the business, reloads changed avatars,
 * rewrites every returned user and drops their cache entries.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;

import app.image.UserProfile;

import com.evernote.Evernote;
import com.evernote.util.TimeUtils;

import logging2.Logger2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum UserProfileCache {

  INSTANCE;

  /**
   * Order matters: getProfileInDB reads the columns by these positions, with index 7 being
   * same_business.
   */
  private static final String[] PROFILE_COLUMNS = {
    "user_id",
    "name",
    "email",
    "username",
    "time_joined",
    "photo_last_updated",
    "photo_url",
    "same_business"
  };

  protected static final Logger2 LOGGER = Logger2.forClass(UserProfileCache.class);

  private static final long SYNC_INTERVAL_MS = TimeUtils.hoursToMillis(1);

  private static final UserProfile EMPTY_PROFILE = new UserProfile();

  public static UserProfileCache getInstance() {
    return INSTANCE;
  }

  /**
   * Returns null when no row matches the id. The user_id column at index 0 is selected but not
   * copied into the profile.
   */
  public static UserProfile getProfileInDB(@NonNull Account2 account, int userId) throws Exception {
    SQLiteDatabase db = account.getDatabase().getWritableDatabase();
    Cursor c = null;
    try {
      c = db.query(
        "user_profile",
        PROFILE_COLUMNS,
        "user_id=?",
        new String[]{String.valueOf(userId)},
        null,
        null,
        null);
      if (c != null && c.moveToFirst()) {
        boolean businessProfile = c.getInt(7) == 1;
        // If the user is no longer part of the same business as the active user, signal it to the caller
        if (!businessProfile) {
          throw new NotInBusinessException();
        }
        UserProfile profile = new UserProfile();
        profile.setName(c.getString(1));
        profile.setEmail(c.getString(2));
        profile.setUsername(c.getString(3));
        profile.setJoined(c.getLong(4));
        profile.setPhotoLastUpdated(c.getLong(5));
        profile.setPhotoUrl(c.getString(6));
        return profile;
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }

    return null;
  }

  /**
   * Keyed by user id. Only profiles found in the table are put here.
   */
  private LruCache<Integer, UserProfile> userProfileCache = new LruCache<Integer, UserProfile>(300);

  public String getPhotoUrl(@NonNull Account2 account, int userId) {
    UserProfile profile = getProfile(account, userId);
    if (profile != null) {
      return profile.getPhotoUrl();
    }

    return null;
  }

  public UserProfile getProfile(@NonNull Account2 account, int userId) {
    UserProfile profile = userProfileCache.get(userId);

    if (profile != null) {
      // A cached EMPTY_PROFILE, matched by identity, counts as a known miss and returns null.
      if (EMPTY_PROFILE == profile) {
        profile = null;
      }
      return profile;
    }

    try {
      profile = getProfileInDB(account, userId);

      // Misses and users outside the business are not cached, so each later call queries the table
      // again.
      if (profile != null) {
        userProfileCache.put(userId, profile);
      }
    } catch (NotInBusinessException ex) {
      // No need to do anything here
    } catch (Exception e) {
      // A failed query is logged and profile stays null.
      LOGGER.error("Failed to fetch URL in DB", e);
    }

    return profile;

  }

  public void invalidateEntry(int id) {
    userProfileCache.remove(id);
  }

  /**
   * Resync the business profile users.
   */
  public void syncUserProfiles(@NonNull Account2 account) throws Exception {
    long lastSync = account.getStatsTracker().lastUserProfileSyncMs.getValue();

    // Example: a last sync at 10:00 lets the next one run only after 11:00. The timestamp is
    // updated below for non-business accounts too, so they are also checked only once per hour.
    if (System.currentTimeMillis() > lastSync + SYNC_INTERVAL_MS) {
      // Serializes the sync body on the single instance. The time check above runs outside the
      // lock.
      synchronized (this) {
        boolean businessUser = account.getAccountInfo().isBusinessUser();
        if (businessUser) {
          SQLiteDatabase db = account.getDatabase().getWritableDatabase();
          Cursor cursor = null;

          BaseSession session = EvernoteService.getClientFactory(Evernote.getAppContext(), account.getAccountInfo())
            .getBusinessSession(Evernote.getAppContext());
          // A failure in this remote call propagates before the transaction starts and skips the
          // timestamp update, so the next call tries again.
          List<UserProfile> users = session.getUserStoreClient().listBusinessUsers(session.getAuthenticationToken(), null);

          Map<Integer, UserProfile> profiles = new HashMap<Integer, UserProfile>(users.size());
          for (UserProfile u : users) {
            u.getId();
            profiles.put(u.getId(), u);
          }
          try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // Mark the known users that left the business
            try {
              cursor = db.query(
                "user_profile",
                new String[]{"user_id", "same_business", "photo_last_updated", "photo_url"},
                null, null, null, null, null);
              if (cursor != null && cursor.moveToFirst()) {
                do {
                  int userId = cursor.getInt(0);
                  boolean same_business = cursor.getInt(1) == 1;
                  long lastUpdate = cursor.getLong(2);
                  String photoUrl = cursor.getString(3);
                  UserProfile p = profiles.get(userId);
                  // If the user is no longer part of the same business, mark this entry
                  if (same_business && null == p) {
                    values.clear();
                    values.put("same_business", 0);
                    db.update("user_profile", values, "user_id=?", new String[]{String.valueOf(userId)});
                    UserProfileCache.getInstance().invalidateEntry(userId);
                  } else if (null != p) {
                    long profilePhotoUpdated = p.getPhotoLastUpdated();
                    // If the photo is newer, reload it
                    if ((profilePhotoUpdated > lastUpdate || profilePhotoUpdated == 0) && !TextUtils.isEmpty(photoUrl)) {
                      account.getAvatarFetcher().reload(photoUrl);
                    }
                  }
                } while (cursor.moveToNext());
              }
            } finally {
              if (null != cursor) {
                cursor.close();
              }
            }

            // Place all the updated (or new) values.
            for (UserProfile p : users) {
              values.clear();

              values.put("user_id", p.getId());
              values.put("name", p.getName());
              values.put("email", p.getEmail());
              values.put("username", p.getUsername());
              values.put("time_joined", p.getJoined());
              values.put("photo_last_updated", p.getPhotoLastUpdated());
              values.put("same_business", 1);
              values.put("photo_url", p.getPhotoUrl());

              // replace inserts the row, or overwrites any row it conflicts with. Each returned
              // user is written with same_business set to 1.
              db.replace("user_profile", null, values);
              // Dropping the cache entry makes the next getProfile read the rewritten row.
              UserProfileCache.getInstance().invalidateEntry(p.getId());
            }
            // Commits only when every step above succeeded. Otherwise endTransaction rolls the
            // changes back.
            db.setTransactionSuccessful();
          } finally {
            db.endTransaction();
          }
        }
      }

      account.getStatsTracker().lastUserProfileSyncMs.setValue(System.currentTimeMillis());
    }
  }

  /**
   * Used only to signal from getProfileInDB to getProfile that a user has left the business.
   */
  private static class NotInBusinessException extends Exception {
  }
}
