// Stand-in for the maker's business-card library (com.evernote.cardscan: card OCR on the maker's scanning server,
// LinkedIn look-ups), which no registry serves. A contact made of fields, with the card images
// (encoded) and the profile pictures found for it.
package com.evernote.cardscan;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ContactNoteData implements Parcelable {

    public static final Creator<ContactNoteData> CREATOR = new Creator<ContactNoteData>() {
        @Override
        public ContactNoteData createFromParcel(Parcel in) {
            List<ContactNoteDataField> fields = new ArrayList<>();
            in.readTypedList(fields, ContactNoteDataField.CREATOR);
            List<String> images = in.createStringArrayList();
            List<String> pictures = in.createStringArrayList();
            ContactNoteData data = new ContactNoteData(fields, images, pictures, in.readString());
            List<String> hashes = in.createStringArrayList();
            if (hashes != null) {
                data.mCardImageHashes.addAll(hashes);
            }
            data.mProfileImageHash = in.readString();
            return data;
        }

        @Override
        public ContactNoteData[] newArray(int size) {
            return new ContactNoteData[size];
        }
    };

    private final List<ContactNoteDataField> mFields;
    private final List<String> mImageData;
    private final List<String> mProfilePictureUrls;
    @Nullable
    private final String mSource;
    /** The hashes of the card's images (front, then back) among the note's resources. */
    private final Set<String> mCardImageHashes = new LinkedHashSet<>();
    /** The hash of the contact's profile picture among the note's resources, if it has one. */
    @Nullable
    private String mProfileImageHash;

    /** Null lists count as empty; source names where the contact came from (a scan, a search), may be null. */
    public ContactNoteData(@Nullable List<ContactNoteDataField> fields, @Nullable List<String> imageData,
                           @Nullable List<String> profilePictureUrls, @Nullable String source) {
        mFields = fields == null ? new ArrayList<>() : new ArrayList<>(fields);
        mImageData = imageData == null ? new ArrayList<>() : new ArrayList<>(imageData);
        mProfilePictureUrls = profilePictureUrls == null ? new ArrayList<>() : new ArrayList<>(profilePictureUrls);
        mSource = source;
    }

    public List<ContactNoteDataField> getFields() {
        return mFields;
    }

    /** The fields of the given kind, in order. */
    public List<ContactNoteDataField> getFields(ContactNoteDataField.ContactNoteDataFieldType type) {
        ArrayList<ContactNoteDataField> result = new ArrayList<>();
        for (ContactNoteDataField field : mFields) {
            if (field.getType() == type) {
                result.add(field);
            }
        }
        return result;
    }

    /** The email fields, as an ArrayList. */
    public List<ContactNoteDataField> getEmails() {
        return getFields(ContactNoteDataField.ContactNoteDataFieldType.EMAIL);
    }

    public void addImageData(String encodedImage) {
        mImageData.add(encodedImage);
    }

    public List<String> getImageData() {
        return mImageData;
    }

    public List<String> getProfilePictureUrls() {
        return mProfilePictureUrls;
    }

    /** The hashes of the card's images in the note, front first; empty when the note holds none. */
    public Set<String> getCardImageHashes() {
        return mCardImageHashes;
    }

    public void addCardImageHash(String hash) {
        mCardImageHashes.add(hash);
    }

    @Nullable
    public String getProfileImageHash() {
        return mProfileImageHash;
    }

    public void setProfileImageHash(@Nullable String hash) {
        mProfileImageHash = hash;
    }

    @Nullable
    public String getSource() {
        return mSource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mFields);
        dest.writeStringList(mImageData);
        dest.writeStringList(mProfilePictureUrls);
        dest.writeString(mSource);
        dest.writeStringList(new ArrayList<>(mCardImageHashes));
        dest.writeString(mProfileImageHash);
    }
}
