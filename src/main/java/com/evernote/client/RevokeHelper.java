package com.evernote.client;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.revoke.RevokeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts linked notebooks that are to be revoked by what the local remote_notebooks rows say of them.
 */
public final class RevokeHelper {
    private RevokeHelper() {
    }

    /**
     * A linked notebook with no local row has nothing to revoke and is left out. One the user reached through the
     * business directory (a notebook published to the user's own business, joined without a share key) is
     * revokable, and is also to be taken out of the user's list on the server rather than unlinked.
     */
    public static RevokeResult manageRevokes(Account2 account, List<String> linkedNotebookGuids) throws Exception {
        List<String> revokable = new ArrayList<>();
        List<String> removeFromList = new ArrayList<>();
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        for (String guid : linkedNotebookGuids) {
            if (guid == null) {
                continue;
            }
            Cursor c = db.rawQuery(
                    "SELECT business_id, published_to_business, share_key FROM remote_notebooks WHERE guid=?",
                    new String[]{guid});
            try {
                if (!c.moveToFirst()) {
                    continue;
                }
                revokable.add(guid);
                boolean business = !c.isNull(0) && account.getInfo().isUserBusinessId(c.getInt(0));
                boolean published = c.getInt(1) != 0;
                boolean shared = !c.isNull(2) && c.getString(2).length() > 0;
                if (business && published && !shared) {
                    removeFromList.add(guid);
                }
            } finally {
                c.close();
            }
        }
        return new RevokeResult(revokable, removeFromList);
    }
}
