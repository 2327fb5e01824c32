package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A change to the notebook settings of a user: whether it is in the user's list.
 */
public class NotebookUpdate implements TBase<NotebookUpdate> {

    private static final TField IN_MY_LIST_FIELD = new TField("inMyList", TType.BOOL, (short) 1);

    private boolean inMyList;
    private boolean inMyListIsSet;

    public void setInMyList(boolean inMyList) {
        this.inMyList = inMyList;
        inMyListIsSet = true;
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
                    if (field.type == TType.BOOL) {
                        inMyList = in.readBool();
                        inMyListIsSet = true;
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
        if (inMyListIsSet) {
            out.writeFieldBegin(IN_MY_LIST_FIELD);
            out.writeBool(inMyList);
        }
        out.writeByte(TType.STOP);
    }
}
