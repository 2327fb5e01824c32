package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The account's quota and subscription dates: upload limit and its end, premium expiry, and the
 * business it belongs to.
 */
public class Accounting implements TBase<Accounting> {

    private static final TField UPLOAD_LIMIT_FIELD = new TField("uploadLimit", TType.I64, (short) 1);
    private static final TField UPLOAD_LIMIT_END_FIELD = new TField("uploadLimitEnd", TType.I64, (short) 2);
    private static final TField PREMIUM_SERVICE_EXPIRATION_FIELD = new TField("premiumServiceExpiration", TType.I64, (short) 3);
    private static final TField BUSINESS_ID_FIELD = new TField("businessId", TType.I32, (short) 4);

    private long uploadLimit;
    private boolean uploadLimitIsSet;
    private long uploadLimitEnd;
    private boolean uploadLimitEndIsSet;
    private long premiumServiceExpiration;
    private boolean premiumServiceExpirationIsSet;
    private int businessId;
    private boolean businessIdIsSet;

    public long getUploadLimit() {
        return uploadLimit;
    }

    public long getUploadLimitEnd() {
        return uploadLimitEnd;
    }

    public long getPremiumServiceExpiration() {
        return premiumServiceExpiration;
    }

    public int getBusinessId() {
        return businessId;
    }

    public boolean isSetBusinessId() {
        return businessIdIsSet;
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
                        uploadLimit = in.readI64();
                        uploadLimitIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I64) {
                        uploadLimitEnd = in.readI64();
                        uploadLimitEndIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.I64) {
                        premiumServiceExpiration = in.readI64();
                        premiumServiceExpirationIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.I32) {
                        businessId = in.readI32();
                        businessIdIsSet = true;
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
        if (uploadLimitIsSet) {
            out.writeFieldBegin(UPLOAD_LIMIT_FIELD);
            out.writeI64(uploadLimit);
        }
        if (uploadLimitEndIsSet) {
            out.writeFieldBegin(UPLOAD_LIMIT_END_FIELD);
            out.writeI64(uploadLimitEnd);
        }
        if (premiumServiceExpirationIsSet) {
            out.writeFieldBegin(PREMIUM_SERVICE_EXPIRATION_FIELD);
            out.writeI64(premiumServiceExpiration);
        }
        if (businessIdIsSet) {
            out.writeFieldBegin(BUSINESS_ID_FIELD);
            out.writeI32(businessId);
        }
        out.writeByte(TType.STOP);
    }
}
