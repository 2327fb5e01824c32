package app.model2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.HashSet;
import java.util.Set;

/**
 * What a sync chunk of the note store is to carry: which kinds of entries (notes with their
 * attributes, resources and application data; notebooks, tags, searches, linked notebooks, spaces and
 * their content, shared notes, preferences), whether expunged entries come too, and the notebooks and
 * spaces to limit it to.
 */
public class SyncChunkFilter implements TBase<SyncChunkFilter> {

    private static final TField INCLUDE_NOTES_FIELD = new TField("includeNotes", TType.BOOL, (short) 1);
    private static final TField INCLUDE_NOTE_RESOURCES_FIELD = new TField("includeNoteResources", TType.BOOL, (short) 2);
    private static final TField INCLUDE_NOTE_ATTRIBUTES_FIELD = new TField("includeNoteAttributes", TType.BOOL, (short) 3);
    private static final TField INCLUDE_NOTE_APPLICATION_DATA_FULL_MAP_FIELD = new TField("includeNoteApplicationDataFullMap", TType.BOOL, (short) 4);
    private static final TField INCLUDE_NOTE_RESOURCE_APPLICATION_DATA_FULL_MAP_FIELD = new TField("includeNoteResourceApplicationDataFullMap", TType.BOOL, (short) 5);
    private static final TField INCLUDE_NOTEBOOKS_FIELD = new TField("includeNotebooks", TType.BOOL, (short) 6);
    private static final TField INCLUDE_TAGS_FIELD = new TField("includeTags", TType.BOOL, (short) 7);
    private static final TField INCLUDE_SEARCHES_FIELD = new TField("includeSearches", TType.BOOL, (short) 8);
    private static final TField INCLUDE_RESOURCES_FIELD = new TField("includeResources", TType.BOOL, (short) 9);
    private static final TField INCLUDE_LINKED_NOTEBOOKS_FIELD = new TField("includeLinkedNotebooks", TType.BOOL, (short) 10);
    private static final TField INCLUDE_EXPUNGED_FIELD = new TField("includeExpunged", TType.BOOL, (short) 11);
    private static final TField INCLUDE_PREFERENCES_FIELD = new TField("includePreferences", TType.BOOL, (short) 12);
    private static final TField INCLUDE_SHARED_NOTES_FIELD = new TField("includeSharedNotes", TType.BOOL, (short) 13);
    private static final TField INCLUDE_WORKSPACES_FIELD = new TField("includeWorkspaces", TType.BOOL, (short) 14);
    private static final TField INCLUDE_WORKSPACES_CONTENT_FIELD = new TField("includeWorkspacesContent", TType.BOOL, (short) 15);
    private static final TField INCLUDE_VELVI_TRA_NOTEBOOK_FIELD = new TField("includeVelviTraNotebook", TType.BOOL, (short) 16);
    private static final TField NOTEBOOK_GUIDS_FIELD = new TField("notebookGuids", TType.SET, (short) 17);
    private static final TField WORKSPACE_GUIDS_FIELD = new TField("workspaceGuids", TType.SET, (short) 18);

    private boolean includeNotes;
    private boolean includeNotesIsSet;
    private boolean includeNoteResources;
    private boolean includeNoteResourcesIsSet;
    private boolean includeNoteAttributes;
    private boolean includeNoteAttributesIsSet;
    private boolean includeNoteApplicationDataFullMap;
    private boolean includeNoteApplicationDataFullMapIsSet;
    private boolean includeNoteResourceApplicationDataFullMap;
    private boolean includeNoteResourceApplicationDataFullMapIsSet;
    private boolean includeNotebooks;
    private boolean includeNotebooksIsSet;
    private boolean includeTags;
    private boolean includeTagsIsSet;
    private boolean includeSearches;
    private boolean includeSearchesIsSet;
    private boolean includeResources;
    private boolean includeResourcesIsSet;
    private boolean includeLinkedNotebooks;
    private boolean includeLinkedNotebooksIsSet;
    private boolean includeExpunged;
    private boolean includeExpungedIsSet;
    private boolean includePreferences;
    private boolean includePreferencesIsSet;
    private boolean includeSharedNotes;
    private boolean includeSharedNotesIsSet;
    private boolean includeWorkspaces;
    private boolean includeWorkspacesIsSet;
    private boolean includeWorkspacesContent;
    private boolean includeWorkspacesContentIsSet;
    private boolean includeVelviTraNotebook;
    private boolean includeVelviTraNotebookIsSet;
    private Set<String> notebookGuids;
    private Set<String> workspaceGuids;

    public boolean isIncludeNotes() {
        return includeNotes;
    }

    public void setIncludeNotes(boolean includeNotes) {
        this.includeNotes = includeNotes;
        includeNotesIsSet = true;
    }

    public boolean isIncludeNoteResources() {
        return includeNoteResources;
    }

    public void setIncludeNoteResources(boolean includeNoteResources) {
        this.includeNoteResources = includeNoteResources;
        includeNoteResourcesIsSet = true;
    }

    public boolean isIncludeNoteAttributes() {
        return includeNoteAttributes;
    }

