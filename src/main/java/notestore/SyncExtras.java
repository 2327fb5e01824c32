package notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The sync state of an account on the note store: the time, the highest update count, bytes uploaded,
 * the highest message event, and the devices in use and whether the device-choice screen is due.
 */
public class SyncExtras implements TBase<SyncExtras> {

    private static final TField CURRENT_TIME_FIELD = new TField("currentTime", TType.I64, (short) 1);
    private static final TField UPDATE_COUNT_FIELD = new TField("updateCount", TType.I32, (short) 2);
    private static final TField UPLOADED_FIELD = new TField("uploaded", TType.I64, (short) 3);
    private static final TField USER_MAX_MESSAGE_EVENT_ID_FIELD = new TField("userMaxMessageEventId", TType.I64, (short) 4);
    private static final TField CURRENT_DEVICES_USED_FIELD = new TField("currentDevicesUsed", TType.I32, (short) 5);
    private static final TField SHOW_CHOICE_SCREEN_FIELD = new TField("showChoiceScreen", TType.BOOL, (short) 6);

    private long currentTime;
    private boolean currentTimeIsSet;
    private int updateCount;
    private boolean updateCountIsSet;
    private long uploaded;
    private boolean uploadedIsSet;
    private long userMaxMessageEventId;
    private boolean userMaxMessageEventIdIsSet;
    private int currentDevicesUsed;
    private boolean currentDevicesUsedIsSet;
    private boolean showChoiceScreen;
    private boolean showChoiceScreenIsSet;

    public long getCurrentTime() {
        return currentTime;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public long getUploaded() {
        return uploaded;
    }

    public long getUserMaxMessageEventId() {
        return userMaxMessageEventId;
    }

    public int getCurrentDevicesUsed() {
        return currentDevicesUsed;
    }

    public boolean isShowChoiceScreen() {
        return showChoiceScreen;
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
                    if (field.type == TType.I64) {
                        currentTime = in.readI64();
                        currentTimeIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I32) {
                        updateCount = in.readI32();
                        updateCountIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.I64) {
                        uploaded = in.readI64();
                        uploadedIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.I64) {
                        userMaxMessageEventId = in.readI64();
                        userMaxMessageEventIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.I32) {
                        currentDevicesUsed = in.readI32();
                        currentDevicesUsedIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.BOOL) {
                        showChoiceScreen = in.readBool();
                        showChoiceScreenIsSet = true;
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
        if (currentTimeIsSet) {
            out.writeFieldBegin(CURRENT_TIME_FIELD);
            out.writeI64(currentTime);
        }
        if (updateCountIsSet) {
            out.writeFieldBegin(UPDATE_COUNT_FIELD);
            out.writeI32(updateCount);
        }
        if (uploadedIsSet) {
            out.writeFieldBegin(UPLOADED_FIELD);
            out.writeI64(uploaded);
        }
        if (userMaxMessageEventIdIsSet) {
            out.writeFieldBegin(USER_MAX_MESSAGE_EVENT_ID_FIELD);
            out.writeI64(userMaxMessageEventId);
        }
        if (currentDevicesUsedIsSet) {
            out.writeFieldBegin(CURRENT_DEVICES_USED_FIELD);
            out.writeI32(currentDevicesUsed);
        }
        if (showChoiceScreenIsSet) {
            out.writeFieldBegin(SHOW_CHOICE_SCREEN_FIELD);
            out.writeBool(showChoiceScreen);
        }
        out.writeByte(TType.STOP);
    }
}
