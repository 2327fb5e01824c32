package app.userclient;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call setUserProfilePhoto sends. */
class SetUserProfilePhotoArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField PHOTODATA_FIELD = new TField("photoData", TType.STRING, (short) 2);

    private final String authenticationToken;
    private final byte[] photoData;

    SetUserProfilePhotoArgs(String authenticationToken, byte[] photoData) {
        this.authenticationToken = authenticationToken;
        this.photoData = photoData;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (photoData != null) {
            out.writeFieldBegin(PHOTODATA_FIELD);
            out.writeBinary(photoData);
        }
        out.writeByte(TType.STOP);
    }
}
