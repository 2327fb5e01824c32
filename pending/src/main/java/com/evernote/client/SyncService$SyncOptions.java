package com.evernote.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.evernote.util.AccountUtils;
import com.evernote.util.ParcelUtil;

/**
 * Parcel layout is syncUserObject, syncType ordinal, syncMessages, then account id, with -1 for
 * none. The Parcel constructor must read in exactly this order.
 */
public class SyncService$SyncOptions implements Parcelable {

    public static final Parcelable.Creator CREATOR = new SyncOptionsCreator();

    public boolean syncUserObject;
    public SyncType syncType;
    private boolean syncMessages;
    private UserAccount account;

    public SyncService$SyncOptions() {
        syncUserObject = false;
        syncType = SyncType.BY_APP;
        syncMessages = true;
    }

    /**
     * Options built here never sync messages and start with syncUserObject false.
     */
    public SyncService$SyncOptions(UserAccount account, boolean syncLinkedNotebooks, SyncType syncType, boolean sendCrashReports) {
        this.syncUserObject = false;
        syncMessages = true;
        this.syncType = syncType;
        setSyncMessages(false);
        setAccount(account);
    }

    public SyncService$SyncOptions(boolean syncUserObject, SyncType syncType) {
        this.syncMessages = true;
        this.syncUserObject = syncUserObject;
        this.syncType = syncType;
    }

    /**
     * syncUserObject stays false and account stays null.
     */
    public SyncService$SyncOptions(SyncType syncType) {
        this.syncMessages = true;
        this.syncType = syncType;
    }

    public SyncService$SyncOptions(Parcel p) {
        this.syncMessages = true;
        syncUserObject = ParcelUtil.readBoolean(p);
        // The enum position is stored, so reordering or inserting SyncType constants changes how
        // existing parcels and job extras are read back. An out-of-range value throws.
        syncType = SyncType.values()[p.readInt()];
        syncMessages = ParcelUtil.readBoolean(p);
        account = AccountUtils.accountManager().getAccount(p.readInt());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtil.writeBoolean(out, syncUserObject);
        out.writeInt(syncType.ordinal());
        ParcelUtil.writeBoolean(out, syncMessages);
        out.writeInt(account == null ? -1 : account.getId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Background runs are allowed only for types other than BY_APP_IMP, MANUAL and FOREGROUND, and
     * never when the user object is to be synced.
     */
    public final boolean isBackgroundAllowed() {
        return syncType != SyncType.BY_APP_IMP && syncType != SyncType.MANUAL && syncType != SyncType.FOREGROUND && !syncUserObject;
    }

    @Override
    public boolean equals(Object o) {
        // Only syncType and syncUserObject are compared; account and syncMessages do not affect
        // equality.
        return o instanceof SyncService$SyncOptions && ((SyncService$SyncOptions) o).syncType == syncType && ((SyncService$SyncOptions) o).syncUserObject == syncUserObject;
    }

    public final boolean getSyncMessages() {
        return syncMessages;
    }

    private void setSyncMessages(boolean syncMessages) {
        this.syncMessages = syncMessages;
    }

    public final UserAccount getAccount() {
        return account;
    }

    private void setAccount(UserAccount account) {
        this.account = account;
    }

    protected final void writeToExtras(com.evernote.android.job.util.support.PersistableBundleCompat extras) {
        extras.putBoolean("SYNC_USER_OBJECT", syncUserObject);
        extras.putInt("SYNC_TYPE_ORDINAL", syncType.ordinal());
        extras.putBoolean("SYNC_MESSAGES", syncMessages);
        // The account id is written only when an account is set; fromExtras falls back to -1 when
        // the key is absent.
        if (account != null) {
            extras.putInt("SYNC_ACCOUNT_ID", account.getId());
        }
    }

    static SyncService$SyncOptions fromExtras(com.evernote.android.job.util.support.PersistableBundleCompat extras) {
        // All three keys must be present or null is returned; the account key is optional.
        if (extras != null && extras.containsKey("SYNC_USER_OBJECT") && extras.containsKey("SYNC_TYPE_ORDINAL") && extras.containsKey("SYNC_MESSAGES")) {
            SyncService$SyncOptions options = new SyncService$SyncOptions();
            options.syncUserObject = extras.getBoolean("SYNC_USER_OBJECT", options.syncUserObject);
            options.syncMessages = extras.getBoolean("SYNC_MESSAGES", options.syncMessages);
            options.syncType = SyncType.values()[extras.getInt("SYNC_TYPE_ORDINAL", options.syncType.ordinal())];

            options.account = AccountUtils.accountManager().getAccount(extras.getInt("SYNC_ACCOUNT_ID", -1));
            return options;
        } else {
            return null;
        }
    }
}
