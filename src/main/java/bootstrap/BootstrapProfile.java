package bootstrap;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * One service profile the app may use: its name and settings.
 */
public class BootstrapProfile implements TBase<BootstrapProfile> {

    private static final TField NAME_FIELD = new TField("name", TType.STRING, (short) 1);
    private static final TField SETTINGS_FIELD = new TField("settings", TType.STRUCT, (short) 2);

    private String name;
    private BootstrapSettings settings;

    public String getName() {
        return name;
    }

    public BootstrapSettings getSettings() {
        return settings;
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
                        name = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRUCT) {
                        BootstrapSettings s0 = new BootstrapSettings();
                        s0.read(in);
                        settings = s0;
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
        if (name != null) {
            out.writeFieldBegin(NAME_FIELD);
            out.writeString(name);
        }
        if (settings != null) {
            out.writeFieldBegin(SETTINGS_FIELD);
            settings.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
