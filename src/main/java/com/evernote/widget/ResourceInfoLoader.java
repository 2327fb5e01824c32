package com.evernote.widget;

import android.database.Cursor;
import android.net.Uri;

import com.evernote.client.Account2;
import com.evernote.publicinterface.ProviderContract;

/**
 * Reads what the account's database holds about one resource (attachment), by its guid, from the resources table or,
 * for a resource of a linked note, from the linked resources table.
 */
public final class ResourceInfoLoader {

    /** What is known of a resource; the mime type is null when the resource is not in the database. */
    public static final class ResourceInfo {
        public final String guid;
        public final String mimeType;

        ResourceInfo(String guid, String mimeType) {
            this.guid = guid;
            this.mimeType = mimeType;
        }
    }

    private ResourceInfoLoader() {
    }

    /** The resource with this guid; never null (an unknown resource, or a failed read, gives a null mime type). */
    public static ResourceInfo load(Account2 account, boolean linked, String resGuid) {
        String mime = null;
        if (account != null && resGuid != null) {
            Uri uri = linked ? ProviderContract.Resources.LINKED_CONTENT_URI : ProviderContract.Resources.CONTENT_URI;
            Cursor cursor = null;
            try {
                cursor = account.getQueryHelper().query(uri, new String[]{"mime"}, "guid=?", new String[]{resGuid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    mime = cursor.getString(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return new ResourceInfo(resGuid, mime);
    }
}
