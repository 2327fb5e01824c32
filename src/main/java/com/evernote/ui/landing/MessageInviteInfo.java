package com.evernote.ui.landing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The invitation to a message thread that brought the user in: who sent it (mName), the contact it was sent to
 * (mContactId, of the ContactType value mContactType), and the thread to open once signed in (mThreadId, -1 for
 * none). LandingActivity keeps it across recreation, so it travels as a Parcelable.
 */
public class MessageInviteInfo implements Parcelable {

    public int mContactType;
    public String mContactId;
    public String mName;
    public long mThreadId = -1L;

    public MessageInviteInfo() {
    }

    protected MessageInviteInfo(Parcel in) {
        mContactType = in.readInt();
        mContactId = in.readString();
        mName = in.readString();
        mThreadId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mContactType);
        dest.writeString(mContactId);
        dest.writeString(mName);
        dest.writeLong(mThreadId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageInviteInfo> CREATOR = new Creator<MessageInviteInfo>() {
        @Override
        public MessageInviteInfo createFromParcel(Parcel in) {
            return new MessageInviteInfo(in);
        }

        @Override
        public MessageInviteInfo[] newArray(int size) {
            return new MessageInviteInfo[size];
        }
    };
}
