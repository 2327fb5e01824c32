package com.obnevio.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image or video of the device album, as the album picker lists it and hands the checked ones
 * back (a Parcelable list under "EXTRA_CHECKED_IMAGES"): its file path, the path of its thumbnail,
 * whether it is a video, and whether the user has checked it.
 */
public class AlbumFile implements Parcelable {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private String path;
    private String thumbPath;
    private int mediaType;
    private boolean checked;

    public AlbumFile(String path, String thumbPath, int mediaType) {
        this.path = path;
        this.thumbPath = thumbPath;
        this.mediaType = mediaType;
    }

    protected AlbumFile(Parcel in) {
        path = in.readString();
        thumbPath = in.readString();
        mediaType = in.readInt();
        checked = in.readByte() != 0;
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public boolean isVideo() {
        return mediaType == TYPE_VIDEO;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(thumbPath);
        dest.writeInt(mediaType);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumFile> CREATOR = new Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel in) {
            return new AlbumFile(in);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };
}
