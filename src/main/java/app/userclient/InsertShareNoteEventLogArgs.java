package app.userclient;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call insertShareNoteEventLog sends. */
class InsertShareNoteEventLogArgs {
    private static final TField SHARENOTEEVENT_FIELD = new TField("shareNoteEvent", TType.STRUCT, (short) 1);

    private final ShareNoteEvent shareNoteEvent;

    InsertShareNoteEventLogArgs(ShareNoteEvent shareNoteEvent) {
        this.shareNoteEvent = shareNoteEvent;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (shareNoteEvent != null) {
            out.writeFieldBegin(SHARENOTEEVENT_FIELD);
            shareNoteEvent.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
