package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A note's attributes: dates, place, author and source, reminders, application data and the like.
 */
public class NoteAttributes implements TBase<NoteAttributes> {

    private static final TField SUBJECT_DATE_FIELD = new TField("subjectDate", TType.I64, (short) 1);
    private static final TField LATITUDE_FIELD = new TField("latitude", TType.DOUBLE, (short) 2);
    private static final TField LONGITUDE_FIELD = new TField("longitude", TType.DOUBLE, (short) 3);
    private static final TField ALTITUDE_FIELD = new TField("altitude", TType.DOUBLE, (short) 4);
    private static final TField AUTHOR_FIELD = new TField("author", TType.STRING, (short) 5);
    private static final TField SOURCE_FIELD = new TField("source", TType.STRING, (short) 6);
    private static final TField SOURCE_URL_FIELD = new TField("sourceURL", TType.STRING, (short) 7);
    private static final TField SOURCE_APPLICATION_FIELD = new TField("sourceApplication", TType.STRING, (short) 8);
    private static final TField SHARE_DATE_FIELD = new TField("shareDate", TType.I64, (short) 9);
    private static final TField REMINDER_ORDER_FIELD = new TField("reminderOrder", TType.I64, (short) 10);
    private static final TField REMINDER_DONE_TIME_FIELD = new TField("reminderDoneTime", TType.I64, (short) 11);
    private static final TField REMINDER_TIME_FIELD = new TField("reminderTime", TType.I64, (short) 12);
    private static final TField PLACE_NAME_FIELD = new TField("placeName", TType.STRING, (short) 13);
    private static final TField CONTENT_CLASS_FIELD = new TField("contentClass", TType.STRING, (short) 14);
    private static final TField APPLICATION_DATA_FIELD = new TField("applicationData", TType.STRUCT, (short) 15);
    private static final TField CONFLICT_SOURCE_NOTE_GUID_FIELD = new TField("conflictSourceNoteGuid", TType.STRING, (short) 16);
    private static final TField NOTE_TITLE_QUALITY_FIELD = new TField("noteTitleQuality", TType.I32, (short) 17);
    private static final TField FORMER_SERVICE_LEVEL_FIELD = new TField("formerServiceLevel", TType.I32, (short) 18);
    private static final TField TEMPLATE_ID_FIELD = new TField("templateId", TType.I32, (short) 19);
    private static final TField LAST_EDITOR_ID_FIELD = new TField("lastEditorId", TType.I32, (short) 23);

    private long subjectDate;
    private boolean subjectDateIsSet;
    private double latitude;
    private boolean latitudeIsSet;
    private double longitude;
    private boolean longitudeIsSet;
    private double altitude;
    private boolean altitudeIsSet;
    private String author;
    private String source;
    private String sourceURL;
    private String sourceApplication;
    private long shareDate;
    private boolean shareDateIsSet;
    private long reminderOrder;
    private boolean reminderOrderIsSet;
    private long reminderDoneTime;
    private boolean reminderDoneTimeIsSet;
    private long reminderTime;
    private boolean reminderTimeIsSet;
    private String placeName;
    private String contentClass;
    private ApplicationData applicationData;
    private String conflictSourceNoteGuid;
    private int noteTitleQuality;
    private boolean noteTitleQualityIsSet;
    private int formerServiceLevel;
    private boolean formerServiceLevelIsSet;
    private int templateId;
    private boolean templateIdIsSet;
    private int lastEditorId;
    private boolean lastEditorIdIsSet;

    public long getSubjectDate() {
        return subjectDate;
    }

    public void setSubjectDate(long subjectDate) {
        this.subjectDate = subjectDate;
        subjectDateIsSet = true;
    }

    public boolean isSetSubjectDate() {
        return subjectDateIsSet;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
        latitudeIsSet = true;
    }

    public boolean isSetLatitude() {
        return latitudeIsSet;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        longitudeIsSet = true;
    }

    public boolean isSetLongitude() {
        return longitudeIsSet;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
        altitudeIsSet = true;
    }

