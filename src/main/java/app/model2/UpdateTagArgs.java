package app.model2;

import app.image.Tag;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call updateTag sends. */
class UpdateTagArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField TAG_FIELD = new TField("tag", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final Tag tag;

    UpdateTagArgs(String authenticationToken, Tag tag) {
        this.authenticationToken = authenticationToken;
        this.tag = tag;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (tag != null) {
            out.writeFieldBegin(TAG_FIELD);
            tag.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
