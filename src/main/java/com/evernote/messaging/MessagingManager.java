package com.evernote.messaging;

import android.content.ContentValues;
import android.database.Cursor;
import java.util.ArrayList;
import java.util.List;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseLongArray;

import androidx.annotation.Nullable;

import com.evernote.android.edam.EdamEncoder;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;

import org.json.JSONArray;

import app.image.ContactType;
import utility.UtilityClient;
import logging2.Logger2;

/**
 * The account's view of the people it messages with, from the identities and user_profile tables:
 * their names and photos, which contacts are the user's own, which are in the user's business,
 * and whom the user blocked. Blocked users are kept in memory (with when each was blocked) and
 * reloaded by refreshBlockedState(); names and photos by user id by refreshMessagingState().
 */
public class MessagingManager {

    protected static final Logger2 LOG = Logger2.forClass(MessagingManager.class);

    private final Account2 account;

    /** Blocked user id -> when the block was stored (ms); null until first loaded. */
    private SparseLongArray blockedUsers;

    /** User id -> (name, photo url); null until refreshMessagingState() ran. */
    private SparseArray<Pair<String, String>> userInfos;

    protected MessagingManager(Account2 account) {
        this.account = account;
    }

    public static MessagingManager forAccount(Account2 account) {
        return new MessagingManager(account);
    }

    private SQLiteDatabase readable() throws Exception {
        return account.getDatabase().getReadableDatabase();
    }

    private SQLiteDatabase writable() throws Exception {
        return account.getDatabase().getWritableDatabase();
    }

    /** The first column of the first row of the query, or null (also when the query fails). */
    @Nullable
    private String queryString(String sql, String... args) {
        try (Cursor cursor = readable().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            LOG.error("query failed: " + sql, e);
            return null;
        }
    }

    // region names and photos

    /** (name, photo url) of each known user by user id, or null before refreshMessagingState(). */
    @Nullable
    public synchronized SparseArray<Pair<String, String>> userInfos() {
        return userInfos;
    }

    /** The user's name (profile, else identity), or [defaultName] when none is known. */
    public String getDisplayName(int userId, @Nullable String defaultName) {
        String name = queryString("SELECT name FROM user_profile WHERE user_id=? AND name IS NOT NULL AND name<>''",
                String.valueOf(userId));
        if (TextUtils.isEmpty(name)) {
            name = queryString("SELECT name FROM identities WHERE user_id=? AND name IS NOT NULL AND name<>''",
                    String.valueOf(userId));
        }
        return TextUtils.isEmpty(name) ? defaultName : name;
    }

    /**
     * The names of the contacts, one per contact in their order (the chat reads them by index): the
     * user's name by user id when byId and the user id is known, else the contact's own name, else the
     * identity's name for the contact, else the contact address.
     */
    public IdentityUtil.UserInfoCache getUserInfo(List<MessagingRecipient> contacts, IdentityUtil.UserInfoMode mode, boolean byId) {
        List<String> names = new ArrayList<>();
        if (contacts != null) {
            IdentityUtil.UserInfoKey key = new IdentityUtil.UserInfoKey();
            for (MessagingRecipient recipient : contacts) {
                String name = byId && recipient.userId > 0 ? getDisplayName(recipient.userId, null) : null;
                if (TextUtils.isEmpty(name) && recipient.contact != null) {
                    name = recipient.contact.getName();
                    if (TextUtils.isEmpty(name)) {
                        key.contactId = recipient.contact.getId();
                        key.contactType = recipient.contact.getType();
                        name = getDisplayName(key, recipient.contact.getId());
                    }
                }
                names.add(name == null ? "" : name);
            }
        }
        return new IdentityUtil.UserInfoCache(names);
    }

    /** The name the identity of this contact goes by, or [defaultName] when none is stored. */
    public String getDisplayName(IdentityUtil.UserInfoKey key, @Nullable String defaultName) {
        String name = key == null || key.contactId == null || key.contactType == null ? null
                : queryString("SELECT name FROM identities WHERE contact_id=? AND contact_type=? AND name IS NOT NULL AND name<>''",
                key.contactId, String.valueOf(key.contactType.getValue()));
        return TextUtils.isEmpty(name) ? defaultName : name;
    }

    /** The name the identity of this contact (id and type) goes by, else the contact id (its address). */
    public String getDisplayName(Recipients.Contact contact) {
        IdentityUtil.UserInfoKey key = new IdentityUtil.UserInfoKey();
        key.contactId = contact.id;
        key.contactType = contact.type;
        return getDisplayName(key, contact.id);
    }

    public String getUserDisplayName(int userId) {
        return getDisplayName(userId, null);
    }

