package com.evernote.note.composer.richtext.Views;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The saved state of one rich text block (RichTextBlock.saveInstanceState): its type name (the
 * block's getTypeName) and its view group id, so that BlockBuilder.createViewFromState can rebuild
 * the block at its place (undo of a removal, state restore). Block kinds with more state (numbered
 * bullets' counter) extend it, writing their fields after these in writeToParcel.
 */
public class RVGSavedInstance implements Parcelable {
    public String mViewType;
    public long mViewGroupId;

    public RVGSavedInstance(String viewType, long viewGroupId) {
        mViewType = viewType;
        mViewGroupId = viewGroupId;
    }

    protected RVGSavedInstance(Parcel in) {
        mViewType = in.readString();
        mViewGroupId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mViewType);
        dest.writeLong(mViewGroupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RVGSavedInstance> CREATOR = new Creator<RVGSavedInstance>() {
        @Override
        public RVGSavedInstance createFromParcel(Parcel in) {
            return new RVGSavedInstance(in);
        }

        @Override
        public RVGSavedInstance[] newArray(int size) {
            return new RVGSavedInstance[size];
        }
    };

    @Override
    public String toString() {
        return "RVGSavedInstance{type=" + mViewType + ", id=" + mViewGroupId + "}";
    }
}
