package app.auth.rpc;

import bootstrap.BootstrapProfile;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/**
 * The bootstrap info the user store returns: the service profiles the app may use.
 */
public class ActivityEvent implements TBase<ActivityEvent> {

    private static final TField PROFILES_FIELD = new TField("profiles", TType.LIST, (short) 1);

    private List<BootstrapProfile> profiles;

    public List<BootstrapProfile> getProfiles() {
        return profiles;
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
                        List<BootstrapProfile> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            BootstrapProfile s1 = new BootstrapProfile();
                            s1.read(in);
                            c0.add(s1);
                        }
                        profiles = c0;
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
        if (profiles != null) {
            out.writeFieldBegin(PROFILES_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(profiles.size());
            for (BootstrapProfile e0 : profiles) {
                e0.write(out);
            }
        }
        out.writeByte(TType.STOP);
    }
}