    public void setIncludeNoteAttributes(boolean includeNoteAttributes) {
        this.includeNoteAttributes = includeNoteAttributes;
        includeNoteAttributesIsSet = true;
    }

    public boolean isIncludeNoteApplicationDataFullMap() {
        return includeNoteApplicationDataFullMap;
    }

    public void setIncludeNoteApplicationDataFullMap(boolean includeNoteApplicationDataFullMap) {
        this.includeNoteApplicationDataFullMap = includeNoteApplicationDataFullMap;
        includeNoteApplicationDataFullMapIsSet = true;
    }

    public boolean isIncludeNoteResourceApplicationDataFullMap() {
        return includeNoteResourceApplicationDataFullMap;
    }

    public void setIncludeNoteResourceApplicationDataFullMap(boolean includeNoteResourceApplicationDataFullMap) {
        this.includeNoteResourceApplicationDataFullMap = includeNoteResourceApplicationDataFullMap;
        includeNoteResourceApplicationDataFullMapIsSet = true;
    }

    public boolean isIncludeNotebooks() {
        return includeNotebooks;
    }

    public void setIncludeNotebooks(boolean includeNotebooks) {
        this.includeNotebooks = includeNotebooks;
        includeNotebooksIsSet = true;
    }

    public boolean isIncludeTags() {
        return includeTags;
    }

    public void setIncludeTags(boolean includeTags) {
        this.includeTags = includeTags;
        includeTagsIsSet = true;
    }

    public boolean isIncludeSearches() {
        return includeSearches;
    }

    public void setIncludeSearches(boolean includeSearches) {
        this.includeSearches = includeSearches;
        includeSearchesIsSet = true;
    }

    public boolean isIncludeResources() {
        return includeResources;
    }

    public void setIncludeResources(boolean includeResources) {
        this.includeResources = includeResources;
        includeResourcesIsSet = true;
    }

    public boolean isIncludeLinkedNotebooks() {
        return includeLinkedNotebooks;
    }

    public void setIncludeLinkedNotebooks(boolean includeLinkedNotebooks) {
        this.includeLinkedNotebooks = includeLinkedNotebooks;
        includeLinkedNotebooksIsSet = true;
    }

    public boolean isIncludeExpunged() {
        return includeExpunged;
    }

    public void setIncludeExpunged(boolean includeExpunged) {
        this.includeExpunged = includeExpunged;
        includeExpungedIsSet = true;
    }

    public boolean isIncludePreferences() {
        return includePreferences;
    }

    public void setIncludePreferences(boolean includePreferences) {
        this.includePreferences = includePreferences;
        includePreferencesIsSet = true;
    }

    public boolean isIncludeSharedNotes() {
        return includeSharedNotes;
    }

    public void setIncludeSharedNotes(boolean includeSharedNotes) {
        this.includeSharedNotes = includeSharedNotes;
        includeSharedNotesIsSet = true;
    }

    public boolean isIncludeWorkspaces() {
        return includeWorkspaces;
    }

    public void setIncludeWorkspaces(boolean includeWorkspaces) {
        this.includeWorkspaces = includeWorkspaces;
        includeWorkspacesIsSet = true;
    }

    public boolean isIncludeWorkspacesContent() {
        return includeWorkspacesContent;
    }

    public void setIncludeWorkspacesContent(boolean includeWorkspacesContent) {
        this.includeWorkspacesContent = includeWorkspacesContent;
        includeWorkspacesContentIsSet = true;
    }

    public boolean isIncludeVelviTraNotebook() {
        return includeVelviTraNotebook;
    }

    public void setIncludeVelviTraNotebook(boolean includeVelviTraNotebook) {
        this.includeVelviTraNotebook = includeVelviTraNotebook;
        includeVelviTraNotebookIsSet = true;
    }

    public Set<String> getNotebookGuids() {
        return notebookGuids;
    }

    public void setNotebookGuids(Set<String> notebookGuids) {
        this.notebookGuids = notebookGuids;
    }

    public Set<String> getWorkspaceGuids() {
        return workspaceGuids;
    }

