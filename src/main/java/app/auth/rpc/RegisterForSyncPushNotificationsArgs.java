package app.auth.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import rpc.GcmRegistration;

/** The arguments that the call registerForSyncPushNotifications sends. */
class RegisterForSyncPushNotificationsArgs {
    private static final TField AUTHTOKEN_FIELD = new TField("authToken", TType.STRING, (short) 1);
    private static final TField REGISTRATION_FIELD = new TField("registration", TType.STRUCT, (short) 2);

    private final String authToken;
    private final GcmRegistration registration;

    RegisterForSyncPushNotificationsArgs(String authToken, GcmRegistration registration) {
        this.authToken = authToken;
        this.registration = registration;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authToken != null) {
            out.writeFieldBegin(AUTHTOKEN_FIELD);
            out.writeString(authToken);
        }
        if (registration != null) {
            out.writeFieldBegin(REGISTRATION_FIELD);
            registration.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
