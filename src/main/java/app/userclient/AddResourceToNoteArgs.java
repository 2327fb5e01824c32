package app.userclient;

import app.image.Resource;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call addResourceToNote sends. */
class AddResourceToNoteArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField RESOURCE2_FIELD = new TField("resource2", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final Resource resource2;

    AddResourceToNoteArgs(String authenticationToken, Resource resource2) {
        this.authenticationToken = authenticationToken;
        this.resource2 = resource2;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (resource2 != null) {
            out.writeFieldBegin(RESOURCE2_FIELD);
            resource2.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
