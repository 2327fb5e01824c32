package app.userclient;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call importNotesFromEnex sends. */
class ImportNotesFromEnexArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField ENEXXML_FIELD = new TField("enexXml", TType.STRING, (short) 2);
    private static final TField NOTEBOOKGUID_FIELD = new TField("notebookGuid", TType.STRING, (short) 3);
    private static final TField CREATETAGS_FIELD = new TField("createTags", TType.BOOL, (short) 4);
    private static final TField HANDLEASNOTES_FIELD = new TField("handleAsNotes", TType.BOOL, (short) 5);
    private static final TField CREATENOTEBOOKS_FIELD = new TField("createNotebooks", TType.BOOL, (short) 6);

    private final String authenticationToken;
    private final String enexXml;
    private final String notebookGuid;
    private final boolean createTags;
    private final boolean handleAsNotes;
    private final boolean createNotebooks;

    ImportNotesFromEnexArgs(String authenticationToken, String enexXml, String notebookGuid, boolean createTags, boolean handleAsNotes, boolean createNotebooks) {
        this.authenticationToken = authenticationToken;
        this.enexXml = enexXml;
        this.notebookGuid = notebookGuid;
        this.createTags = createTags;
        this.handleAsNotes = handleAsNotes;
        this.createNotebooks = createNotebooks;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (enexXml != null) {
            out.writeFieldBegin(ENEXXML_FIELD);
            out.writeString(enexXml);
        }
        if (notebookGuid != null) {
            out.writeFieldBegin(NOTEBOOKGUID_FIELD);
            out.writeString(notebookGuid);
        }
        out.writeFieldBegin(CREATETAGS_FIELD);
        out.writeBool(createTags);
        out.writeFieldBegin(HANDLEASNOTES_FIELD);
        out.writeBool(handleAsNotes);
        out.writeFieldBegin(CREATENOTEBOOKS_FIELD);
        out.writeBool(createNotebooks);
        out.writeByte(TType.STOP);
    }
}
