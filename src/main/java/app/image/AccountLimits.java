package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The limits of a service level: mail, note, resource and upload sizes, and how many notes, notebooks,
 * tags, searches, linked notebooks and devices a user may have.
 */
public class AccountLimits implements TBase<AccountLimits> {

    private static final TField USER_MAIL_LIMIT_DAILY_FIELD = new TField("userMailLimitDaily", TType.I32, (short) 1);
    private static final TField NOTE_SIZE_MAX_FIELD = new TField("noteSizeMax", TType.I64, (short) 2);
    private static final TField RESOURCE_SIZE_MAX_FIELD = new TField("resourceSizeMax", TType.I64, (short) 3);
    private static final TField USER_LINKED_NOTEBOOK_MAX_FIELD = new TField("userLinkedNotebookMax", TType.I32, (short) 4);
    private static final TField UPLOAD_LIMIT_FIELD = new TField("uploadLimit", TType.I64, (short) 5);
    private static final TField USER_NOTE_COUNT_MAX_FIELD = new TField("userNoteCountMax", TType.I32, (short) 6);
    private static final TField USER_NOTEBOOK_COUNT_MAX_FIELD = new TField("userNotebookCountMax", TType.I32, (short) 7);
    private static final TField USER_TAG_COUNT_MAX_FIELD = new TField("userTagCountMax", TType.I32, (short) 8);
    private static final TField NOTE_TAG_COUNT_MAX_FIELD = new TField("noteTagCountMax", TType.I32, (short) 9);
    private static final TField USER_SAVED_SEARCHES_MAX_FIELD = new TField("userSavedSearchesMax", TType.I32, (short) 10);
    private static final TField NOTE_RESOURCE_COUNT_MAX_FIELD = new TField("noteResourceCountMax", TType.I32, (short) 11);
    private static final TField USER_ADVERTISED_DEVICE_LIMIT_FIELD = new TField("userAdvertisedDeviceLimit", TType.I32, (short) 12);

    private int userMailLimitDaily;
    private boolean userMailLimitDailyIsSet;
    private long noteSizeMax;
    private boolean noteSizeMaxIsSet;
    private long resourceSizeMax;
    private boolean resourceSizeMaxIsSet;
    private int userLinkedNotebookMax;
    private boolean userLinkedNotebookMaxIsSet;
    private long uploadLimit;
    private boolean uploadLimitIsSet;
    private int userNoteCountMax;
    private boolean userNoteCountMaxIsSet;
    private int userNotebookCountMax;
    private boolean userNotebookCountMaxIsSet;
    private int userTagCountMax;
    private boolean userTagCountMaxIsSet;
    private int noteTagCountMax;
    private boolean noteTagCountMaxIsSet;
    private int userSavedSearchesMax;
    private boolean userSavedSearchesMaxIsSet;
    private int noteResourceCountMax;
    private boolean noteResourceCountMaxIsSet;
    private int userAdvertisedDeviceLimit;
    private boolean userAdvertisedDeviceLimitIsSet;

    public int getUserMailLimitDaily() {
        return userMailLimitDaily;
    }

    public void setUserMailLimitDaily(int userMailLimitDaily) {
        this.userMailLimitDaily = userMailLimitDaily;
        userMailLimitDailyIsSet = true;
    }

    public long getNoteSizeMax() {
        return noteSizeMax;
    }

    public void setNoteSizeMax(long noteSizeMax) {
        this.noteSizeMax = noteSizeMax;
        noteSizeMaxIsSet = true;
    }

    public long getResourceSizeMax() {
        return resourceSizeMax;
    }

    public void setResourceSizeMax(long resourceSizeMax) {
        this.resourceSizeMax = resourceSizeMax;
        resourceSizeMaxIsSet = true;
    }

    public int getUserLinkedNotebookMax() {
        return userLinkedNotebookMax;
    }

    public void setUserLinkedNotebookMax(int userLinkedNotebookMax) {
        this.userLinkedNotebookMax = userLinkedNotebookMax;
        userLinkedNotebookMaxIsSet = true;
    }

    public long getUploadLimit() {
        return uploadLimit;
    }

    public void setUploadLimit(long uploadLimit) {
        this.uploadLimit = uploadLimit;
        uploadLimitIsSet = true;
    }

    public int getUserNoteCountMax() {
        return userNoteCountMax;
    }

    public void setUserNoteCountMax(int userNoteCountMax) {
        this.userNoteCountMax = userNoteCountMax;
        userNoteCountMaxIsSet = true;
    }

    public int getUserNotebookCountMax() {
        return userNotebookCountMax;
    }

    public void setUserNotebookCountMax(int userNotebookCountMax) {
        this.userNotebookCountMax = userNotebookCountMax;
        userNotebookCountMaxIsSet = true;
    }

    public int getUserTagCountMax() {
        return userTagCountMax;
    }

    public void setUserTagCountMax(int userTagCountMax) {
        this.userTagCountMax = userTagCountMax;
        userTagCountMaxIsSet = true;
    }