    /** The user's account name from the profile, or [defaultName]. */
    public String getUserName(int userId, @Nullable String defaultName) {
        String userName = queryString("SELECT username FROM user_profile WHERE user_id=?", String.valueOf(userId));
        return TextUtils.isEmpty(userName) ? defaultName : userName;
    }

    /** The name the identity of this contact goes by, else the contact address itself. */
    public String getContactDisplayName(Recipients.Contact contact) {
        String name = contact.type == null ? null
                : queryString("SELECT name FROM identities WHERE contact_id=? AND contact_type=? AND name IS NOT NULL AND name<>''",
                contact.id, String.valueOf(contact.type.getValue()));
        return TextUtils.isEmpty(name) ? contact.id : name;
    }

    /** The user's photo (profile, else identity), or null. */
    @Nullable
    public String getPhotoUrl(int userId) {
        String url = queryString("SELECT photo_url FROM user_profile WHERE user_id=? AND photo_url IS NOT NULL AND photo_url<>''",
                String.valueOf(userId));
        if (TextUtils.isEmpty(url)) {
            url = queryString("SELECT photo_url FROM identities WHERE user_id=? AND photo_url IS NOT NULL AND photo_url<>''",
                    String.valueOf(userId));
        }
        return TextUtils.isEmpty(url) ? null : url;
    }

    /** Where the user's avatar image is, or null. */
    @Nullable
    public String getAvatarPath(int userId) {
        return getPhotoUrl(userId);
    }

