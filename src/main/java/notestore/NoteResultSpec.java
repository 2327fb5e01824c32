package notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Which parts of a note the note store is to send with it.
 */
public class NoteResultSpec implements TBase<NoteResultSpec> {

    private static final TField INCLUDE_CONTENT_FIELD = new TField("includeContent", TType.BOOL, (short) 1);
    private static final TField INCLUDE_RESOURCES_DATA_FIELD = new TField("includeResourcesData", TType.BOOL, (short) 2);
    private static final TField INCLUDE_RESOURCES_RECOGNITION_FIELD = new TField("includeResourcesRecognition", TType.BOOL, (short) 3);
    private static final TField INCLUDE_RESOURCES_ALTERNATE_DATA_FIELD = new TField("includeResourcesAlternateData", TType.BOOL, (short) 4);
    private static final TField INCLUDE_SHARED_NOTES_FIELD = new TField("includeSharedNotes", TType.BOOL, (short) 5);

    private boolean includeContent;
    private boolean includeContentIsSet;
    private boolean includeResourcesData;
    private boolean includeResourcesDataIsSet;
    private boolean includeResourcesRecognition;
    private boolean includeResourcesRecognitionIsSet;
    private boolean includeResourcesAlternateData;
    private boolean includeResourcesAlternateDataIsSet;
    private boolean includeSharedNotes;
    private boolean includeSharedNotesIsSet;

    public void setIncludeContent(boolean includeContent) {
        this.includeContent = includeContent;
        includeContentIsSet = true;
    }

    public void setIncludeResourcesData(boolean includeResourcesData) {
        this.includeResourcesData = includeResourcesData;
        includeResourcesDataIsSet = true;
    }

    public void setIncludeResourcesRecognition(boolean includeResourcesRecognition) {
        this.includeResourcesRecognition = includeResourcesRecognition;
        includeResourcesRecognitionIsSet = true;
    }

    public void setIncludeResourcesAlternateData(boolean includeResourcesAlternateData) {
        this.includeResourcesAlternateData = includeResourcesAlternateData;
        includeResourcesAlternateDataIsSet = true;
    }

    public void setIncludeSharedNotes(boolean includeSharedNotes) {
        this.includeSharedNotes = includeSharedNotes;
        includeSharedNotesIsSet = true;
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
                    if (field.type == TType.BOOL) {
                        includeContent = in.readBool();
                        includeContentIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.BOOL) {
                        includeResourcesData = in.readBool();
                        includeResourcesDataIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.BOOL) {
                        includeResourcesRecognition = in.readBool();
                        includeResourcesRecognitionIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.BOOL) {
                        includeResourcesAlternateData = in.readBool();
                        includeResourcesAlternateDataIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.BOOL) {
                        includeSharedNotes = in.readBool();
                        includeSharedNotesIsSet = true;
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
        if (includeContentIsSet) {
            out.writeFieldBegin(INCLUDE_CONTENT_FIELD);
            out.writeBool(includeContent);
        }
        if (includeResourcesDataIsSet) {
            out.writeFieldBegin(INCLUDE_RESOURCES_DATA_FIELD);
            out.writeBool(includeResourcesData);
        }
        if (includeResourcesRecognitionIsSet) {
            out.writeFieldBegin(INCLUDE_RESOURCES_RECOGNITION_FIELD);
            out.writeBool(includeResourcesRecognition);
        }
        if (includeResourcesAlternateDataIsSet) {
            out.writeFieldBegin(INCLUDE_RESOURCES_ALTERNATE_DATA_FIELD);
            out.writeBool(includeResourcesAlternateData);
        }
        if (includeSharedNotesIsSet) {
            out.writeFieldBegin(INCLUDE_SHARED_NOTES_FIELD);
            out.writeBool(includeSharedNotes);
        }
        out.writeByte(TType.STOP);
    }
}
