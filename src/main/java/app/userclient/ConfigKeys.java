package app.userclient;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/**
 * The configuration keys a client asks the utility service for.
 */
public class ConfigKeys implements TBase<ConfigKeys> {

    private static final TField KEYS_FIELD = new TField("keys", TType.LIST, (short) 1);

    private List<String> keys;

    public void addToKeys(String element) {
        if (keys == null) {
            keys = new ArrayList<>();
        }
        keys.add(element);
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
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<String> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            c0.add(in.readString());
                        }
                        keys = c0;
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
        if (keys != null) {
            out.writeFieldBegin(KEYS_FIELD);
            out.writeByte(TType.STRING);
            out.writeI32(keys.size());
            for (String e0 : keys) {
                out.writeString(e0);
            }
        }
        out.writeByte(TType.STOP);
    }
}