    public boolean isSetAltitude() {
        return altitudeIsSet;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isSetAuthor() {
        return author != null;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isSetSource() {
        return source != null;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public boolean isSetSourceURL() {
        return sourceURL != null;
    }

    public String getSourceApplication() {
        return sourceApplication;
    }

    public void setSourceApplication(String sourceApplication) {
        this.sourceApplication = sourceApplication;
    }

    public boolean isSetSourceApplication() {
        return sourceApplication != null;
    }

    public long getShareDate() {
        return shareDate;
    }

    public boolean isSetShareDate() {
        return shareDateIsSet;
    }

    public long getReminderOrder() {
        return reminderOrder;
    }

    public void setReminderOrder(long reminderOrder) {
        this.reminderOrder = reminderOrder;
        reminderOrderIsSet = true;
    }

    public boolean isSetReminderOrder() {
        return reminderOrderIsSet;
    }

    public void setReminderOrderIsSet(boolean value) {
        reminderOrderIsSet = value;
    }

    public long getReminderDoneTime() {
        return reminderDoneTime;
    }

    public void setReminderDoneTime(long reminderDoneTime) {
        this.reminderDoneTime = reminderDoneTime;
        reminderDoneTimeIsSet = true;
    }

    public boolean isSetReminderDoneTime() {
        return reminderDoneTimeIsSet;
    }

    public void setReminderDoneTimeIsSet(boolean value) {
        reminderDoneTimeIsSet = value;
    }

    public long getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
        reminderTimeIsSet = true;
    }

    public boolean isSetReminderTime() {
        return reminderTimeIsSet;
    }

    public void setReminderTimeIsSet(boolean value) {
        reminderTimeIsSet = value;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public boolean isSetPlaceName() {
        return placeName != null;
    }

    public String getContentClass() {
        return contentClass;
    }

    public void setContentClass(String contentClass) {
        this.contentClass = contentClass;
    }

    public boolean isSetContentClass() {
        return contentClass != null;
    }

    public ApplicationData getApplicationData() {
        return applicationData;
    }

    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }

    public boolean isSetApplicationData() {
        return applicationData != null;
    }

    public String getConflictSourceNoteGuid() {
        return conflictSourceNoteGuid;
    }

    public boolean isSetConflictSourceNoteGuid() {
        return conflictSourceNoteGuid != null;
    }

    public int getNoteTitleQuality() {
        return noteTitleQuality;
    }

    public boolean isSetNoteTitleQuality() {
        return noteTitleQualityIsSet;
    }

    public int getFormerServiceLevel() {
        return formerServiceLevel;
    }

    public void setFormerServiceLevel(int formerServiceLevel) {
        this.formerServiceLevel = formerServiceLevel;
        formerServiceLevelIsSet = true;
    }

    public boolean isSetFormerServiceLevel() {
        return formerServiceLevelIsSet;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
        templateIdIsSet = true;
    }

    public boolean isSetTemplateId() {
        return templateIdIsSet;
    }

    /** The user id of the last one to edit the note (a shared note's editor). */
    public int getLastEditorId() {
        return lastEditorId;
    }

    public void setLastEditorId(int lastEditorId) {
        this.lastEditorId = lastEditorId;
        lastEditorIdIsSet = true;
    }

    public boolean isSetLastEditorId() {
        return lastEditorIdIsSet;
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
                        subjectDate = in.readI64();
                        subjectDateIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.DOUBLE) {
                        latitude = in.readDouble();
                        latitudeIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.DOUBLE) {
                        longitude = in.readDouble();
                        longitudeIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.DOUBLE) {
                        altitude = in.readDouble();
                        altitudeIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.STRING) {
                        author = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.STRING) {
                        source = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.STRING) {
                        sourceURL = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.STRING) {
                        sourceApplication = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 9: {
                    if (field.type == TType.I64) {
                        shareDate = in.readI64();
                        shareDateIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 10: {
                    if (field.type == TType.I64) {
                        reminderOrder = in.readI64();
                        reminderOrderIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 11: {
                    if (field.type == TType.I64) {
                        reminderDoneTime = in.readI64();
                        reminderDoneTimeIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 12: {
                    if (field.type == TType.I64) {
                        reminderTime = in.readI64();
                        reminderTimeIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 13: {
                    if (field.type == TType.STRING) {
                        placeName = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 14: {
                    if (field.type == TType.STRING) {
                        contentClass = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 15: {
                    if (field.type == TType.STRUCT) {
                        ApplicationData s0 = new ApplicationData();
                        s0.read(in);
                        applicationData = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 16: {
                    if (field.type == TType.STRING) {
                        conflictSourceNoteGuid = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 17: {
                    if (field.type == TType.I32) {
                        noteTitleQuality = in.readI32();
                        noteTitleQualityIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 18: {
                    if (field.type == TType.I32) {
                        formerServiceLevel = in.readI32();
                        formerServiceLevelIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 19: {
                    if (field.type == TType.I32) {
                        templateId = in.readI32();
                        templateIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 23: {
                    if (field.type == TType.I32) {
                        lastEditorId = in.readI32();
                        lastEditorIdIsSet = true;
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
        if (subjectDateIsSet) {
            out.writeFieldBegin(SUBJECT_DATE_FIELD);
            out.writeI64(subjectDate);
        }
        if (latitudeIsSet) {
            out.writeFieldBegin(LATITUDE_FIELD);
            out.writeDouble(latitude);
        }
        if (longitudeIsSet) {
            out.writeFieldBegin(LONGITUDE_FIELD);
            out.writeDouble(longitude);
        }
        if (altitudeIsSet) {
            out.writeFieldBegin(ALTITUDE_FIELD);
            out.writeDouble(altitude);
        }
        if (author != null) {
            out.writeFieldBegin(AUTHOR_FIELD);
            out.writeString(author);
        }
        if (source != null) {
            out.writeFieldBegin(SOURCE_FIELD);
            out.writeString(source);
        }
        if (sourceURL != null) {
            out.writeFieldBegin(SOURCE_URL_FIELD);
            out.writeString(sourceURL);
        }
        if (sourceApplication != null) {
            out.writeFieldBegin(SOURCE_APPLICATION_FIELD);
            out.writeString(sourceApplication);
        }
        if (shareDateIsSet) {
            out.writeFieldBegin(SHARE_DATE_FIELD);
            out.writeI64(shareDate);
        }
        if (reminderOrderIsSet) {
            out.writeFieldBegin(REMINDER_ORDER_FIELD);
            out.writeI64(reminderOrder);
        }
        if (reminderDoneTimeIsSet) {
            out.writeFieldBegin(REMINDER_DONE_TIME_FIELD);
            out.writeI64(reminderDoneTime);
        }
        if (reminderTimeIsSet) {
            out.writeFieldBegin(REMINDER_TIME_FIELD);
            out.writeI64(reminderTime);
        }
        if (placeName != null) {
            out.writeFieldBegin(PLACE_NAME_FIELD);
            out.writeString(placeName);
        }
        if (contentClass != null) {
            out.writeFieldBegin(CONTENT_CLASS_FIELD);
            out.writeString(contentClass);
        }
        if (applicationData != null) {
            out.writeFieldBegin(APPLICATION_DATA_FIELD);
            applicationData.write(out);
        }
        if (conflictSourceNoteGuid != null) {
            out.writeFieldBegin(CONFLICT_SOURCE_NOTE_GUID_FIELD);
            out.writeString(conflictSourceNoteGuid);
        }
        if (noteTitleQualityIsSet) {
            out.writeFieldBegin(NOTE_TITLE_QUALITY_FIELD);
            out.writeI32(noteTitleQuality);
        }
        if (formerServiceLevelIsSet) {
            out.writeFieldBegin(FORMER_SERVICE_LEVEL_FIELD);
            out.writeI32(formerServiceLevel);
        }
        if (templateIdIsSet) {
            out.writeFieldBegin(TEMPLATE_ID_FIELD);
            out.writeI32(templateId);
        }
        if (lastEditorIdIsSet) {
            out.writeFieldBegin(LAST_EDITOR_ID_FIELD);
            out.writeI32(lastEditorId);
        }
        out.writeByte(TType.STOP);
    }
}
