// Stand-in for the service API's UtilityStoreClient (com.evernote.thrift.utility): the thrift client of
// the utility service. getFlags sends call "getFlags" with field 1 authenticationToken (string) and
// field 2 request (FlagsRequest), and reads field 0 success (string, the flags as JSON) of the reply.
package com.evernote.thrift.utility;

import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

public class UtilityStoreClient implements TServiceClient {

    private static final byte CALL = 1;
    private static final byte EXCEPTION = 3;

    private final TProtocol inputProtocol;
    private final TProtocol outputProtocol;
    private int seqId;

    public UtilityStoreClient(TProtocol protocol) {
        this(protocol, protocol);
    }

    public UtilityStoreClient(TProtocol inputProtocol, TProtocol outputProtocol) {
        this.inputProtocol = inputProtocol;
        this.outputProtocol = outputProtocol;
    }

    @Override
    public TProtocol getOutputProtocol() {
        return outputProtocol;
    }

    /** The values of the requested flags, as a JSON object text. */
    public String getFlags(String authenticationToken, FlagsRequest request) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("getFlags", CALL, ++seqId));
        if (authenticationToken != null) {
            outputProtocol.writeFieldBegin(new TField("authenticationToken", TType.STRING, (short) 1));
            outputProtocol.writeString(authenticationToken);
        }
        if (request != null) {
            outputProtocol.writeFieldBegin(new TField("request", TType.STRUCT, (short) 2));
            request.write(outputProtocol);
        }
        outputProtocol.writeByte(TType.STOP);
        outputProtocol.getTransport().flush();

        TMessage reply = inputProtocol.readMessageBegin();
        if (reply.type == EXCEPTION) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (reply.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getFlags failed: out of sequence response");
        }
        String success = null;
        while (true) {
            TField field = inputProtocol.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 0 && field.type == TType.STRING) {
                success = inputProtocol.readString();
            } else {
                TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
            }
        }
        inputProtocol.readMessageEnd();
        if (success == null) {
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getFlags failed: unknown result");
        }
        return success;
    }
}
