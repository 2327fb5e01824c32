package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/**
 * A note as the service sends and takes it: guid, title, content with its hash and length, dates,
 * notebook, tags, resources, attributes and restrictions.
 */
public class Note implements TBase<Note> {

    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 1);
    private static final TField TITLE_FIELD = new TField("title", TType.STRING, (short) 2);
    private static final TField CONTENT_FIELD = new TField("content", TType.STRING, (short) 3);
    private static final TField CONTENT_HASH_FIELD = new TField("contentHash", TType.STRING, (short) 4);
    private static final TField CONTENT_LENGTH_FIELD = new TField("contentLength", TType.I32, (short) 5);
    private static final TField CREATED_FIELD = new TField("created", TType.I64, (short) 6);
    private static final TField UPDATED_FIELD = new TField("updated", TType.I64, (short) 7);
    private static final TField DELETED_FIELD = new TField("deleted", TType.I64, (short) 8);
    private static final TField ACTIVE_FIELD = new TField("active", TType.BOOL, (short) 9);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD = new TField("updateSequenceNum", TType.I32, (short) 10);
    private static final TField NOTEBOOK_GUID_FIELD = new TField("notebookGuid", TType.STRING, (short) 11);
    private static final TField TAG_GUIDS_FIELD = new TField("tagGuids", TType.LIST, (short) 12);
    private static final TField RESOURCES_FIELD = new TField("resources", TType.LIST, (short) 13);
    private static final TField ATTRIBUTES_FIELD = new TField("attributes", TType.STRUCT, (short) 14);
    private static final TField TAG_NAMES_FIELD = new TField("tagNames", TType.LIST, (short) 15);
    private static final TField RESTRICTIONS_FIELD = new TField("restrictions", TType.STRUCT, (short) 16);

    private String guid;
    private String title;
    private String content;
    private byte[] contentHash;
    private int contentLength;
    private boolean contentLengthIsSet;
    private long created;
    private boolean createdIsSet;
    private long updated;
    private boolean updatedIsSet;
    private long deleted;
    private boolean deletedIsSet;
    private boolean active;
    private boolean activeIsSet;
    private int updateSequenceNum;
    private boolean updateSequenceNumIsSet;
    private String notebookGuid;
    private List<String> tagGuids;
    private List<Resource> resources;
    private NoteAttributes attributes;
    private List<String> tagNames;
    private NoteRestrictions restrictions;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return guid != null;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public byte[] getContentHash() {
        return contentHash;
    }

    public void setContentHash(byte[] contentHash) {
        this.contentHash = contentHash;
    }

    public boolean isSetContentHash() {
        return contentHash != null;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
        contentLengthIsSet = true;
    }

    public boolean isSetContentLength() {
        return contentLengthIsSet;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
        createdIsSet = true;
    }

    public boolean isSetCreated() {
        return createdIsSet;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
        updatedIsSet = true;
    }

    public boolean isSetUpdated() {
        return updatedIsSet;
    }

    public long getDeleted() {
        return deleted;
    }

    public void setDeleted(long deleted) {
        this.deleted = deleted;
        deletedIsSet = true;
    }

    public boolean isSetDeleted() {
        return deletedIsSet;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        activeIsSet = true;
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

    public String getNotebookGuid() {
        return notebookGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public boolean isSetNotebookGuid() {
        return notebookGuid != null;
    }

    public List<String> getTagGuids() {
        return tagGuids;
    }

    public void setTagGuids(List<String> tagGuids) {
        this.tagGuids = tagGuids;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public void addToResources(Resource element) {
        if (resources == null) {
            resources = new ArrayList<>();
        }
        resources.add(element);
    }

    public NoteAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(NoteAttributes attributes) {
        this.attributes = attributes;
    }

    public List<String> getTagNames() {
        return tagNames;
    }

    public void addToTagNames(String element) {
        if (tagNames == null) {
            tagNames = new ArrayList<>();
        }
        tagNames.add(element);
    }

    public NoteRestrictions getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(NoteRestrictions restrictions) {
        this.restrictions = restrictions;
    }

    public boolean isSetRestrictions() {
        return restrictions != null;
    }

    /** The restrictions go on the wire as a struct of five flags, ids 1 to 5 in declaration order. */
    private static NoteRestrictions readNoteRestrictions(TProtocol in) throws TException {
        NoteRestrictions r = new NoteRestrictions();
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                return r;
            }
            if (field.type != TType.BOOL || field.id < 1 || field.id > 5) {
                TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                continue;
            }
            boolean value = in.readBool();
            switch (field.id) {
                case 1: r.setNoUpdateTitle(value); break;
                case 2: r.setNoUpdateContent(value); break;
                case 3: r.setNoEmail(value); break;
                case 4: r.setNoShare(value); break;
                default: r.setNoSharePublicly(value);
            }
        }
    }

    private static void writeNoteRestrictions(TProtocol out, NoteRestrictions r) throws TException {
        boolean[] flags = {r.isNoUpdateTitle(), r.isNoUpdateContent(), r.isNoEmail(), r.isNoShare(), r.isNoSharePublicly()};
        for (int i = 0; i < flags.length; i++) {
            out.writeFieldBegin(new TField("", TType.BOOL, (short) (i + 1)));
            out.writeBool(flags[i]);
        }
        out.writeByte(TType.STOP);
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
                        title = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRING) {
                        content = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        contentHash = in.readBinary();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.I32) {
                        contentLength = in.readI32();
                        contentLengthIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.I64) {
                        created = in.readI64();
                        createdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.I64) {
                        updated = in.readI64();
                        updatedIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.I64) {
                        deleted = in.readI64();
                        deletedIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 9: {
                    if (field.type == TType.BOOL) {
                        active = in.readBool();
                        activeIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 10: {
                    if (field.type == TType.I32) {
                        updateSequenceNum = in.readI32();
                        updateSequenceNumIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 11: {
                    if (field.type == TType.STRING) {
                        notebookGuid = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 12: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<String> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            c0.add(in.readString());
                        }
                        tagGuids = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 13: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<Resource> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            Resource s1 = new Resource();
                            s1.read(in);
                            c0.add(s1);
                        }
                        resources = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 14: {
                    if (field.type == TType.STRUCT) {
                        NoteAttributes s0 = new NoteAttributes();
                        s0.read(in);
                        attributes = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 15: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<String> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            c0.add(in.readString());
                        }
                        tagNames = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 16: {
                    if (field.type == TType.STRUCT) {
                        restrictions = readNoteRestrictions(in);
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
        if (title != null) {
            out.writeFieldBegin(TITLE_FIELD);
            out.writeString(title);
        }
        if (content != null) {
            out.writeFieldBegin(CONTENT_FIELD);
            out.writeString(content);
        }
        if (contentHash != null) {
            out.writeFieldBegin(CONTENT_HASH_FIELD);
            out.writeBinary(contentHash);
        }
        if (contentLengthIsSet) {
            out.writeFieldBegin(CONTENT_LENGTH_FIELD);
            out.writeI32(contentLength);
        }
        if (createdIsSet) {
            out.writeFieldBegin(CREATED_FIELD);
            out.writeI64(created);
        }
        if (updatedIsSet) {
            out.writeFieldBegin(UPDATED_FIELD);
            out.writeI64(updated);
        }
        if (deletedIsSet) {
            out.writeFieldBegin(DELETED_FIELD);
            out.writeI64(deleted);
        }
        if (activeIsSet) {
            out.writeFieldBegin(ACTIVE_FIELD);
            out.writeBool(active);
        }
        if (updateSequenceNumIsSet) {
            out.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD);
            out.writeI32(updateSequenceNum);
        }
        if (notebookGuid != null) {
            out.writeFieldBegin(NOTEBOOK_GUID_FIELD);
            out.writeString(notebookGuid);
        }
        if (tagGuids != null) {
            out.writeFieldBegin(TAG_GUIDS_FIELD);
            out.writeByte(TType.STRING);
            out.writeI32(tagGuids.size());
            for (String e0 : tagGuids) {
                out.writeString(e0);
            }
        }
        if (resources != null) {
            out.writeFieldBegin(RESOURCES_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(resources.size());
            for (Resource e0 : resources) {
                e0.write(out);
            }
        }
        if (attributes != null) {
            out.writeFieldBegin(ATTRIBUTES_FIELD);
            attributes.write(out);
        }
        if (tagNames != null) {
            out.writeFieldBegin(TAG_NAMES_FIELD);
            out.writeByte(TType.STRING);
            out.writeI32(tagNames.size());
            for (String e0 : tagNames) {
                out.writeString(e0);
            }
        }
        if (restrictions != null) {
            out.writeFieldBegin(RESTRICTIONS_FIELD);
            writeNoteRestrictions(out, restrictions);
        }
        out.writeByte(TType.STOP);
    }
}
