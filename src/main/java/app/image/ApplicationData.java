package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.HashMap;
import java.util.Map;

/**
 * Key-value data that applications keep on a note or resource.
 */
public class ApplicationData implements TBase<ApplicationData> {

    private static final TField FULL_MAP_FIELD = new TField("fullMap", TType.MAP, (short) 1);

    private Map<String, String> fullMap;

    public Map<String, String> getFullMap() {
        return fullMap;
    }

    /** Sets key to value, making the map when there is none yet. */
    public void putToFullMap(String key, String value) {
        if (fullMap == null) {
            fullMap = new java.util.HashMap<>();
        }
        fullMap.put(key, value);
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
                        Map<String, String> c0 = new HashMap<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            String k0 = in.readString();
                            c0.put(k0, in.readString());
                        }
                        fullMap = c0;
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
        if (fullMap != null) {
            out.writeFieldBegin(FULL_MAP_FIELD);
            out.writeByte(TType.STRING);
            out.writeByte(TType.STRING);
            out.writeI32(fullMap.size());
            for (Map.Entry<String, String> e0 : fullMap.entrySet()) {
                out.writeString(e0.getKey());
                out.writeString(e0.getValue());
            }
        }
        out.writeByte(TType.STOP);
    }
}
