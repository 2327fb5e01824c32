package app.model2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The account preferences a sync chunk may carry (SyncChunk field 15). The app shows none
 * of its fields, so reading passes over every field up to the stop marker, and writing writes an
 * empty struct.
 */
public class UserPreferences implements TBase<UserPreferences> {

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeByte(TType.STOP);
    }
}
