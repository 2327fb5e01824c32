package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import edam.Data;
import edam.ResourceAttributes;

/**
 * A file attached to a note: its guid and note, mime type, size of image, data and attributes.
 */
public class Resource implements TBase<Resource> {

    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 1);
    private static final TField NOTE_GUID_FIELD = new TField("noteGuid", TType.STRING, (short) 2);
    private static final TField DATA_FIELD = new TField("data", TType.STRUCT, (short) 3);
    private static final TField MIME_FIELD = new TField("mime", TType.STRING, (short) 4);
    private static final TField WIDTH_FIELD = new TField("width", TType.I16, (short) 5);
    private static final TField HEIGHT_FIELD = new TField("height", TType.I16, (short) 6);
    private static final TField DURATION_FIELD = new TField("duration", TType.I16, (short) 7);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD = new TField("updateSequenceNum", TType.I32, (short) 8);
    private static final TField ATTRIBUTES_FIELD = new TField("attributes", TType.STRUCT, (short) 9);
    private static final TField RECOGNITION_FIELD = new TField("recognition", TType.STRUCT, (short) 10);
    private static final TField ALTERNATE_DATA_FIELD = new TField("alternateData", TType.STRUCT, (short) 11);

    private String guid;
    private String noteGuid;
    private Data data;
    private String mime;
    private short width;
    private boolean widthIsSet;
    private short height;
    private boolean heightIsSet;
    private short duration;
    private boolean durationIsSet;
    private int updateSequenceNum;
    private boolean updateSequenceNumIsSet;
    private ResourceAttributes attributes;
    private Data recognition;
    private Data alternateData;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return guid != null;
    }

    public String getNoteGuid() {
        return noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public boolean isSetNoteGuid() {
        return noteGuid != null;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public short getWidth() {
        return width;
    }

    public void setWidth(short width) {
        this.width = width;
        widthIsSet = true;
    }

    public boolean isSetWidth() {
        return widthIsSet;
    }

    public short getHeight() {
        return height;
    }

    public void setHeight(short height) {
        this.height = height;
        heightIsSet = true;
    }

    public boolean isSetHeight() {
        return heightIsSet;
    }

    public short getDuration() {
        return duration;
    }

    public void setDuration(short duration) {
        this.duration = duration;
        durationIsSet = true;
    }

    public int getUpdateSequenceNum() {
        return updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        updateSequenceNumIsSet = true;
    }

    public boolean isSetUpdateSequenceNum() {
        return updateSequenceNumIsSet;
    }

    public ResourceAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(ResourceAttributes attributes) {
        this.attributes = attributes;
    }

    public boolean isSetAttributes() {
        return attributes != null;
    }

    public void setRecognition(Data recognition) {
        this.recognition = recognition;
    }

    public void setAlternateData(Data alternateData) {
        this.alternateData = alternateData;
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
                    if (field.type == TType.STRING) {
                        noteGuid = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRUCT) {
                        Data s0 = new Data();
                        s0.read(in);
                        data = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        mime = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.I16) {
                        width = in.readI16();
                        widthIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.I16) {
                        height = in.readI16();
                        heightIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.I16) {
                        duration = in.readI16();
                        durationIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.I32) {
                        updateSequenceNum = in.readI32();
                        updateSequenceNumIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 9: {
                    if (field.type == TType.STRUCT) {
                        ResourceAttributes s0 = new ResourceAttributes();
                        s0.read(in);
                        attributes = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 10: {
                    if (field.type == TType.STRUCT) {
                        Data s0 = new Data();
                        s0.read(in);
                        recognition = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 11: {
                    if (field.type == TType.STRUCT) {
                        Data s0 = new Data();
                        s0.read(in);
                        alternateData = s0;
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
        if (noteGuid != null) {
            out.writeFieldBegin(NOTE_GUID_FIELD);
            out.writeString(noteGuid);
        }
        if (data != null) {
            out.writeFieldBegin(DATA_FIELD);
            data.write(out);
        }
        if (mime != null) {
            out.writeFieldBegin(MIME_FIELD);
            out.writeString(mime);
        }
        if (widthIsSet) {
            out.writeFieldBegin(WIDTH_FIELD);
            out.writeI16(width);
        }
        if (heightIsSet) {
            out.writeFieldBegin(HEIGHT_FIELD);
            out.writeI16(height);
        }
        if (durationIsSet) {
            out.writeFieldBegin(DURATION_FIELD);
            out.writeI16(duration);
        }
        if (updateSequenceNumIsSet) {
            out.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD);
            out.writeI32(updateSequenceNum);
        }
        if (attributes != null) {
            out.writeFieldBegin(ATTRIBUTES_FIELD);
            attributes.write(out);
        }
        if (recognition != null) {
            out.writeFieldBegin(RECOGNITION_FIELD);
            recognition.write(out);
        }
        if (alternateData != null) {
            out.writeFieldBegin(ALTERNATE_DATA_FIELD);
            alternateData.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
