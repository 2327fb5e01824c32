package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A notebook of another user that this account has joined: where it lives (shard, note store, web
 * prefix), how it was shared and its update sequence number.
 */
public class LinkedNotebook implements TBase<LinkedNotebook> {

    private static final TField SHARE_NAME_FIELD = new TField("shareName", TType.STRING, (short) 1);
    private static final TField USERNAME_FIELD = new TField("username", TType.STRING, (short) 2);
    private static final TField SHARD_ID_FIELD = new TField("shardId", TType.STRING, (short) 3);
    private static final TField SHARED_NOTEBOOK_GLOBAL_ID_FIELD = new TField("sharedNotebookGlobalId", TType.STRING, (short) 4);
    private static final TField URI_FIELD = new TField("uri", TType.STRING, (short) 5);
    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 6);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD = new TField("updateSequenceNum", TType.I32, (short) 7);
    private static final TField NOTE_STORE_URL_FIELD = new TField("noteStoreUrl", TType.STRING, (short) 8);
    private static final TField WEB_API_URL_PREFIX_FIELD = new TField("webApiUrlPrefix", TType.STRING, (short) 9);
    private static final TField STACK_FIELD = new TField("stack", TType.STRING, (short) 10);
    private static final TField BUSINESS_ID_FIELD = new TField("businessId", TType.I32, (short) 11);

    private String shareName;
    private String username;
    private String shardId;
    private String sharedNotebookGlobalId;
    private String uri;
    private String guid;
    private int updateSequenceNum;
    private boolean updateSequenceNumIsSet;
    private String noteStoreUrl;
    private String webApiUrlPrefix;
    private String stack;
    private int businessId;
    private boolean businessIdIsSet;

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getShardId() {
        return shardId;
    }

    public void setShardId(String shardId) {
        this.shardId = shardId;
    }

    public String getSharedNotebookGlobalId() {
        return sharedNotebookGlobalId;
    }

    public void setSharedNotebookGlobalId(String sharedNotebookGlobalId) {
        this.sharedNotebookGlobalId = sharedNotebookGlobalId;
    }

    public boolean isSetSharedNotebookGlobalId() {
        return sharedNotebookGlobalId != null;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getUpdateSequenceNum() {
        return updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        updateSequenceNumIsSet = true;
    }

    public String getNoteStoreUrl() {
        return noteStoreUrl;
    }

    public void setNoteStoreUrl(String noteStoreUrl) {
        this.noteStoreUrl = noteStoreUrl;
    }

    public String getWebApiUrlPrefix() {
        return webApiUrlPrefix;
    }

    public void setWebApiUrlPrefix(String webApiUrlPrefix) {
        this.webApiUrlPrefix = webApiUrlPrefix;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
        businessIdIsSet = true;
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
                        shareName = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        username = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRING) {
                        shardId = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        sharedNotebookGlobalId = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.STRING) {
                        uri = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.STRING) {
                        guid = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.I32) {
                        updateSequenceNum = in.readI32();
                        updateSequenceNumIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.STRING) {
                        noteStoreUrl = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 9: {
                    if (field.type == TType.STRING) {
                        webApiUrlPrefix = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 10: {
                    if (field.type == TType.STRING) {
                        stack = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 11: {
                    if (field.type == TType.I32) {
                        businessId = in.readI32();
                        businessIdIsSet = true;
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
        if (shareName != null) {
            out.writeFieldBegin(SHARE_NAME_FIELD);
            out.writeString(shareName);
        }
        if (username != null) {
            out.writeFieldBegin(USERNAME_FIELD);
            out.writeString(username);
        }
        if (shardId != null) {
            out.writeFieldBegin(SHARD_ID_FIELD);
            out.writeString(shardId);
        }
        if (sharedNotebookGlobalId != null) {
            out.writeFieldBegin(SHARED_NOTEBOOK_GLOBAL_ID_FIELD);
            out.writeString(sharedNotebookGlobalId);
        }
        if (uri != null) {
            out.writeFieldBegin(URI_FIELD);
            out.writeString(uri);
        }
        if (guid != null) {
            out.writeFieldBegin(GUID_FIELD);
            out.writeString(guid);
        }
        if (updateSequenceNumIsSet) {
            out.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD);
            out.writeI32(updateSequenceNum);
        }
        if (noteStoreUrl != null) {
            out.writeFieldBegin(NOTE_STORE_URL_FIELD);
            out.writeString(noteStoreUrl);
        }
        if (webApiUrlPrefix != null) {
            out.writeFieldBegin(WEB_API_URL_PREFIX_FIELD);
            out.writeString(webApiUrlPrefix);
        }
        if (stack != null) {
            out.writeFieldBegin(STACK_FIELD);
            out.writeString(stack);
        }
        if (businessIdIsSet) {
            out.writeFieldBegin(BUSINESS_ID_FIELD);
            out.writeI32(businessId);
        }
        out.writeByte(TType.STOP);
    }
}
