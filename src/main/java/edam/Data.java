package edam;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A block of bytes the service keeps for a resource: the bytes, their MD5 hash and size.
 */
public class Data implements TBase<Data> {

    private static final TField BODY_HASH_FIELD = new TField("bodyHash", TType.STRING, (short) 1);
    private static final TField SIZE_FIELD = new TField("size", TType.I32, (short) 2);
    private static final TField BODY_FIELD = new TField("body", TType.STRING, (short) 3);

    private byte[] bodyHash;
    private int size;
    private boolean sizeIsSet;
    private byte[] body;

    public byte[] getBodyHash() {
        return bodyHash;
    }

    public void setBodyHash(byte[] bodyHash) {
        this.bodyHash = bodyHash;
    }

    public boolean isSetBodyHash() {
        return bodyHash != null;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
        sizeIsSet = true;
    }

    public boolean isSetSize() {
        return sizeIsSet;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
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
                    if (field.type == TType.STRING) {
                        bodyHash = in.readBinary();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I32) {
                        size = in.readI32();
                        sizeIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRING) {
                        body = in.readBinary();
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
        if (bodyHash != null) {
            out.writeFieldBegin(BODY_HASH_FIELD);
            out.writeBinary(bodyHash);
        }
        if (sizeIsSet) {
            out.writeFieldBegin(SIZE_FIELD);
            out.writeI32(size);
        }
        if (body != null) {
            out.writeFieldBegin(BODY_FIELD);
            out.writeBinary(body);
        }
        out.writeByte(TType.STOP);
    }
}
