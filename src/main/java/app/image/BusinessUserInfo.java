package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The business a user belongs to.
 */
public class BusinessUserInfo implements TBase<BusinessUserInfo> {

    private static final TField BUSINESS_ID_FIELD = new TField("businessId", TType.I32, (short) 1);
    private static final TField BUSINESS_NAME_FIELD = new TField("businessName", TType.STRING, (short) 2);

    private int businessId;
    private boolean businessIdIsSet;
    private String businessName;

    public int getBusinessId() {
        return businessId;
    }

    public boolean isSetBusinessId() {
        return businessIdIsSet;
    }

    public String getBusinessName() {
        return businessName;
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
                        businessId = in.readI32();
                        businessIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        businessName = in.readString();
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
        if (businessIdIsSet) {
            out.writeFieldBegin(BUSINESS_ID_FIELD);
            out.writeI32(businessId);
        }
        if (businessName != null) {
            out.writeFieldBegin(BUSINESS_NAME_FIELD);
            out.writeString(businessName);
        }
        out.writeByte(TType.STOP);
    }
}
