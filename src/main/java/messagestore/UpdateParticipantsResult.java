package messagestore;

import app.image.Contact2;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.HashMap;
import java.util.Map;

/**
 * The participants added to a chat thread, by user id.
 */
public class UpdateParticipantsResult implements TBase<UpdateParticipantsResult> {

    private static final TField PARTICIPANT_IDS_TO_CONTACT_FIELD = new TField("participantIdsToContact", TType.MAP, (short) 1);

    private Map<Long, Contact2> participantIdsToContact;

    public Map<Long, Contact2> getParticipantIdsToContact() {
        return participantIdsToContact;
    }

    @Override
    public void read(TProtocol in) throws TException {
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1: {
                    if (field.type == TType.MAP) {
                        in.readByte();
                        in.readByte();
                        int n0 = in.readI32();
                        Map<Long, Contact2> c0 = new HashMap<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            Long k0 = in.readI64();
                            Contact2 s1 = new Contact2();
                            s1.read(in);
                            c0.put(k0, s1);
                        }
                        participantIdsToContact = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                default:
                    TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol out) throws TException {
        if (participantIdsToContact != null) {
            out.writeFieldBegin(PARTICIPANT_IDS_TO_CONTACT_FIELD);
            out.writeByte(TType.I64);
            out.writeByte(TType.STRUCT);
            out.writeI32(participantIdsToContact.size());
            for (Map.Entry<Long, Contact2> e0 : participantIdsToContact.entrySet()) {
                out.writeI64(e0.getKey());
                e0.getValue().write(out);
            }
        }
        out.writeByte(TType.STOP);
    }
}
