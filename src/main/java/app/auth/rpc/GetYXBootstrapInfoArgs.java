package app.auth.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call getYXBootstrapInfo sends. */
class GetYXBootstrapInfoArgs {
    private static final TField LOCALE_FIELD = new TField("locale", TType.STRING, (short) 1);

    private final String locale;

    GetYXBootstrapInfoArgs(String locale) {
        this.locale = locale;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (locale != null) {
            out.writeFieldBegin(LOCALE_FIELD);
            out.writeString(locale);
        }
        out.writeByte(TType.STOP);
    }
}
