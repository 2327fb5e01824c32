package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import model2.UserSetting;

/** The arguments that the call updateUserSetting sends. */
class UpdateUserSettingArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField SETTING_FIELD = new TField("setting", TType.I32, (short) 2);
    private static final TField VALUE_FIELD = new TField("value", TType.STRING, (short) 3);

    private final String authenticationToken;
    private final UserSetting setting;
    private final String value;

    UpdateUserSettingArgs(String authenticationToken, UserSetting setting, String value) {
        this.authenticationToken = authenticationToken;
        this.setting = setting;
        this.value = value;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (setting != null) {
            out.writeFieldBegin(SETTING_FIELD);
            out.writeI32(setting.getValue());
        }
        if (value != null) {
            out.writeFieldBegin(VALUE_FIELD);
            out.writeString(value);
        }
        out.writeByte(TType.STOP);
    }
}