    public int getNoteTagCountMax() {
        return noteTagCountMax;
    }

    public void setNoteTagCountMax(int noteTagCountMax) {
        this.noteTagCountMax = noteTagCountMax;
        noteTagCountMaxIsSet = true;
    }

    public int getUserSavedSearchesMax() {
        return userSavedSearchesMax;
    }

    public void setUserSavedSearchesMax(int userSavedSearchesMax) {
        this.userSavedSearchesMax = userSavedSearchesMax;
        userSavedSearchesMaxIsSet = true;
    }

    public int getNoteResourceCountMax() {
        return noteResourceCountMax;
    }

    public void setNoteResourceCountMax(int noteResourceCountMax) {
        this.noteResourceCountMax = noteResourceCountMax;
        noteResourceCountMaxIsSet = true;
    }

    public int getUserAdvertisedDeviceLimit() {
        return userAdvertisedDeviceLimit;
    }

    public void setUserAdvertisedDeviceLimit(int userAdvertisedDeviceLimit) {
        this.userAdvertisedDeviceLimit = userAdvertisedDeviceLimit;
        userAdvertisedDeviceLimitIsSet = true;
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
                        userMailLimitDaily = in.readI32();
                        userMailLimitDailyIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I64) {
                        noteSizeMax = in.readI64();
                        noteSizeMaxIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.I64) {
                        resourceSizeMax = in.readI64();
                        resourceSizeMaxIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.I32) {
                        userLinkedNotebookMax = in.readI32();
                        userLinkedNotebookMaxIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.I64) {
                        uploadLimit = in.readI64();
                        uploadLimitIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.I32) {
                        userNoteCountMax = in.readI32();
                        userNoteCountMaxIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.I32) {
                        userNotebookCountMax = in.readI32();
                        userNotebookCountMaxIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.I32) {
                        userTagCountMax = in.readI32();
                        userTagCountMaxIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 9: {
                    if (field.type == TType.I32) {
                        noteTagCountMax = in.readI32();
                        noteTagCountMaxIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 10: {
                    if (field.type == TType.I32) {
                        userSavedSearchesMax = in.readI32();
                        userSavedSearchesMaxIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 11: {
                    if (field.type == TType.I32) {
                        noteResourceCountMax = in.readI32();
                        noteResourceCountMaxIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 12: {
                    if (field.type == TType.I32) {
                        userAdvertisedDeviceLimit = in.readI32();
                        userAdvertisedDeviceLimitIsSet = true;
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
        if (userMailLimitDailyIsSet) {
            out.writeFieldBegin(USER_MAIL_LIMIT_DAILY_FIELD);
            out.writeI32(userMailLimitDaily);
        }
        if (noteSizeMaxIsSet) {
            out.writeFieldBegin(NOTE_SIZE_MAX_FIELD);
            out.writeI64(noteSizeMax);
        }
        if (resourceSizeMaxIsSet) {
            out.writeFieldBegin(RESOURCE_SIZE_MAX_FIELD);
            out.writeI64(resourceSizeMax);
        }
        if (userLinkedNotebookMaxIsSet) {
            out.writeFieldBegin(USER_LINKED_NOTEBOOK_MAX_FIELD);
            out.writeI32(userLinkedNotebookMax);
        }
        if (uploadLimitIsSet) {
            out.writeFieldBegin(UPLOAD_LIMIT_FIELD);
            out.writeI64(uploadLimit);
        }
        if (userNoteCountMaxIsSet) {
            out.writeFieldBegin(USER_NOTE_COUNT_MAX_FIELD);
            out.writeI32(userNoteCountMax);
        }
        if (userNotebookCountMaxIsSet) {
            out.writeFieldBegin(USER_NOTEBOOK_COUNT_MAX_FIELD);
            out.writeI32(userNotebookCountMax);
        }
        if (userTagCountMaxIsSet) {
            out.writeFieldBegin(USER_TAG_COUNT_MAX_FIELD);
            out.writeI32(userTagCountMax);
        }
        if (noteTagCountMaxIsSet) {
            out.writeFieldBegin(NOTE_TAG_COUNT_MAX_FIELD);
            out.writeI32(noteTagCountMax);
        }
        if (userSavedSearchesMaxIsSet) {
            out.writeFieldBegin(USER_SAVED_SEARCHES_MAX_FIELD);
            out.writeI32(userSavedSearchesMax);
        }
        if (noteResourceCountMaxIsSet) {
            out.writeFieldBegin(NOTE_RESOURCE_COUNT_MAX_FIELD);
            out.writeI32(noteResourceCountMax);
        }
        if (userAdvertisedDeviceLimitIsSet) {
            out.writeFieldBegin(USER_ADVERTISED_DEVICE_LIMIT_FIELD);
            out.writeI32(userAdvertisedDeviceLimit);
        }
        out.writeByte(TType.STOP);
    }
}
