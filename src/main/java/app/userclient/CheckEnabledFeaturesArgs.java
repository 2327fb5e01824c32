package app.userclient;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;
import utility.FeatureFlag;

/** The arguments that the call checkEnabledFeatures sends. */
class CheckEnabledFeaturesArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField FEATUREKEYS_FIELD = new TField("featureKeys", TType.LIST, (short) 2);

    private final String authenticationToken;
    private final List<FeatureFlag> featureKeys;

    CheckEnabledFeaturesArgs(String authenticationToken, List<FeatureFlag> featureKeys) {
        this.authenticationToken = authenticationToken;
        this.featureKeys = featureKeys;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (featureKeys != null) {
            out.writeFieldBegin(FEATUREKEYS_FIELD);
            out.writeByte(TType.I32);
            out.writeI32(featureKeys.size());
            for (FeatureFlag e0 : featureKeys) {
                out.writeI32(e0.getValue());
            }
        }
        out.writeByte(TType.STOP);
    }
}
