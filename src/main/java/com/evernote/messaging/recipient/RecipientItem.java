/*
 * Message recipient record that is passed between components as a Parcelable and shown as a bubble
 * with an avatar in a BubbleField. It is built either from an explicit provider, name, contact id
 * and type, or from an AvatarEntry as an identity-provider Evernote contact. The parcel
 * constructor and writeToParcel must move the fields in the same order. equals and hashCode use
 * the same set of fields and leave out mUserId.
 */
package com.evernote.messaging.recipient;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.evernote.client.Account2;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.bubblefield.BubbleField;
import com.obnevio.R;

import app.image.ContactType;

import u7.ContactProvider;
import u7.ContactProviderType;

public class RecipientItem implements Parcelable, BubbleField.BubbleItem {
    public ContactProvider mProvider;
    public String mName;
    public String mContactId;
    public int mUserId;
    public ContactType mContactType;
    public String mPhotoUrl;
    public String mExtra;
    /**
     * Null is written to the parcel as -1, so a real id of -1 comes back as null.
     */
    public Long mIdentityId;

    /**
     * Leaves every field unset, but mContactId and mContactType must be filled before equals,
     * hashCode or writeToParcel runs, since those use them without null checks.
     */
    public RecipientItem() {
    }

    public RecipientItem(ContactProvider provider, String name, String contactId, ContactType contactType) {
        this.mProvider = provider;
        this.mName = name;
        this.mContactId = contactId;
        this.mContactType = contactType;
    }

    public RecipientItem(AvatarEntry avatarEntry) {
        // The provider is always the Identities one and the type always EVERNOTE, whatever the
        // entry holds.
        mProvider = ContactProviderType.Identities.getProvider();
        mContactType = ContactType.EVERNOTE;
        mName = avatarEntry.name;
        if (avatarEntry.userId != 0) {
            mUserId = avatarEntry.userId;
        }
        // mContactId always comes from userId, but mUserId is set only when userId is set (non-zero). Otherwise
        // it stays 0.
        mContactId = String.valueOf(avatarEntry.userId);
        mPhotoUrl = avatarEntry.photoUrl;
    }

    /**
     * The read order must match writeToParcel field for field. The provider is rebuilt from its
     * name, so a non-null name must be a ContactProviderType constant.
     */
    protected RecipientItem(Parcel in) {
        // readValue gets String's class loader because every value read this way was written as a
        // String or as null.
        final ClassLoader classLoader = String.class.getClassLoader();
        final String providerName = (String) in.readValue(classLoader);
        this.mProvider = (providerName != null) ? ContactProviderType.valueOf(providerName).getProvider() : null;
        this.mName = (String) in.readValue(classLoader);
        this.mContactId = (String) in.readValue(classLoader);
        // Maps the int written from getValue back to its ContactType.
        this.mContactType = ContactType.findByValue(in.readInt());
        this.mUserId = in.readInt();
        this.mPhotoUrl = (String) in.readValue(classLoader);
        this.mExtra = (String) in.readValue(classLoader);
        Long identityId = in.readLong();
        this.mIdentityId = (identityId == -1) ? null : identityId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue((mProvider != null) ? mProvider.getName() : null);
        dest.writeValue(mName);
        dest.writeValue(mContactId);
        // mContactType must be non-null here, because getValue is called on it without a check.
        dest.writeInt(mContactType.getValue());
        dest.writeInt(mUserId);
        dest.writeValue(mPhotoUrl);
        dest.writeValue(mExtra);
        // A null id becomes the sentinel -1, which the parcel constructor reads back as null.
        if (mIdentityId == null) {
            dest.writeLong(-1);
        } else {
            dest.writeLong(mIdentityId);
        }
    }

    /**
     * Parcelable stuff
     */
    public static final Parcelable.Creator<RecipientItem> CREATOR = new Parcelable.Creator<RecipientItem>() {
        @Override
        public RecipientItem createFromParcel(Parcel source) {
            return new RecipientItem(source);
        }

        @Override
        public RecipientItem[] newArray(int size) {
            return new RecipientItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecipientItem that = (RecipientItem) o;

        // mContactId is compared without a null check, so it must be set on this object before
        // equals runs.
        if (!mContactId.equals(that.mContactId)) return false;
        if (mContactType != that.mContactType) return false;
        if (mExtra != null ? !mExtra.equals(that.mExtra) : that.mExtra != null) return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mPhotoUrl != null ? !mPhotoUrl.equals(that.mPhotoUrl) : that.mPhotoUrl != null)
            return false;

        if (mProvider != null ? !mProvider.equals(that.mProvider) : that.mProvider != null)
            return false;
        if (mIdentityId != null ? !mIdentityId.equals(that.mIdentityId) : that.mIdentityId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals with the usual 31 multiplier, so equal items hash alike;
        // a null mContactId or mContactType throws here.
        int result = mContactId.hashCode();
        result = 31 * result + mContactType.hashCode();
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mPhotoUrl != null ? mPhotoUrl.hashCode() : 0);
        result = 31 * result + (mExtra != null ? mExtra.hashCode() : 0);
        result = 31 * result + (mProvider != null ? mProvider.hashCode() : 0);
        result = 31 * result + (mIdentityId != null ? mIdentityId.hashCode() : 0);

        return result;
    }

    /**
     * Asks the account's messaging manager about this contact id and type together.
     */
    public boolean existsInAccount(Account2 account) {
        return account.getMessagingManager().hasContact(mContactId, mContactType);
    }

    @Override
    public String toString() {
        // Returns the name alone, which may be null.
        return mName;
    }

    @Override
    public void bindAvatar(View view) {
        // With no photo URL, or a view that has no avatar child, the view is left unchanged.
        if (mPhotoUrl != null) {
            AvatarImageView avatar = (AvatarImageView) view.findViewById(R.id.avatar);
            if (avatar != null) {
                avatar.loadAvatar(mPhotoUrl);
            }
        }
    }
}
