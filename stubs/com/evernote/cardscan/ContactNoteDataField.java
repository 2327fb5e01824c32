// Stand-in for the maker's business-card library (com.evernote.cardscan: card OCR on the maker's scanning server,
// LinkedIn look-ups), which no registry serves. A field of a contact: its kind, a label, the
// group it came from and its value.
package com.evernote.cardscan;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.Objects;

public class ContactNoteDataField implements Parcelable {

    public enum ContactNoteDataFieldType {
        NAME, TITLE, COMPANY, EMAIL, PHONE, MOBILE, FAX, ADDRESS, URL, TWITTER, LINKEDIN, NOTE
    }

    public static final Creator<ContactNoteDataField> CREATOR = new Creator<ContactNoteDataField>() {
        @Override
        public ContactNoteDataField createFromParcel(Parcel in) {
            return new ContactNoteDataField(ContactNoteDataFieldType.values()[in.readInt()], in.readString(),
                    in.readString(), in.readString());
        }

        @Override
        public ContactNoteDataField[] newArray(int size) {
            return new ContactNoteDataField[size];
        }
    };

    private final ContactNoteDataFieldType mType;
    @Nullable
    private final String mLabel;
    @Nullable
    private final String mGroup;
    @Nullable
    private String mValue;

    public ContactNoteDataField(ContactNoteDataFieldType type, @Nullable String label, @Nullable String group,
                                @Nullable String value) {
        mType = type;
        mLabel = label;
        mGroup = group;
        mValue = value;
    }

    public ContactNoteDataFieldType getType() {
        return mType;
    }

    @Nullable
    public String getLabel() {
        return mLabel;
    }

    @Nullable
    public String getGroup() {
        return mGroup;
    }

    @Nullable
    public String getValue() {
        return mValue;
    }

    public void setValue(@Nullable String value) {
        mValue = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType.ordinal());
        dest.writeString(mLabel);
        dest.writeString(mGroup);
        dest.writeString(mValue);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContactNoteDataField)) {
            return false;
        }
        ContactNoteDataField other = (ContactNoteDataField) o;
        return mType == other.mType && Objects.equals(mValue, other.mValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mType, mValue);
    }

    @Override
    public String toString() {
        return mType + "=" + mValue;
    }
}
