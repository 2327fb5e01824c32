package contacts;

import android.database.Cursor;

import com.evernote.client.Account2;

import app.image.ContactType;

/**
 * Looks up what is stored about a contact (the identities table, filled by the message sync).
 * The sharing screen's message sender hands it in as its recipient source.
 */
public class ContactCache {

    /** What the message sync stored about one Evernote user. */
    public static class ContactInfo {
        public final boolean inSameBusiness;

        public ContactInfo(boolean inSameBusiness) {
            this.inSameBusiness = inSameBusiness;
        }
    }

    /** The stored identity of the Evernote user with this contact id (the user id), or null when none is stored. */
    public ContactInfo getContactInfo(Account2 account, String contactId) {
        Cursor cursor = readable(account).query("identities",
                new String[]{"same_business"}, "contact_id=? AND contact_type=?",
                new String[]{contactId, String.valueOf(ContactType.EVERNOTE.getValue())}, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? new ContactInfo(cursor.getInt(0) != 0) : null;
        } finally {
            cursor.close();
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
