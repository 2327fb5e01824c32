package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import notestore.SearchSuggestionOptions;
import notestore.SearchSuggestionQuery;

/** The arguments that the call findSearchSuggestions sends. */
class FindSearchSuggestionsArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField QUERY_FIELD = new TField("query", TType.STRUCT, (short) 2);
    private static final TField OPTIONS_FIELD = new TField("options", TType.STRUCT, (short) 3);

    private final String authenticationToken;
    private final SearchSuggestionQuery query;
    private final SearchSuggestionOptions options;

    FindSearchSuggestionsArgs(String authenticationToken, SearchSuggestionQuery query, SearchSuggestionOptions options) {
        this.authenticationToken = authenticationToken;
        this.query = query;
        this.options = options;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (query != null) {
            out.writeFieldBegin(QUERY_FIELD);
            query.write(out);
        }
        if (options != null) {
            out.writeFieldBegin(OPTIONS_FIELD);
            options.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
