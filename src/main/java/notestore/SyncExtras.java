package notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The sync state of an account on the note store: the highest update count.
 */
public class SyncExtras implements TBase<SyncExtras> {

    private static final TField CURRENT_TIME_FIELD = new TField("currentTime", TType.I64, (short) 1);
    private static final TField UPDATE_COUNT_FIELD = new TField("updateCount", TType.I32, (short) 2);
    private static final TField UPLOADED_FIELD = new TField("uploaded", TType.I64, (short) 3);

    private long currentTime;
    private boolean currentTimeIsSet;
    private int updateCount;
    private boolean updateCountIsSet;
    private long uploaded;
    private boolean uploadedIsSet;

    public long getCurrentTime() {
        return currentTime;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public long getUploaded() {
        return uploaded;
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
                    if (field.type == TType.I64) {
                        currentTime = in.readI64();
                        currentTimeIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I32) {
                        updateCount = in.readI32();
                        updateCountIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.I64) {
                        uploaded = in.readI64();
                        uploadedIsSet = true;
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
        if (currentTimeIsSet) {
            out.writeFieldBegin(CURRENT_TIME_FIELD);
            out.writeI64(currentTime);
        }
        if (updateCountIsSet) {
            out.writeFieldBegin(UPDATE_COUNT_FIELD);
            out.writeI32(updateCount);
        }
        if (uploadedIsSet) {
            out.writeFieldBegin(UPLOADED_FIELD);
            out.writeI64(uploaded);
        }
        out.writeByte(TType.STOP);
    }
}
