// Stand-in for the camera library's SparseLongArraySupport (com.evernote.android.camera.util, the
// maker's camera library): a map from int keys to long values, as android.util.SparseLongArray, that
// can be written into a Parcel.
package com.evernote.android.camera.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseLongArray;

public class SparseLongArraySupport implements Parcelable {

    private final SparseLongArray mValues;

    public SparseLongArraySupport() {
        mValues = new SparseLongArray();
    }

    protected SparseLongArraySupport(Parcel in) {
        int size = in.readInt();
        mValues = new SparseLongArray(size);
        for (int i = 0; i < size; i++) {
            mValues.put(in.readInt(), in.readLong());
        }
    }

    public long get(int key, long valueIfKeyNotFound) {
        return mValues.get(key, valueIfKeyNotFound);
    }

    public void put(int key, long value) {
        mValues.put(key, value);
    }

    public void delete(int key) {
        mValues.delete(key);
    }

    public void clear() {
        mValues.clear();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mValues.size());
        for (int i = 0; i < mValues.size(); i++) {
            dest.writeInt(mValues.keyAt(i));
            dest.writeLong(mValues.valueAt(i));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SparseLongArraySupport> CREATOR = new Creator<SparseLongArraySupport>() {
        @Override
        public SparseLongArraySupport createFromParcel(Parcel in) {
            return new SparseLongArraySupport(in);
        }

        @Override
        public SparseLongArraySupport[] newArray(int size) {
            return new SparseLongArraySupport[size];
        }
    };
}
