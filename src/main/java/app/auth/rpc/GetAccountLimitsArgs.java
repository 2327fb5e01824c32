package app.auth.rpc;

import app.image.ServiceLevel;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call getAccountLimits sends. */
class GetAccountLimitsArgs {
    private static final TField SERVICELEVEL_FIELD = new TField("serviceLevel", TType.I32, (short) 1);

    private final ServiceLevel serviceLevel;

    GetAccountLimitsArgs(ServiceLevel serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (serviceLevel != null) {
            out.writeFieldBegin(SERVICELEVEL_FIELD);
            out.writeI32(serviceLevel.getValue());
        }
        out.writeByte(TType.STOP);
    }
}