    /** When the user's avatar image last changed (ms), 0 when unknown. */
    public long getAvatarUpdated(int userId) {
        String updated = queryString("SELECT MAX(photo_last_updated) FROM (SELECT photo_last_updated FROM user_profile WHERE user_id=?"
                + " UNION ALL SELECT photo_last_updated FROM identities WHERE user_id=?)", String.valueOf(userId), String.valueOf(userId));
        try {
            return updated == null ? 0L : Long.parseLong(updated);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The user behind the identity, 0 when the identity is unknown or has no user. */
    public int getUserIdForIdentity(long identityId) {
        String userId = queryString("SELECT user_id FROM identities WHERE identity_id=?", String.valueOf(identityId));
        try {
            return userId == null ? 0 : Integer.parseInt(userId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Saves the user's new name in the account and in the user's own profile row, and with
     * [sendNow] also on the service.
     */
    public void updateUsername(String name, boolean sendNow) throws Exception {
        if (sendNow) {
            EvernoteSession session = EvernoteService.getSession(account);
            UtilityClient client = EdamEncoder.getUtilityClient(account.getAccountInfo().getUtilityUrl(), session.getUserAgent());
            try {
                client.setUserFullName(session.getAuthenticationToken(), name);
            } finally {
                EdamEncoder.closeClient(client);
            }
        }
        account.getAccountInfo().setName(name, true);
        ContentValues values = new ContentValues();
        values.put("name", name);
        writable().update("user_profile", values, "user_id=?", new String[]{String.valueOf(account.getUserId())});
        synchronized (this) {
            if (userInfos != null) {
                Pair<String, String> info = userInfos.get(account.getUserId());
                userInfos.put(account.getUserId(), Pair.create(name, info == null ? null : info.second));
            }
        }
    }

    /** Reloads the names and photos of all known users. */
    public void refreshMessagingState() {
        SparseArray<Pair<String, String>> infos = new SparseArray<>();
        String sql = "SELECT user_id, name, photo_url FROM identities WHERE user_id>0"
                + " UNION ALL SELECT user_id, name, photo_url FROM user_profile WHERE user_id>0";
        try (Cursor cursor = readable().rawQuery(sql, null)) {
            // Profile rows come after identity rows, so the profile's name and photo win.
            while (cursor.moveToNext()) {
                int userId = cursor.getInt(0);
                Pair<String, String> known = infos.get(userId);
                String name = cursor.isNull(1) || cursor.getString(1).isEmpty()
                        ? (known == null ? null : known.first) : cursor.getString(1);
                String photo = cursor.isNull(2) || cursor.getString(2).isEmpty()
                        ? (known == null ? null : known.second) : cursor.getString(2);
                infos.put(userId, Pair.create(name, photo));
            }
        } catch (Exception e) {
            LOG.error("refreshMessagingState failed", e);
            return;
        }
        synchronized (this) {
            userInfos = infos;
        }
    }

    /** The identities changed (a sync stored them): names, photos and blocked users are reloaded. */
    public void refreshIdentities() {
        refreshMessagingState();
        refreshBlockedState();
    }

    // endregion

    // region own and business contacts

    /** Whether the contact address is the signed-in user's own. */
    public boolean isSelfContact(String contactId, ContactType contactType) {
        if (TextUtils.isEmpty(contactId) || contactType == null) {
            return false;
        }
        if (contactType == ContactType.EVERNOTE && contactId.equals(String.valueOf(account.getUserId()))) {
            return true;
        }
        if (contactType == ContactType.EMAIL && contactId.equalsIgnoreCase(account.getAccountInfo().getEmail())) {
            return true;
        }
        String userId = queryString("SELECT user_id FROM identities WHERE contact_id=? AND contact_type=?",
                contactId, String.valueOf(contactType.getValue()));
        return String.valueOf(account.getUserId()).equals(userId);
    }

    public boolean isSelf(String contactId, ContactType contactType) {
        return isSelfContact(contactId, contactType);
    }

    public boolean isCurrentUser(String contactId, ContactType contactType) {
        return isSelfContact(contactId, contactType);
    }

    /** Whether an identity with this contact address is known. */
    public boolean hasContact(String contactId, ContactType contactType) {
        return contactType != null && queryString("SELECT identity_id FROM identities WHERE contact_id=? AND contact_type=?",
                contactId, String.valueOf(contactType.getValue())) != null;
    }

    /** Whether the identity with this contact address is in the user's business. */
    public boolean isBusinessContact(String contactId, ContactType contactType) {
        return contactType != null && "1".equals(queryString(
                "SELECT same_business FROM identities WHERE contact_id=? AND contact_type=? ORDER BY same_business DESC",
                contactId, String.valueOf(contactType.getValue())));
    }

    // endregion

    // region blocked users

    /** Reloads the blocked users from the identities table. */
    public void refreshBlockedState() {
        SparseLongArray blocked = new SparseLongArray();
        try (Cursor cursor = readable().rawQuery(
                "SELECT user_id, blocked_timestamp FROM identities WHERE blocked=1 AND user_id>0", null)) {
            while (cursor.moveToNext()) {
                blocked.put(cursor.getInt(0), cursor.isNull(1) ? 0L : cursor.getLong(1));
            }
        } catch (Exception e) {
            LOG.error("refreshBlockedState failed", e);
            return;
        }
        synchronized (this) {
            blockedUsers = blocked;
        }
    }

    private synchronized SparseLongArray blocked() {
        if (blockedUsers == null) {
            refreshBlockedState();
            if (blockedUsers == null) {
                blockedUsers = new SparseLongArray();
            }
        }
        return blockedUsers;
    }

    /** Loads the blocked users again now (the chat reads them right after). */
    public void loadBlockedUsers() {
        refreshBlockedState();
    }

    /** The blocked users are read again from the database on next use. */
    public synchronized void invalidateBlockedUsers() {
        blockedUsers = null;
    }

    /** When [userId] was blocked (ms), 0 when not blocked. */
    public synchronized long getBlockedTime(int userId) {
        return blocked().get(userId, 0L);
    }

    /** Whether the user blocked anyone (blocked threads are shown apart then). */
    public synchronized boolean isBlockingEnabled() {
        return blocked().size() > 0;
    }

    public synchronized boolean isBlocked(int userId) {
        return blocked().indexOfKey(userId) >= 0;
    }

    public boolean isUserBlocked(int userId) {
        return isBlocked(userId);
    }

    /** A participant's box in the block dialog starts checked when the participant is blocked. */
    public boolean isSelected(int userId) {
        return isBlocked(userId);
    }

    /** The service told the user's blocked state (the sync stored it in identities already). */
    public synchronized void setUserBlocked(int userId, boolean isBlocked) {
        if (isBlocked) {
            blocked().put(userId, System.currentTimeMillis());
        } else {
            blocked().delete(userId);
        }
    }

    /**
     * The user blocks or unblocks [userId]: stored in identities and queued for the service (the
     * caller starts the sync that sends the queued block states).
     */
    public void setBlocked(int userId, boolean isBlocked) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("blocked", isBlocked);
        values.put("blocked_timestamp", now);
        try {
            writable().update("identities", values, "user_id=?", new String[]{String.valueOf(userId)});
        } catch (Exception e) {
            LOG.error("setBlocked: couldn't store the blocked state of " + userId, e);
            return;
        }
        setUserBlocked(userId, isBlocked);
        synchronized (this) {
            try {
                JSONArray pending = new JSONArray(account.getStatsTracker().pendingBlockedUsers.getValue());
                for (int i = 0; i < pending.length(); i++) {
                    if (pending.getInt(i) == userId) {
                        return;
                    }
                }
                pending.put(userId);
                account.getStatsTracker().pendingBlockedUsers.setValue(pending.toString());
            } catch (Exception e) {
                LOG.error("setBlocked: couldn't queue the blocked state of " + userId, e);
            }
        }
    }

    /** setBlocked for each user id with the state at the same index. */
    public void setBlockedStates(java.util.List<Integer> userIds, java.util.List<Boolean> blockedStates) {
        for (int i = 0; i < userIds.size(); i++) {
            setBlocked(userIds.get(i), blockedStates.get(i));
        }
    }

    // endregion
}
