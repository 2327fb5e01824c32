package providers;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.client.UserProfileCache;
import com.evernote.messaging.recipient.RecipientItem;

import app.image.ContactType;
import app.image.UserProfile;
import logging2.Logger2;
import profiles.MembershipCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers whether a person belongs to the current user's business. The business's user list is
 * re-read from the service at most once an hour (UserProfileCache.syncUserProfiles) into the
 * user_profile table; a person is in the business when their row there is marked same_business.
 * The check runs off the UI thread and answers on it.
 */
public class UserProfileProvider {

    private static final Logger2 LOG = Logger2.forClass(UserProfileProvider.class);

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Checks the person with this contact id: an Evernote user id, or an address the identities
     * table maps to a user id. The callback gets a recipient carrying that user id; an unknown person
     * is answered as not in the business.
     */
    public void checkBusinessMembership(final Account2 account, final String contactId, final MembershipCallback callback) {
        if (account == null || TextUtils.isEmpty(contactId) || callback == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final RecipientItem recipient = new RecipientItem();
                recipient.mContactId = contactId;
                recipient.mContactType = ContactType.EVERNOTE;
                boolean accepted = false;
                try {
                    int userId = resolveUserId(account, contactId);
                    recipient.mUserId = userId;
                    if (userId > 0 && account.getAccountInfo().isBusinessUser()) {
                        UserProfileCache.getInstance().syncUserProfiles(account);
                        UserProfileCache.getInstance().invalidateEntry(userId);
                        UserProfile profile = UserProfileCache.getInstance().getProfile(account, userId);
                        if (profile != null) {
                            accepted = true;
                            recipient.mName = profile.getName();
                            recipient.mPhotoUrl = profile.getPhotoUrl();
                        }
                    }
                } catch (Exception e) {
                    LOG.error("checkBusinessMembership failed for " + contactId, e);
                }
                final boolean result = accepted;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMembershipResult(recipient, result);
                    }
                });
            }
        });
    }

    /** The Evernote user id of the contact: the id itself when numeric, else the identity's user id (0 when none). */
    static int resolveUserId(Account2 account, String contactId) {
        try {
            return Integer.parseInt(contactId);
        } catch (NumberFormatException notNumeric) {
            Cursor cursor = readable(account).query("identities",
                    new String[]{"user_id"}, "contact_id=? AND user_id>0", new String[]{contactId},
                    null, null, null, "1");
            try {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
        }
    }

    /** The account's database for reading; an account that was logged out has none left to open. */
    private static android.database.sqlite.SQLiteDatabase readable(Account2 account) {
        try {
            return account.getDatabase().getReadableDatabase();
        } catch (java.io.IOException e) {
            throw new android.database.SQLException("No database for the account", e);
        }
    }
}
