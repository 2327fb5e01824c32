package app.userclient;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call sendAppFeedback sends. */
class SendAppFeedbackArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField FEEDBACK_FIELD = new TField("feedback", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final AppFeedback feedback;

    SendAppFeedbackArgs(String authenticationToken, AppFeedback feedback) {
        this.authenticationToken = authenticationToken;
        this.feedback = feedback;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (feedback != null) {
            out.writeFieldBegin(FEEDBACK_FIELD);
            feedback.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
