package messagestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import messaging.AttachmentType;

/**
 * A note or notebook attached to a chat message: its guid and type, title and snippet, and where it
 * lives (owner, shard, note store, web prefix).
 */
public class MessageAttachment implements TBase<MessageAttachment> {

    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 1);
    private static final TField TYPE_FIELD = new TField("type", TType.I32, (short) 2);
    private static final TField TITLE_FIELD = new TField("title", TType.STRING, (short) 3);
    private static final TField SNIPPET_FIELD = new TField("snippet", TType.STRING, (short) 4);
    private static final TField USER_ID_FIELD = new TField("userId", TType.I32, (short) 5);
    private static final TField SHARD_ID_FIELD = new TField("shardId", TType.STRING, (short) 6);
    private static final TField NOTE_STORE_URL_FIELD = new TField("noteStoreUrl", TType.STRING, (short) 7);
    private static final TField WEB_API_URL_PREFIX_FIELD = new TField("webApiUrlPrefix", TType.STRING, (short) 8);

    private String guid;
    private AttachmentType type;
    private String title;
    private String snippet;
    private int userId;
    private boolean userIdIsSet;
    private String shardId;
    private String noteStoreUrl;
    private String webApiUrlPrefix;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return guid != null;
    }

    public AttachmentType getType() {
        return type;
    }

    public void setType(AttachmentType type) {
        this.type = type;
    }

    public boolean isSetType() {
        return type != null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSetTitle() {
        return title != null;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isSetSnippet() {
        return snippet != null;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
        this.userIdIsSet = true;
    }

    public boolean isSetUserId() {
        return userIdIsSet;
    }

    public String getShardId() {
        return shardId;
    }

    public boolean isSetShardId() {
        return shardId != null;
    }

    public void setShardId(String shardId) {
        this.shardId = shardId;
    }

    public String getNoteStoreUrl() {
        return noteStoreUrl;
    }

    public boolean isSetNoteStoreUrl() {
        return noteStoreUrl != null;
    }

    public void setNoteStoreUrl(String noteStoreUrl) {
        this.noteStoreUrl = noteStoreUrl;
    }

    public String getWebApiUrlPrefix() {
        return webApiUrlPrefix;
    }

    public boolean isSetWebApiUrlPrefix() {
        return webApiUrlPrefix != null;
    }

    public void setWebApiUrlPrefix(String webApiUrlPrefix) {
        this.webApiUrlPrefix = webApiUrlPrefix;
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
                        guid = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I32) {
                        type = AttachmentType.findByValue(in.readI32());
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRING) {
                        title = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        snippet = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.I32) {
                        userId = in.readI32();
                        userIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.STRING) {
                        shardId = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.STRING) {
                        noteStoreUrl = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.STRING) {
                        webApiUrlPrefix = in.readString();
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
        if (guid != null) {
            out.writeFieldBegin(GUID_FIELD);
            out.writeString(guid);
        }
        if (type != null) {
            out.writeFieldBegin(TYPE_FIELD);
            out.writeI32(type.getValue());
        }
        if (title != null) {
            out.writeFieldBegin(TITLE_FIELD);
            out.writeString(title);
        }
        if (snippet != null) {
            out.writeFieldBegin(SNIPPET_FIELD);
            out.writeString(snippet);
        }
        if (userIdIsSet) {
            out.writeFieldBegin(USER_ID_FIELD);
            out.writeI32(userId);
        }
        if (shardId != null) {
            out.writeFieldBegin(SHARD_ID_FIELD);
            out.writeString(shardId);
        }
        if (noteStoreUrl != null) {
            out.writeFieldBegin(NOTE_STORE_URL_FIELD);
            out.writeString(noteStoreUrl);
        }
        if (webApiUrlPrefix != null) {
            out.writeFieldBegin(WEB_API_URL_PREFIX_FIELD);
            out.writeString(webApiUrlPrefix);
        }
        out.writeByte(TType.STOP);
    }
}
