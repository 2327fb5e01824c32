package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A recipient's own settings for a notebook shared with them: reminder notices by e-mail and in the
 * app, the stack they keep it in, and whether it is in their list.
 */
public class RecipientSettings implements TBase<RecipientSettings> {

    private static final TField REMINDER_NOTIFY_EMAIL_FIELD = new TField("reminderNotifyEmail", TType.BOOL, (short) 1);
    private static final TField REMINDER_NOTIFY_IN_APP_FIELD = new TField("reminderNotifyInApp", TType.BOOL, (short) 2);
    private static final TField STACK_FIELD = new TField("stack", TType.STRING, (short) 3);
    private static final TField RECIPIENT_STATUS_FIELD = new TField("recipientStatus", TType.I32, (short) 4);

    private boolean reminderNotifyEmail;
    private boolean reminderNotifyEmailIsSet;
    private boolean reminderNotifyInApp;
    private boolean reminderNotifyInAppIsSet;
    private String stack;
    private RecipientStatus recipientStatus;

    public boolean isReminderNotifyEmail() {
        return reminderNotifyEmail;
    }

    public boolean isSetReminderNotifyEmail() {
        return reminderNotifyEmailIsSet;
    }

    public boolean isReminderNotifyInApp() {
        return reminderNotifyInApp;
    }

    public boolean isSetReminderNotifyInApp() {
        return reminderNotifyInAppIsSet;
    }

    public String getStack() {
        return stack;
    }

    public void setRecipientStatus(RecipientStatus recipientStatus) {
        this.recipientStatus = recipientStatus;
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
                        reminderNotifyEmail = in.readBool();
                        reminderNotifyEmailIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.BOOL) {
                        reminderNotifyInApp = in.readBool();
                        reminderNotifyInAppIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRING) {
                        stack = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.I32) {
                        recipientStatus = RecipientStatus.findByValue(in.readI32());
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
        if (reminderNotifyEmailIsSet) {
            out.writeFieldBegin(REMINDER_NOTIFY_EMAIL_FIELD);
            out.writeBool(reminderNotifyEmail);
        }
        if (reminderNotifyInAppIsSet) {
            out.writeFieldBegin(REMINDER_NOTIFY_IN_APP_FIELD);
            out.writeBool(reminderNotifyInApp);
        }
        if (stack != null) {
            out.writeFieldBegin(STACK_FIELD);
            out.writeString(stack);
        }
        if (recipientStatus != null) {
            out.writeFieldBegin(RECIPIENT_STATUS_FIELD);
            out.writeI32(recipientStatus.getValue());
        }
        out.writeByte(TType.STOP);
    }
}
