/*
 * Carries a notebook's two identifiers and three flags as a Parcelable, and stores it in a Bundle
 * inside a nested Bundle keyed "NOTEBOOK_META_DATA". putInBundle wraps the instance in that inner
 * Bundle and fromBundle unwraps it, while writeToParcel and the private Parcel constructor must
 * keep one field order so a parceled copy reads back intact. Passing null to putInBundle removes
 * any earlier entry.
 */
package com.evernote.android.multishotcamera.magic.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NotebookMetaData implements Parcelable {

    /**
     * Returns null when extras has no inner bundle under the key; otherwise whatever parcelable
     * the inner bundle holds under the same key, which can itself be null.
     */
    public static NotebookMetaData fromBundle(@NonNull Bundle extras) {
        Bundle data = extras.getBundle("NOTEBOOK_META_DATA");
        if (data != null) {
            return data.getParcelable("NOTEBOOK_META_DATA");
        } else {
            return null;
        }
    }

    /**
     * Null removes the key, so a value stored by an earlier call is not read back later by
     * fromBundle.
     */
    public static void putInBundle(@NonNull Bundle extras, @Nullable NotebookMetaData origin) {
        if (origin != null) {
            Bundle data = new Bundle();
            data.putParcelable("NOTEBOOK_META_DATA", origin);
            extras.putBundle("NOTEBOOK_META_DATA", data);
        } else {
            extras.remove("NOTEBOOK_META_DATA");
        }
    }

    private final String mNotebookGuid;
    private final String mOriginalGuid;
    private final boolean mLinked;
    private final boolean mBusiness;
    private final boolean mAllowNotebookChange;

    public String getNotebookGuid() {
        return mNotebookGuid;
    }

    public String getOriginalGuid() {
        return mOriginalGuid;
    }

    public boolean isAllowNotebookChange() {
        return mAllowNotebookChange;
    }

    public boolean isBusiness() {
        return mBusiness;
    }

    public boolean isLinked() {
        return mLinked;
    }

    @Override
    public String toString() {
        return "NotebookMetaData{" +
                "mNotebookGuid='" + mNotebookGuid + '\'' +
                ", mOriginalGuid='" + mOriginalGuid + '\'' +
                ", mLinked=" + mLinked +
                ", mBusiness=" + mBusiness +
                ", mAllowNotebookChange=" + mAllowNotebookChange +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero declares that the parceled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly; each boolean is written as one
        // byte, 1 for true and 0 for false.
        dest.writeString(this.mNotebookGuid);
        dest.writeString(this.mOriginalGuid);
        dest.writeByte(this.mLinked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mBusiness ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mAllowNotebookChange ? (byte) 1 : (byte) 0);
    }

    public NotebookMetaData(String notebookGuid, String originalNotebookGuid, boolean linked, boolean business, boolean allowNotebookChange){
        mNotebookGuid = notebookGuid;
        mOriginalGuid = originalNotebookGuid;
        mLinked = linked;
        mBusiness = business;
        mAllowNotebookChange = allowNotebookChange;
    }

    private NotebookMetaData(Parcel in) {
        this.mNotebookGuid = in.readString();
        this.mOriginalGuid = in.readString();
        // Any nonzero byte reads as true.
        this.mLinked = in.readByte() != 0;
        this.mBusiness = in.readByte() != 0;
        this.mAllowNotebookChange = in.readByte() != 0;
    }

    /**
     * The Parcelable mechanism uses this field to rebuild instances, for example when fromBundle
     * calls getParcelable.
     */
    public static final Parcelable.Creator<NotebookMetaData> CREATOR = new Parcelable.Creator<NotebookMetaData>() {
        @Override
        public NotebookMetaData createFromParcel(Parcel source) {
            return new NotebookMetaData(source);
        }

        @Override
        public NotebookMetaData[] newArray(int size) {
            return new NotebookMetaData[size];
        }
    };
}
