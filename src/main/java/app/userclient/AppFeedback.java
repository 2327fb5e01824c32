package app.userclient;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Feedback the user sends about the app.
 */
public class AppFeedback implements TBase<AppFeedback> {

    private static final TField FEEDBACK_FIELD = new TField("feedback", TType.STRING, (short) 1);
    private static final TField APPLICATION_VERSION_FIELD = new TField("applicationVersion", TType.STRING, (short) 2);

    private String feedback;
    private String applicationVersion;

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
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
                        feedback = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        applicationVersion = in.readString();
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
        if (feedback != null) {
            out.writeFieldBegin(FEEDBACK_FIELD);
            out.writeString(feedback);
        }
        if (applicationVersion != null) {
            out.writeFieldBegin(APPLICATION_VERSION_FIELD);
            out.writeString(applicationVersion);
        }
        out.writeByte(TType.STOP);
    }
}
