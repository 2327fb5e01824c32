package app.userclient;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Whether one source of related content is turned on for the user.
 */
public class ContextSourcePref implements TBase<ContextSourcePref> {

    private static final TField SOURCE_ID_FIELD = new TField("sourceId", TType.STRING, (short) 1);
    private static final TField SOURCE_NAME_FIELD = new TField("sourceName", TType.STRING, (short) 2);
    private static final TField ACTIVATED_FIELD = new TField("activated", TType.BOOL, (short) 3);

    private String sourceId;
    private String sourceName;
    private boolean activated;
    private boolean activatedIsSet;

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public boolean isActivated() {
        return activated;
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
                    if (field.type == TType.STRING) {
                        sourceId = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        sourceName = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.BOOL) {
                        activated = in.readBool();
                        activatedIsSet = true;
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
        if (sourceId != null) {
            out.writeFieldBegin(SOURCE_ID_FIELD);
            out.writeString(sourceId);
        }
        if (sourceName != null) {
            out.writeFieldBegin(SOURCE_NAME_FIELD);
            out.writeString(sourceName);
        }
        if (activatedIsSet) {
            out.writeFieldBegin(ACTIVATED_FIELD);
            out.writeBool(activated);
        }
        out.writeByte(TType.STOP);
    }
}
