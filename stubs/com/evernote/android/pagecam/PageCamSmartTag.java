// Stand-in for the maker's document-camera engine (com.evernote.android.pagecam, a native image
// engine that no registry serves): the stickers the engine recognises on a page. They are the six
// stickers of the app's own note.category.NoteCategory, by the same names (the smart tag names reach
// the camera in a Bundle keyed by those names); parcelable so a list of them rides in an Intent.
package com.evernote.android.pagecam;

import android.os.Parcel;
import android.os.Parcelable;

public enum PageCamSmartTag implements Parcelable {
    HOME,
    ACTION,
    REJECTED,
    APPROVED,
    TRAVEL,
    WORK;

    public static final Creator<PageCamSmartTag> CREATOR = new Creator<PageCamSmartTag>() {
        @Override
        public PageCamSmartTag createFromParcel(Parcel in) {
            return PageCamSmartTag.valueOf(in.readString());
        }

        @Override
        public PageCamSmartTag[] newArray(int size) {
            return new PageCamSmartTag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
