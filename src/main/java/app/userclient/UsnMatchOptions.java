package app.userclient;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The update sequence number a note is to have for an update to go through.
 */
public class UsnMatchOptions implements TBase<UsnMatchOptions> {

    private static final TField UPDATE_SEQUENCE_NUM_FIELD = new TField("updateSequenceNum", TType.I32, (short) 1);

    private int updateSequenceNum;
    private boolean updateSequenceNumIsSet;

    public int getUpdateSequenceNum() {
        return updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        updateSequenceNumIsSet = true;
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
                    if (field.type == TType.I32) {
                        updateSequenceNum = in.readI32();
                        updateSequenceNumIsSet = true;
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
        if (updateSequenceNumIsSet) {
            out.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD);
            out.writeI32(updateSequenceNum);
        }
        out.writeByte(TType.STOP);
    }
}
