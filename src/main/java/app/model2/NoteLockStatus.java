package app.model2;

import app.image.Contact2;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Who has a note open: the user holding its edit lock (when someone does), the users viewing it, the
 * viewers the app may not know yet with their contact details, and the note's update count.
 */
public class NoteLockStatus implements TBase<NoteLockStatus> {

    private static final TField LOCK_HOLDER_USER_ID_FIELD = new TField("lockHolderUserId", TType.I32, (short) 1);
    private static final TField VIEWING_USER_IDS_FIELD = new TField("viewingUserIds", TType.LIST, (short) 2);
    private static final TField UNKNOWN_USERS_FIELD = new TField("unknownUsers", TType.MAP, (short) 3);
    private static final TField NOTE_UPDATE_SEQUENCE_NUMBER_FIELD = new TField("noteUpdateSequenceNumber", TType.I32, (short) 4);

    private int lockHolderUserId;
    private boolean lockHolderUserIdIsSet;
    private List<Integer> viewingUserIds;
    private Map<Integer, Contact2> unknownUsers;
    private int noteUpdateSequenceNumber;
    private boolean noteUpdateSequenceNumberIsSet;

    public int getLockHolderUserId() {
        return lockHolderUserId;
    }

    public void setLockHolderUserId(int lockHolderUserId) {
        this.lockHolderUserId = lockHolderUserId;
        lockHolderUserIdIsSet = true;
    }

    public boolean isSetLockHolderUserId() {
        return lockHolderUserIdIsSet;
    }

    /**
     * Whether the note is taken by someone: a user holds its lock, or other users have it open (viewing
     * users) while the service names no holder.
     */
    public boolean isLocked() {
        return lockHolderUserIdIsSet || (viewingUserIds != null && !viewingUserIds.isEmpty());
    }

    public List<Integer> getViewingUserIds() {
        return viewingUserIds;
    }

    public void setViewingUserIds(List<Integer> viewingUserIds) {
        this.viewingUserIds = viewingUserIds;
    }

    public Map<Integer, Contact2> getUnknownUsers() {
        return unknownUsers;
    }

    public void setUnknownUsers(Map<Integer, Contact2> unknownUsers) {
        this.unknownUsers = unknownUsers;
    }

    public int getNoteUpdateSequenceNumber() {
        return noteUpdateSequenceNumber;
    }

    public void setNoteUpdateSequenceNumber(int noteUpdateSequenceNumber) {
        this.noteUpdateSequenceNumber = noteUpdateSequenceNumber;
        noteUpdateSequenceNumberIsSet = true;
    }

    public boolean isSetNoteUpdateSequenceNumber() {
        return noteUpdateSequenceNumberIsSet;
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
                        lockHolderUserId = in.readI32();
                        lockHolderUserIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<Integer> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            c0.add(in.readI32());
                        }
                        viewingUserIds = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.MAP) {
                        in.readByte();
                        in.readByte();
                        int n0 = in.readI32();
                        Map<Integer, Contact2> c0 = new HashMap<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            Integer k0 = in.readI32();
                            Contact2 s1 = new Contact2();
                            s1.read(in);
                            c0.put(k0, s1);
                        }
                        unknownUsers = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.I32) {
                        noteUpdateSequenceNumber = in.readI32();
                        noteUpdateSequenceNumberIsSet = true;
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
        if (lockHolderUserIdIsSet) {
            out.writeFieldBegin(LOCK_HOLDER_USER_ID_FIELD);
            out.writeI32(lockHolderUserId);
        }
        if (viewingUserIds != null) {
            out.writeFieldBegin(VIEWING_USER_IDS_FIELD);
            out.writeByte(TType.I32);
            out.writeI32(viewingUserIds.size());
            for (Integer e0 : viewingUserIds) {
                out.writeI32(e0);
            }
        }
        if (unknownUsers != null) {
            out.writeFieldBegin(UNKNOWN_USERS_FIELD);
            out.writeByte(TType.I32);
            out.writeByte(TType.STRUCT);
            out.writeI32(unknownUsers.size());
            for (Map.Entry<Integer, Contact2> e0 : unknownUsers.entrySet()) {
                out.writeI32(e0.getKey());
                e0.getValue().write(out);
            }
        }
        if (noteUpdateSequenceNumberIsSet) {
            out.writeFieldBegin(NOTE_UPDATE_SEQUENCE_NUMBER_FIELD);
            out.writeI32(noteUpdateSequenceNumber);
        }
        out.writeByte(TType.STOP);
    }
}
