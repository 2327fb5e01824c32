package utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Whether a feature the client asked about is available to the user.
 */
public class FeatureStatus implements TBase<FeatureStatus> {

    private static final TField IS_AVAILABLE_FIELD = new TField("isAvailable", TType.BOOL, (short) 1);

    private boolean isAvailable;
    private boolean isAvailableIsSet;

    public boolean isIsAvailable() {
        return isAvailable;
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
                    if (field.type == TType.BOOL) {
                        isAvailable = in.readBool();
                        isAvailableIsSet = true;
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
        if (isAvailableIsSet) {
            out.writeFieldBegin(IS_AVAILABLE_FIELD);
            out.writeBool(isAvailable);
        }
        out.writeByte(TType.STOP);
    }
}
