package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Another account this one is linked to: its user id, shard and the note store that serves it.
 */
public class LinkedAccount implements TBase<LinkedAccount> {

    private static final TField USER_ID_FIELD = new TField("userId", TType.I32, (short) 1);
    private static final TField SHARD_ID_FIELD = new TField("shardId", TType.STRING, (short) 2);
    private static final TField NOTE_STORE_URL_FIELD = new TField("noteStoreUrl", TType.STRING, (short) 3);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD = new TField("updateSequenceNum", TType.I32, (short) 4);

    private int userId;
    private boolean userIdIsSet;
    private String shardId;
    private String noteStoreUrl;
    private int updateSequenceNum;
    private boolean updateSequenceNumIsSet;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
        userIdIsSet = true;
    }

    public String getShardId() {
        return shardId;
    }

    public void setShardId(String shardId) {
        this.shardId = shardId;
    }

    public String getNoteStoreUrl() {
        return noteStoreUrl;
    }

    public void setNoteStoreUrl(String noteStoreUrl) {
        this.noteStoreUrl = noteStoreUrl;
    }

    public int getUpdateSequenceNum() {
        return updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        updateSequenceNumIsSet = true;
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
                    if (field.type == TType.I32) {
                        userId = in.readI32();
                        userIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        shardId = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRING) {
                        noteStoreUrl = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.I32) {
                        updateSequenceNum = in.readI32();
                        updateSequenceNumIsSet = true;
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
        if (updateSequenceNumIsSet) {
            out.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD);
            out.writeI32(updateSequenceNum);
        }
        out.writeByte(TType.STOP);
    }
}
