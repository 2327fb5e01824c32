package notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * One completion the server suggests for a search being typed: the text to offer.
 */
public class TypeAheadSuggestion implements TBase<TypeAheadSuggestion> {

    private static final TField SUGGESTION_TEXT_FIELD = new TField("suggestionText", TType.STRING, (short) 1);

    private String suggestionText;

    public String getSuggestionText() {
        return suggestionText;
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
                        suggestionText = in.readString();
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
        if (suggestionText != null) {
            out.writeFieldBegin(SUGGESTION_TEXT_FIELD);
            out.writeString(suggestionText);
        }
        out.writeByte(TType.STOP);
    }
}
