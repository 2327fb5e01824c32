package app.auth.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call checkVersion sends. */
class CheckVersionArgs {
    private static final TField CLIENTNAME_FIELD = new TField("clientName", TType.STRING, (short) 1);
    private static final TField EDAMVERSIONMAJOR_FIELD = new TField("edamVersionMajor", TType.I16, (short) 2);
    private static final TField EDAMVERSIONMINOR_FIELD = new TField("edamVersionMinor", TType.I16, (short) 3);

    private final String clientName;
    private final short edamVersionMajor;
    private final short edamVersionMinor;

    CheckVersionArgs(String clientName, short edamVersionMajor, short edamVersionMinor) {
        this.clientName = clientName;
        this.edamVersionMajor = edamVersionMajor;
        this.edamVersionMinor = edamVersionMinor;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (clientName != null) {
            out.writeFieldBegin(CLIENTNAME_FIELD);
            out.writeString(clientName);
        }
        out.writeFieldBegin(EDAMVERSIONMAJOR_FIELD);
        out.writeI16(edamVersionMajor);
        out.writeFieldBegin(EDAMVERSIONMINOR_FIELD);
        out.writeI16(edamVersionMinor);
        out.writeByte(TType.STOP);
    }
}
