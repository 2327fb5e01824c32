package bootstrap;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The settings of one service profile: its host and which sign-in screens the app shows.
 */
public class BootstrapSettings implements TBase<BootstrapSettings> {

    private static final TField SERVICE_HOST_FIELD = new TField("serviceHost", TType.STRING, (short) 1);
    private static final TField IS_SHOW_ENLOGIN_FIELD = new TField("isShowENLogin", TType.BOOL, (short) 2);
    private static final TField IS_SHOW_ENREGISTER_FIELD = new TField("isShowENRegister", TType.BOOL, (short) 3);
    private static final TField Y_XREGISTER_VIEW_MSG_FIELD = new TField("yXRegisterViewMsg", TType.STRING, (short) 4);
    private static final TField MARKETING_URL_FIELD = new TField("marketingUrl", TType.STRING, (short) 5);

    private String serviceHost;
    private boolean isShowENLogin;
    private boolean isShowENLoginIsSet;
    private boolean isShowENRegister;
    private boolean isShowENRegisterIsSet;
    private String yXRegisterViewMsg;
    private String marketingUrl;

    public String getServiceHost() {
        return serviceHost;
    }

    public boolean isIsShowENLogin() {
        return isShowENLogin;
    }

    public boolean isIsShowENRegister() {
        return isShowENRegister;
    }

    public String getYXRegisterViewMsg() {
        return yXRegisterViewMsg;
    }

    public String getMarketingUrl() {
        return marketingUrl;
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
                        serviceHost = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.BOOL) {
                        isShowENLogin = in.readBool();
                        isShowENLoginIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.BOOL) {
                        isShowENRegister = in.readBool();
                        isShowENRegisterIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        yXRegisterViewMsg = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.STRING) {
                        marketingUrl = in.readString();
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
        if (serviceHost != null) {
            out.writeFieldBegin(SERVICE_HOST_FIELD);
            out.writeString(serviceHost);
        }
        if (isShowENLoginIsSet) {
            out.writeFieldBegin(IS_SHOW_ENLOGIN_FIELD);
            out.writeBool(isShowENLogin);
        }
        if (isShowENRegisterIsSet) {
            out.writeFieldBegin(IS_SHOW_ENREGISTER_FIELD);
            out.writeBool(isShowENRegister);
        }
        if (yXRegisterViewMsg != null) {
            out.writeFieldBegin(Y_XREGISTER_VIEW_MSG_FIELD);
            out.writeString(yXRegisterViewMsg);
        }
        if (marketingUrl != null) {
            out.writeFieldBegin(MARKETING_URL_FIELD);
            out.writeString(marketingUrl);
        }
        out.writeByte(TType.STOP);
    }
}
