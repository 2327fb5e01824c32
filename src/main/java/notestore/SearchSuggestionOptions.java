package notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Options of a search suggestion query as BaseSession passes them on.
 */
public class SearchSuggestionOptions implements TBase<SearchSuggestionOptions> {

    private static final TField MAX_TYPE_AHEAD_RESULTS_FIELD = new TField("maxTypeAheadResults", TType.I32, (short) 1);

    private int maxTypeAheadSuggestions;
    private boolean maxTypeAheadSuggestionsSet;

    /** The most type-ahead completions the server returns (unset: the server's default). */
    public int getMaxTypeAheadSuggestions() {
        return maxTypeAheadSuggestions;
    }

    public void setMaxTypeAheadSuggestions(int maxTypeAheadSuggestions) {
        this.maxTypeAheadSuggestions = maxTypeAheadSuggestions;
        this.maxTypeAheadSuggestionsSet = true;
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
                        setMaxTypeAheadSuggestions(in.readI32());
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
        if (maxTypeAheadSuggestionsSet) {
            out.writeFieldBegin(MAX_TYPE_AHEAD_RESULTS_FIELD);
            out.writeI32(maxTypeAheadSuggestions);
        }
        out.writeByte(TType.STOP);
    }
}
