package app.auth.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import userstore.LoginInfoRequest;

/** The arguments that the call getLoginInfo sends. */
class GetLoginInfoArgs {
    private static final TField CARD_FIELD = new TField("card", TType.STRUCT, (short) 1);

    private final LoginInfoRequest card;

    GetLoginInfoArgs(LoginInfoRequest card) {
        this.card = card;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (card != null) {
            out.writeFieldBegin(CARD_FIELD);
            card.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