    public void setWorkspaceGuids(Set<String> workspaceGuids) {
        this.workspaceGuids = workspaceGuids;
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
                        includeNotes = in.readBool();
                        includeNotesIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.BOOL) {
                        includeNoteResources = in.readBool();
                        includeNoteResourcesIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.BOOL) {
                        includeNoteAttributes = in.readBool();
                        includeNoteAttributesIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.BOOL) {
                        includeNoteApplicationDataFullMap = in.readBool();
                        includeNoteApplicationDataFullMapIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.BOOL) {
                        includeNoteResourceApplicationDataFullMap = in.readBool();
                        includeNoteResourceApplicationDataFullMapIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.BOOL) {
                        includeNotebooks = in.readBool();
                        includeNotebooksIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.BOOL) {
                        includeTags = in.readBool();
                        includeTagsIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.BOOL) {
                        includeSearches = in.readBool();
                        includeSearchesIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 9: {
                    if (field.type == TType.BOOL) {
                        includeResources = in.readBool();
                        includeResourcesIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 10: {
                    if (field.type == TType.BOOL) {
                        includeLinkedNotebooks = in.readBool();
                        includeLinkedNotebooksIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 11: {
                    if (field.type == TType.BOOL) {
                        includeExpunged = in.readBool();
                        includeExpungedIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 12: {
                    if (field.type == TType.BOOL) {
                        includePreferences = in.readBool();
                        includePreferencesIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 13: {
                    if (field.type == TType.BOOL) {
                        includeSharedNotes = in.readBool();
                        includeSharedNotesIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 14: {
                    if (field.type == TType.BOOL) {
                        includeWorkspaces = in.readBool();
                        includeWorkspacesIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 15: {
                    if (field.type == TType.BOOL) {
                        includeWorkspacesContent = in.readBool();
                        includeWorkspacesContentIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 16: {
                    if (field.type == TType.BOOL) {
                        includeVelviTraNotebook = in.readBool();
                        includeVelviTraNotebookIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 17: {
                    if (field.type == TType.SET) {
                        int n0 = in.readSetBegin().size;
                        Set<String> c0 = new HashSet<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            c0.add(in.readString());
                        }
                        notebookGuids = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 18: {
                    if (field.type == TType.SET) {
                        int n0 = in.readSetBegin().size;
                        Set<String> c0 = new HashSet<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            c0.add(in.readString());
                        }
                        workspaceGuids = c0;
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
        if (includeNotesIsSet) {
            out.writeFieldBegin(INCLUDE_NOTES_FIELD);
            out.writeBool(includeNotes);
        }
        if (includeNoteResourcesIsSet) {
            out.writeFieldBegin(INCLUDE_NOTE_RESOURCES_FIELD);
            out.writeBool(includeNoteResources);
        }
        if (includeNoteAttributesIsSet) {
            out.writeFieldBegin(INCLUDE_NOTE_ATTRIBUTES_FIELD);
            out.writeBool(includeNoteAttributes);
        }
        if (includeNoteApplicationDataFullMapIsSet) {
            out.writeFieldBegin(INCLUDE_NOTE_APPLICATION_DATA_FULL_MAP_FIELD);
            out.writeBool(includeNoteApplicationDataFullMap);
        }
        if (includeNoteResourceApplicationDataFullMapIsSet) {
            out.writeFieldBegin(INCLUDE_NOTE_RESOURCE_APPLICATION_DATA_FULL_MAP_FIELD);
            out.writeBool(includeNoteResourceApplicationDataFullMap);
        }
        if (includeNotebooksIsSet) {
            out.writeFieldBegin(INCLUDE_NOTEBOOKS_FIELD);
            out.writeBool(includeNotebooks);
        }
        if (includeTagsIsSet) {
            out.writeFieldBegin(INCLUDE_TAGS_FIELD);
            out.writeBool(includeTags);
        }
        if (includeSearchesIsSet) {
            out.writeFieldBegin(INCLUDE_SEARCHES_FIELD);
            out.writeBool(includeSearches);
        }
        if (includeResourcesIsSet) {
            out.writeFieldBegin(INCLUDE_RESOURCES_FIELD);
            out.writeBool(includeResources);
        }
        if (includeLinkedNotebooksIsSet) {
            out.writeFieldBegin(INCLUDE_LINKED_NOTEBOOKS_FIELD);
            out.writeBool(includeLinkedNotebooks);
        }
        if (includeExpungedIsSet) {
            out.writeFieldBegin(INCLUDE_EXPUNGED_FIELD);
            out.writeBool(includeExpunged);
        }
        if (includePreferencesIsSet) {
            out.writeFieldBegin(INCLUDE_PREFERENCES_FIELD);
            out.writeBool(includePreferences);
        }
        if (includeSharedNotesIsSet) {
            out.writeFieldBegin(INCLUDE_SHARED_NOTES_FIELD);
            out.writeBool(includeSharedNotes);
        }
        if (includeWorkspacesIsSet) {
            out.writeFieldBegin(INCLUDE_WORKSPACES_FIELD);
            out.writeBool(includeWorkspaces);
        }
        if (includeWorkspacesContentIsSet) {
            out.writeFieldBegin(INCLUDE_WORKSPACES_CONTENT_FIELD);
            out.writeBool(includeWorkspacesContent);
        }
        if (includeVelviTraNotebookIsSet) {
            out.writeFieldBegin(INCLUDE_VELVI_TRA_NOTEBOOK_FIELD);
            out.writeBool(includeVelviTraNotebook);
        }
        if (notebookGuids != null) {
            out.writeFieldBegin(NOTEBOOK_GUIDS_FIELD);
            out.writeByte(TType.STRING);
            out.writeI32(notebookGuids.size());
            for (String e0 : notebookGuids) {
                out.writeString(e0);
            }
        }
        if (workspaceGuids != null) {
            out.writeFieldBegin(WORKSPACE_GUIDS_FIELD);
            out.writeByte(TType.STRING);
            out.writeI32(workspaceGuids.size());
            for (String e0 : workspaceGuids) {
                out.writeString(e0);
            }
        }
        out.writeByte(TType.STOP);
    }
}
