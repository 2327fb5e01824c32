package app.model2;

import app.image.RecipientSettings;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call setNotebookRecipientSettings sends. */
class SetNotebookRecipientSettingsArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField NOTEBOOKGUID_FIELD = new TField("notebookGuid", TType.STRING, (short) 2);
    private static final TField RECIPIENTSETTINGS_FIELD = new TField("recipientSettings", TType.STRUCT, (short) 3);

    private final String authenticationToken;
    private final String notebookGuid;
    private final RecipientSettings recipientSettings;

    SetNotebookRecipientSettingsArgs(String authenticationToken, String notebookGuid, RecipientSettings recipientSettings) {
        this.authenticationToken = authenticationToken;
        this.notebookGuid = notebookGuid;
        this.recipientSettings = recipientSettings;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (notebookGuid != null) {
            out.writeFieldBegin(NOTEBOOKGUID_FIELD);
            out.writeString(notebookGuid);
        }
        if (recipientSettings != null) {
            out.writeFieldBegin(RECIPIENTSETTINGS_FIELD);
            recipientSettings.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
