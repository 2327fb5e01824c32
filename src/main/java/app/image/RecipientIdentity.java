package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The identity a share recipient is named by: its type and either a numeric or a text identifier.
 */
public class RecipientIdentity implements TBase<RecipientIdentity> {

    private static final TField TYPE_FIELD = new TField("type", TType.I32, (short) 1);
    private static final TField LONG_IDENTIFIER_FIELD = new TField("longIdentifier", TType.I64, (short) 2);
    private static final TField STRING_IDENTIFIER_FIELD = new TField("stringIdentifier", TType.STRING, (short) 3);

    private IdentityType type;
    private long longIdentifier;
    private boolean longIdentifierIsSet;
    private String stringIdentifier;

    public IdentityType getType() {
        return type;
    }

    public void setType(IdentityType type) {
        this.type = type;
    }

    public long getLongIdentifier() {
        return longIdentifier;
    }

    public void setLongIdentifier(long longIdentifier) {
        this.longIdentifier = longIdentifier;
        longIdentifierIsSet = true;
    }

    public String getStringIdentifier() {
        return stringIdentifier;
    }

    public void setStringIdentifier(String stringIdentifier) {
        this.stringIdentifier = stringIdentifier;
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
                        type = IdentityType.findByValue(in.readI32());
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I64) {
                        longIdentifier = in.readI64();
                        longIdentifierIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRING) {
                        stringIdentifier = in.readString();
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
        if (type != null) {
            out.writeFieldBegin(TYPE_FIELD);
            out.writeI32(type.getValue());
        }
        if (longIdentifierIsSet) {
            out.writeFieldBegin(LONG_IDENTIFIER_FIELD);
            out.writeI64(longIdentifier);
        }
        if (stringIdentifier != null) {
            out.writeFieldBegin(STRING_IDENTIFIER_FIELD);
            out.writeString(stringIdentifier);
        }
        out.writeByte(TType.STOP);
    }
}
