package notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/**
 * The suggestions a search suggestion query returns.
 */
public class SearchSuggestions implements TBase<SearchSuggestions> {

    private static final TField TYPE_AHEAD_SUGGESTIONS_FIELD = new TField("typeAheadSuggestions", TType.LIST, (short) 1);

    private List<TypeAheadSuggestion> typeAheadSuggestions;

    /** The completions offered for the query, or null when the server sent none. */
    public List<TypeAheadSuggestion> getTypeAheadSuggestions() {
        return typeAheadSuggestions;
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
                        List<TypeAheadSuggestion> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            TypeAheadSuggestion s1 = new TypeAheadSuggestion();
                            s1.read(in);
                            c0.add(s1);
                        }
                        typeAheadSuggestions = c0;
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
        if (typeAheadSuggestions != null) {
            out.writeFieldBegin(TYPE_AHEAD_SUGGESTIONS_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(typeAheadSuggestions.size());
            for (TypeAheadSuggestion e0 : typeAheadSuggestions) {
                e0.write(out);
            }
        }
        out.writeByte(TType.STOP);
    }
}
