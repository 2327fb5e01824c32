package app.auth.rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The addresses of the services that serve a user.
 */
public class UserUrls implements TBase<UserUrls> {

    private static final TField NOTE_STORE_URL_FIELD = new TField("noteStoreUrl", TType.STRING, (short) 1);
    private static final TField WEB_API_URL_PREFIX_FIELD = new TField("webApiUrlPrefix", TType.STRING, (short) 2);
    private static final TField USER_STORE_URL_FIELD = new TField("userStoreUrl", TType.STRING, (short) 3);
    private static final TField UTILITY_URL_FIELD = new TField("utilityUrl", TType.STRING, (short) 4);
    private static final TField MESSAGE_STORE_URL_FIELD = new TField("messageStoreUrl", TType.STRING, (short) 5);
    private static final TField USER_WEB_SOCKET_URL_FIELD = new TField("userWebSocketUrl", TType.STRING, (short) 6);
    private static final TField COMMUNICATION_ENGINE_URL_FIELD = new TField("communicationEngineUrl", TType.STRING, (short) 7);
    private static final TField WORKSPACE_DASHBOARD_URL_FIELD = new TField("workspaceDashboardUrl", TType.STRING, (short) 8);

    private String noteStoreUrl;
    private String webApiUrlPrefix;
    private String userStoreUrl;
    private String utilityUrl;
    private String messageStoreUrl;
    private String userWebSocketUrl;
    private String communicationEngineUrl;
    private String workspaceDashboardUrl;

    public String getNoteStoreUrl() {
        return noteStoreUrl;
    }

    public boolean isSetNoteStoreUrl() {
        return noteStoreUrl != null;
    }

    public String getWebApiUrlPrefix() {
        return webApiUrlPrefix;
    }

    public boolean isSetWebApiUrlPrefix() {
        return webApiUrlPrefix != null;
    }

    public String getUserStoreUrl() {
        return userStoreUrl;
    }

    public boolean isSetUserStoreUrl() {
        return userStoreUrl != null;
    }

    public String getUtilityUrl() {
        return utilityUrl;
    }

    public boolean isSetUtilityUrl() {
        return utilityUrl != null;
    }

    public String getMessageStoreUrl() {
        return messageStoreUrl;
    }

    public boolean isSetMessageStoreUrl() {
        return messageStoreUrl != null;
    }

    public String getUserWebSocketUrl() {
        return userWebSocketUrl;
    }

    public boolean isSetUserWebSocketUrl() {
        return userWebSocketUrl != null;
    }

    public String getCommunicationEngineUrl() {
        return communicationEngineUrl;
    }

    public boolean isSetCommunicationEngineUrl() {
        return communicationEngineUrl != null;
    }

    public String getWorkspaceDashboardUrl() {
        return workspaceDashboardUrl;
    }

    public boolean isSetWorkspaceDashboardUrl() {
        return workspaceDashboardUrl != null;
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
                        noteStoreUrl = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        webApiUrlPrefix = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRING) {
                        userStoreUrl = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        utilityUrl = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.STRING) {
                        messageStoreUrl = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.STRING) {
                        userWebSocketUrl = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.STRING) {
                        communicationEngineUrl = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.STRING) {
                        workspaceDashboardUrl = in.readString();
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
        if (noteStoreUrl != null) {
            out.writeFieldBegin(NOTE_STORE_URL_FIELD);
            out.writeString(noteStoreUrl);
        }
        if (webApiUrlPrefix != null) {
            out.writeFieldBegin(WEB_API_URL_PREFIX_FIELD);
            out.writeString(webApiUrlPrefix);
        }
        if (userStoreUrl != null) {
            out.writeFieldBegin(USER_STORE_URL_FIELD);
            out.writeString(userStoreUrl);
        }
        if (utilityUrl != null) {
            out.writeFieldBegin(UTILITY_URL_FIELD);
            out.writeString(utilityUrl);
        }
        if (messageStoreUrl != null) {
            out.writeFieldBegin(MESSAGE_STORE_URL_FIELD);
            out.writeString(messageStoreUrl);
        }
        if (userWebSocketUrl != null) {
            out.writeFieldBegin(USER_WEB_SOCKET_URL_FIELD);
            out.writeString(userWebSocketUrl);
        }
        if (communicationEngineUrl != null) {
            out.writeFieldBegin(COMMUNICATION_ENGINE_URL_FIELD);
            out.writeString(communicationEngineUrl);
        }
        if (workspaceDashboardUrl != null) {
            out.writeFieldBegin(WORKSPACE_DASHBOARD_URL_FIELD);
            out.writeString(workspaceDashboardUrl);
        }
        out.writeByte(TType.STOP);
    }
}
