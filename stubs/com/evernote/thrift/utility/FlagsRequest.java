// Stand-in for the service API's FlagsRequest (com.evernote.thrift.utility): the keys of the feature
// flags that a client asks the utility service for. On the wire: field 1 keys, a list of strings.
package com.evernote.thrift.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

public class FlagsRequest implements TBase<FlagsRequest> {

    private static final TField KEYS_FIELD_DESC = new TField("keys", TType.LIST, (short) 1);

    private List<String> keys;

    public void addToKeys(String key) {
        if (keys == null) {
            keys = new ArrayList<>();
        }
        keys.add(key);
    }

    public List<String> getKeys() {
        return keys;
    }

    @Override
    public void read(TProtocol in) throws TException {
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.LIST) {
                TList list = in.readListBegin();
                keys = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    keys.add(in.readString());
                }
            } else {
                TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol out) throws TException {
        if (keys != null) {
            out.writeFieldBegin(KEYS_FIELD_DESC);
            out.writeByte(TType.STRING);
            out.writeI32(keys.size());
            for (String key : keys) {
                out.writeString(key);
            }
        }
        out.writeByte(TType.STOP);
    }
}
