package app.model2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a change to a note's sharing: the errors of the parts that failed, if any.
 */
public class ShareUpdateResult implements TBase<ShareUpdateResult> {

    private static final TField ERRORS_FIELD = new TField("errors", TType.LIST, (short) 1);

    private List<ShareUpdateError> errors;

    public List<ShareUpdateError> getErrors() {
        return errors;
    }

    public void setErrors(List<ShareUpdateError> errors) {
        this.errors = errors;
    }

    public boolean isSetErrors() {
        return errors != null;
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
                        List<ShareUpdateError> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            ShareUpdateError s1 = new ShareUpdateError();
                            s1.read(in);
                            c0.add(s1);
                        }
                        errors = c0;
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
        if (errors != null) {
            out.writeFieldBegin(ERRORS_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(errors.size());
            for (ShareUpdateError e0 : errors) {
                e0.write(out);
            }
        }
        out.writeByte(TType.STOP);
    }
}
