package notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import app.model2.NoteFilter;

/**
 * A search suggestion query as BaseSession passes it on: the text typed so far (prefix) and the notes it is about
 * (contextFilter: notebook, search words, time zone).
 */
public class SearchSuggestionQuery implements TBase<SearchSuggestionQuery> {

    private static final TField PREFIX_FIELD = new TField("prefix", TType.STRING, (short) 1);
    private static final TField CONTEXT_FILTER_FIELD = new TField("contextFilter", TType.STRUCT, (short) 2);

    private String prefix;
    private NoteFilter contextFilter;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public NoteFilter getContextFilter() {
        return contextFilter;
    }

    public void setContextFilter(NoteFilter contextFilter) {
        this.contextFilter = contextFilter;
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
                        prefix = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRUCT) {
                        contextFilter = new NoteFilter();
                        contextFilter.read(in);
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
        if (prefix != null) {
            out.writeFieldBegin(PREFIX_FIELD);
            out.writeString(prefix);
        }
        if (contextFilter != null) {
            out.writeFieldBegin(CONTEXT_FILTER_FIELD);
            contextFilter.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
