package app.model2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A notebook's sharing settings as the service sends them: which privileges may not be given to
 * invitees.
 */
public class NotebookSharingSettings implements TBase<NotebookSharingSettings> {

    private static final TField NO_SET_FULL_ACCESS_FIELD = new TField("noSetFullAccess", TType.BOOL, (short) 1);
    private static final TField NO_SET_MODIFY_FIELD = new TField("noSetModify", TType.BOOL, (short) 2);
    private static final TField NO_SET_READ_PLUS_ACTIVITY_FIELD = new TField("noSetReadPlusActivity", TType.BOOL, (short) 3);

    private boolean noSetFullAccess;
    private boolean noSetFullAccessIsSet;
    private boolean noSetModify;
    private boolean noSetModifyIsSet;
    private boolean noSetReadPlusActivity;
    private boolean noSetReadPlusActivityIsSet;

    public boolean isNoSetFullAccess() {
        return noSetFullAccess;
    }

    public boolean isNoSetModify() {
        return noSetModify;
    }

    public boolean isNoSetReadPlusActivity() {
        return noSetReadPlusActivity;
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
                        noSetFullAccess = in.readBool();
                        noSetFullAccessIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.BOOL) {
                        noSetModify = in.readBool();
                        noSetModifyIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.BOOL) {
                        noSetReadPlusActivity = in.readBool();
                        noSetReadPlusActivityIsSet = true;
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
        if (noSetFullAccessIsSet) {
            out.writeFieldBegin(NO_SET_FULL_ACCESS_FIELD);
            out.writeBool(noSetFullAccess);
        }
        if (noSetModifyIsSet) {
            out.writeFieldBegin(NO_SET_MODIFY_FIELD);
            out.writeBool(noSetModify);
        }
        if (noSetReadPlusActivityIsSet) {
            out.writeFieldBegin(NO_SET_READ_PLUS_ACTIVITY_FIELD);
            out.writeBool(noSetReadPlusActivity);
        }
        out.writeByte(TType.STOP);
    }
}
