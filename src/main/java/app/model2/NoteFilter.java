package app.model2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Which notes a search of the note store asks for: the search words, the notebook, the sort order and
 * direction, the time zone the words' dates are read in, and whether deleted notes, all readable
 * spaces and space notes count.
 */
public class NoteFilter implements TBase<NoteFilter> {

    private static final TField ORDER_FIELD = new TField("order", TType.I32, (short) 1);
    private static final TField ASCENDING_FIELD = new TField("ascending", TType.BOOL, (short) 2);
    private static final TField WORDS_FIELD = new TField("words", TType.STRING, (short) 3);
    private static final TField NOTEBOOK_GUID_FIELD = new TField("notebookGuid", TType.STRING, (short) 4);
    private static final TField TIME_ZONE_FIELD = new TField("timeZone", TType.STRING, (short) 5);
    private static final TField INACTIVE_FIELD = new TField("inactive", TType.BOOL, (short) 6);
    private static final TField EMPHASIZED_FIELD = new TField("emphasized", TType.STRING, (short) 7);
    private static final TField INCLUDE_ALL_READABLE_WORKSPACES_FIELD = new TField("includeAllReadableWorkspaces", TType.BOOL, (short) 8);
    private static final TField SHOW_NOTES_IN_VELVI_TRA_FIELD = new TField("showNotesInVelviTra", TType.BOOL, (short) 9);

    private int order;
    private boolean orderIsSet;
    private boolean ascending;
    private boolean ascendingIsSet;
    private String words;
    private String notebookGuid;
    private String timeZone;
    private boolean inactive;
    private boolean inactiveIsSet;
    private String emphasized;
    private boolean includeAllReadableWorkspaces;
    private boolean includeAllReadableWorkspacesIsSet;
    private boolean showNotesInVelviTra;
    private boolean showNotesInVelviTraIsSet;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
        orderIsSet = true;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
        ascendingIsSet = true;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getNotebookGuid() {
        return notebookGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isInactive() {
        return inactive;
    }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
        inactiveIsSet = true;
    }

    public String getEmphasized() {
        return emphasized;
    }

    public void setEmphasized(String emphasized) {
        this.emphasized = emphasized;
    }

    public boolean isIncludeAllReadableWorkspaces() {
        return includeAllReadableWorkspaces;
    }

    public void setIncludeAllReadableWorkspaces(boolean includeAllReadableWorkspaces) {
        this.includeAllReadableWorkspaces = includeAllReadableWorkspaces;
        includeAllReadableWorkspacesIsSet = true;
    }

    public boolean isShowNotesInVelviTra() {
        return showNotesInVelviTra;
    }

    public void setShowNotesInVelviTra(boolean showNotesInVelviTra) {
        this.showNotesInVelviTra = showNotesInVelviTra;
        showNotesInVelviTraIsSet = true;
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
                        order = in.readI32();
                        orderIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.BOOL) {
                        ascending = in.readBool();
                        ascendingIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRING) {
                        words = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        notebookGuid = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.STRING) {
                        timeZone = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.BOOL) {
                        inactive = in.readBool();
                        inactiveIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.STRING) {
                        emphasized = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.BOOL) {
                        includeAllReadableWorkspaces = in.readBool();
                        includeAllReadableWorkspacesIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 9: {
                    if (field.type == TType.BOOL) {
                        showNotesInVelviTra = in.readBool();
                        showNotesInVelviTraIsSet = true;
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
        if (orderIsSet) {
            out.writeFieldBegin(ORDER_FIELD);
            out.writeI32(order);
        }
        if (ascendingIsSet) {
            out.writeFieldBegin(ASCENDING_FIELD);
            out.writeBool(ascending);
        }
        if (words != null) {
            out.writeFieldBegin(WORDS_FIELD);
            out.writeString(words);
        }
        if (notebookGuid != null) {
            out.writeFieldBegin(NOTEBOOK_GUID_FIELD);
            out.writeString(notebookGuid);
        }
        if (timeZone != null) {
            out.writeFieldBegin(TIME_ZONE_FIELD);
            out.writeString(timeZone);
        }
        if (inactiveIsSet) {
            out.writeFieldBegin(INACTIVE_FIELD);
            out.writeBool(inactive);
        }
        if (emphasized != null) {
            out.writeFieldBegin(EMPHASIZED_FIELD);
            out.writeString(emphasized);
        }
        if (includeAllReadableWorkspacesIsSet) {
            out.writeFieldBegin(INCLUDE_ALL_READABLE_WORKSPACES_FIELD);
            out.writeBool(includeAllReadableWorkspaces);
        }
        if (showNotesInVelviTraIsSet) {
            out.writeFieldBegin(SHOW_NOTES_IN_VELVI_TRA_FIELD);
            out.writeBool(showNotesInVelviTra);
        }
        out.writeByte(TType.STOP);
    }
}
