package app.model2;

import app.auth.rpc.AuthResult;
import app.image.Contact2;
import app.image.LinkedNotebook;
import app.image.Note;
import app.image.NoteShareResult;
import app.image.Notebook;
import app.image.RecipientSettings;
import app.image.Resource;
import app.image.SharedNotebook;
import app.image.Tag;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import notestore.ContactFilter;
import notestore.NoteCounts;
import notestore.NoteList;
import notestore.NoteVersionId;
import notestore.NoteResultSpec;
import notestore.NotesMetadataSpec;
import notestore.RelatedResult;
import notestore.SearchSuggestionOptions;
import notestore.SearchSuggestionQuery;
import notestore.SearchSuggestions;
import notestore.ShareNoteRequest;
import notestore.SharedNote;
import notestore.SyncExtras;
import notestore.SyncStateOptions;
import sharing.InvitationRestrictionsResult;
import sharing.NotebookShareInfo;
import sharing.NotebookUpdateResult;

import java.util.List;
import java.util.Map;

/**
 * Thrift client of the note store: each call writes its request (message type 1, the call's name and
 * the next sequence id, then its arguments as a struct), flushes it and reads the reply. A reply of
 * type 3 carries a TApplicationException; a reply to another sequence id fails with code 4, and a value
 * call whose reply holds neither a result nor an error with code 5.
 */
public class NoteStoreClient implements TServiceClient {

    protected final TProtocol inputProtocol;
    protected final TProtocol outputProtocol;
    protected int seqId;

    public NoteStoreClient(TProtocol protocol) {
        this(protocol, protocol);
    }

    public NoteStoreClient(TProtocol inputProtocol, TProtocol outputProtocol) {
        this.inputProtocol = inputProtocol;
        this.outputProtocol = outputProtocol;
    }

    @Override
    public TProtocol getOutputProtocol() {
        return outputProtocol;
    }

    public SyncExtras getSyncState(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getSyncState", (byte) 1, ++seqId));
        new GetSyncStateArgs(authenticationToken).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getSyncState failed: out of sequence response");
        }
        GetSyncStateResult result = new GetSyncStateResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        throw new TApplicationException(5, "getSyncState failed: unknown result");
    }

    public SyncExtras getSyncStateWithMetrics(String authenticationToken, SyncStateOptions clientMetrics) throws EDAMUserException, EDAMSystemException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getSyncStateWithMetrics", (byte) 1, ++seqId));
        new GetSyncStateWithMetricsArgs(authenticationToken, clientMetrics).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getSyncStateWithMetrics failed: out of sequence response");
        }
        GetSyncStateWithMetricsResult result = new GetSyncStateWithMetricsResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        throw new TApplicationException(5, "getSyncStateWithMetrics failed: unknown result");
    }

    public SyncChunk getFilteredSyncChunk(String authenticationToken, int afterUSN, int maxEntries, SyncChunkFilter filter) throws EDAMUserException, EDAMSystemException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getFilteredSyncChunk", (byte) 1, ++seqId));
        new GetFilteredSyncChunkArgs(authenticationToken, afterUSN, maxEntries, filter).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getFilteredSyncChunk failed: out of sequence response");
        }
        GetFilteredSyncChunkResult result = new GetFilteredSyncChunkResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        throw new TApplicationException(5, "getFilteredSyncChunk failed: unknown result");
    }

    public SyncChunk getLinkedNotebookSyncChunk(String authenticationToken, LinkedNotebook linkedNotebook, int afterUSN, int maxEntries, boolean fullSyncOnly) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getLinkedNotebookSyncChunk", (byte) 1, ++seqId));
        new GetLinkedNotebookSyncChunkArgs(authenticationToken, linkedNotebook, afterUSN, maxEntries, fullSyncOnly).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getLinkedNotebookSyncChunk failed: out of sequence response");
        }
        GetLinkedNotebookSyncChunkResult result = new GetLinkedNotebookSyncChunkResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "getLinkedNotebookSyncChunk failed: unknown result");
    }

    public List<Notebook> listNotebooks(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
        outputProtocol.writeMessageBegin(new TMessage("listNotebooks", (byte) 1, ++seqId));
        new ListNotebooksArgs(authenticationToken).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "listNotebooks failed: out of sequence response");
        }
        ListNotebooksResult result = new ListNotebooksResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        throw new TApplicationException(5, "listNotebooks failed: unknown result");
    }

    public Notebook getNotebook(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getNotebook", (byte) 1, ++seqId));
        new GetNotebookArgs(authenticationToken, guid).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getNotebook failed: out of sequence response");
        }
        GetNotebookResult result = new GetNotebookResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "getNotebook failed: unknown result");
    }

    public Notebook getDefaultNotebook(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getDefaultNotebook", (byte) 1, ++seqId));
        new GetDefaultNotebookArgs(authenticationToken).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getDefaultNotebook failed: out of sequence response");
        }
        GetDefaultNotebookResult result = new GetDefaultNotebookResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        throw new TApplicationException(5, "getDefaultNotebook failed: unknown result");
    }

    /**
     * The notebook the business keeps for the signed-in user (the business's counterpart of the default
     * notebook); the call's arguments and reply have the shape of getDefaultNotebook's.
     */
    public Notebook getUserNotebook(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getUserNotebook", (byte) 1, ++seqId));
        new GetDefaultNotebookArgs(authenticationToken).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getUserNotebook failed: out of sequence response");
        }
        GetDefaultNotebookResult result = new GetDefaultNotebookResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        throw new TApplicationException(5, "getUserNotebook failed: unknown result");
    }

    public Notebook createNotebook(String authenticationToken, Notebook notebook) throws EDAMUserException, EDAMSystemException, TException {
        outputProtocol.writeMessageBegin(new TMessage("createNotebook", (byte) 1, ++seqId));
        new CreateNotebookArgs(authenticationToken, notebook).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "createNotebook failed: out of sequence response");
        }
        CreateNotebookResult result = new CreateNotebookResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        throw new TApplicationException(5, "createNotebook failed: unknown result");
    }

    public int updateNotebook(String authenticationToken, Notebook notebook) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("updateNotebook", (byte) 1, ++seqId));
        new UpdateNotebookArgs(authenticationToken, notebook).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "updateNotebook failed: out of sequence response");
        }
        UpdateNotebookResult result = new UpdateNotebookResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.isSuccessSet()) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "updateNotebook failed: unknown result");
    }

    /**
     * Changes the user's own settings of a notebook (such as whether it is in the user's list) without
     * touching the notebook itself; answers the notebook as it now stands.
     */
    public Notebook updateNotebook(String authenticationToken, String notebookGuid, app.image.NotebookUpdate update) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("updateNotebookSettings", (byte) 1, ++seqId));
        new UpdateNotebookSettingsArgs(authenticationToken, notebookGuid, update).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "updateNotebookSettings failed: out of sequence response");
        }
        SetNotebookRecipientSettingsResult result = new SetNotebookRecipientSettingsResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "updateNotebookSettings failed: unknown result");
    }

    public Tag getTag(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getTag", (byte) 1, ++seqId));
        new GetTagArgs(authenticationToken, guid).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getTag failed: out of sequence response");
        }
        GetTagResult result = new GetTagResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "getTag failed: unknown result");
    }

    public Tag createTag(String authenticationToken, Tag tag) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("createTag", (byte) 1, ++seqId));
        new CreateTagArgs(authenticationToken, tag).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "createTag failed: out of sequence response");
        }
        CreateTagResult result = new CreateTagResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "createTag failed: unknown result");
    }

    public int updateTag(String authenticationToken, Tag tag) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("updateTag", (byte) 1, ++seqId));
        new UpdateTagArgs(authenticationToken, tag).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "updateTag failed: out of sequence response");
        }
        UpdateTagResult result = new UpdateTagResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.isSuccessSet()) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "updateTag failed: unknown result");
    }

    public int expungeTag(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("expungeTag", (byte) 1, ++seqId));
        new ExpungeTagArgs(authenticationToken, guid).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "expungeTag failed: out of sequence response");
        }
        ExpungeTagResult result = new ExpungeTagResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.isSuccessSet()) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "expungeTag failed: unknown result");
    }

    public NoteCounts findNoteCounts(String authenticationToken, NoteFilter filter, boolean withTrash) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("findNoteCounts", (byte) 1, ++seqId));
        new FindNoteCountsArgs(authenticationToken, filter, withTrash).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "findNoteCounts failed: out of sequence response");
        }
        FindNoteCountsResult result = new FindNoteCountsResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "findNoteCounts failed: unknown result");
    }

    public NoteList findNotes(String authenticationToken, NoteFilter filter, int offset, int maxNotes) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("findNotes", (byte) 1, ++seqId));
        new FindNotesArgs(authenticationToken, filter, offset, maxNotes).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "findNotes failed: out of sequence response");
        }
        FindNotesResult result = new FindNotesResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "findNotes failed: unknown result");
    }

    public SearchResult findNotesMetadataV3(String authenticationToken, NoteFilter filter, int offset, int maxNotes, NotesMetadataSpec resultSpec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("findNotesMetadataV3", (byte) 1, ++seqId));
        new FindNotesMetadataV3Args(authenticationToken, filter, offset, maxNotes, resultSpec).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "findNotesMetadataV3 failed: out of sequence response");
        }
        FindNotesMetadataV3Result result = new FindNotesMetadataV3Result();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "findNotesMetadataV3 failed: unknown result");
    }

    public RelatedResult findRelated(String authenticationToken, NoteSearchRequest query, NoteSearchSpec resultSpec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("findRelated", (byte) 1, ++seqId));
        new FindRelatedArgs(authenticationToken, query, resultSpec).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "findRelated failed: out of sequence response");
        }
        FindRelatedResult result = new FindRelatedResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "findRelated failed: unknown result");
    }

    public SearchSuggestions findSearchSuggestions(String authenticationToken, SearchSuggestionQuery query, SearchSuggestionOptions options) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("findSearchSuggestions", (byte) 1, ++seqId));
        new FindSearchSuggestionsArgs(authenticationToken, query, options).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "findSearchSuggestions failed: out of sequence response");
        }
        FindSearchSuggestionsResult result = new FindSearchSuggestionsResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "findSearchSuggestions failed: unknown result");
    }

    public List<Contact2> findContacts(String authenticationToken, ContactFilter filter) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("findContacts", (byte) 1, ++seqId));
        new FindContactsArgs(authenticationToken, filter).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "findContacts failed: out of sequence response");
        }
        FindContactsResult result = new FindContactsResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "findContacts failed: unknown result");
    }

    public Note getNote(String authenticationToken, String guid, boolean withContent, boolean withResourcesData, boolean withResourcesRecognition, boolean withResourcesAlternateData) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getNote", (byte) 1, ++seqId));
        new GetNoteArgs(authenticationToken, guid, withContent, withResourcesData, withResourcesRecognition, withResourcesAlternateData).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getNote failed: out of sequence response");
        }
        GetNoteResult result = new GetNoteResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "getNote failed: unknown result");
    }

    public Note getNoteWithResultSpec(String authenticationToken, String guid, NoteResultSpec resultSpec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getNoteWithResultSpec", (byte) 1, ++seqId));
        new GetNoteWithResultSpecArgs(authenticationToken, guid, resultSpec).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getNoteWithResultSpec failed: out of sequence response");
        }
        GetNoteWithResultSpecResult result = new GetNoteWithResultSpecResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "getNoteWithResultSpec failed: unknown result");
    }

    public Note getNoteVersion(String authenticationToken, String noteGuid, int updateSequenceNum, boolean withResourcesData, boolean withResourcesRecognition, boolean withResourcesAlternateData) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getNoteVersion", (byte) 1, ++seqId));
        new GetNoteVersionArgs(authenticationToken, noteGuid, updateSequenceNum, withResourcesData, withResourcesRecognition, withResourcesAlternateData).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getNoteVersion failed: out of sequence response");
        }
        GetNoteVersionResult result = new GetNoteVersionResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "getNoteVersion failed: unknown result");
    }

    public Note createNote(String authenticationToken, Note note) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("createNote", (byte) 1, ++seqId));
        new CreateNoteArgs(authenticationToken, note).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "createNote failed: out of sequence response");
        }
        CreateNoteResult result = new CreateNoteResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "createNote failed: unknown result");
    }

    public Note createNoteForCOS(String authenticationToken, Note note) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("createNoteForCOS", (byte) 1, ++seqId));
        new CreateNoteForCOSArgs(authenticationToken, note).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "createNoteForCOS failed: out of sequence response");
        }
        CreateNoteForCOSResult result = new CreateNoteForCOSResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "createNoteForCOS failed: unknown result");
    }

    public Note updateNote(String authenticationToken, Note note) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("updateNote", (byte) 1, ++seqId));
        new UpdateNoteArgs(authenticationToken, note).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "updateNote failed: out of sequence response");
        }
        UpdateNoteResult result = new UpdateNoteResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "updateNote failed: unknown result");
    }

    public NoteUpdateResult updateNoteIfUsnMatches(String authenticationToken, Note note) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("updateNoteIfUsnMatches", (byte) 1, ++seqId));
        new UpdateNoteIfUsnMatchesArgs(authenticationToken, note).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "updateNoteIfUsnMatches failed: out of sequence response");
        }
        UpdateNoteIfUsnMatchesResult result = new UpdateNoteIfUsnMatchesResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "updateNoteIfUsnMatches failed: unknown result");
    }

    public Note copyNote(String authenticationToken, String noteGuid, String toNotebookGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("copyNote", (byte) 1, ++seqId));
        new CopyNoteArgs(authenticationToken, noteGuid, toNotebookGuid).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "copyNote failed: out of sequence response");
        }
        CopyNoteResult result = new CopyNoteResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "copyNote failed: unknown result");
    }

    public int expungeNote(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("expungeNote", (byte) 1, ++seqId));
        new ExpungeNoteArgs(authenticationToken, guid).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "expungeNote failed: out of sequence response");
        }
        ExpungeNoteResult result = new ExpungeNoteResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.isSuccessSet()) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "expungeNote failed: unknown result");
    }

    public int expungeNotes(String authenticationToken, List<String> noteGuids) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("expungeNotes", (byte) 1, ++seqId));
        new ExpungeNotesArgs(authenticationToken, noteGuids).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "expungeNotes failed: out of sequence response");
        }
        ExpungeNotesResult result = new ExpungeNotesResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.isSuccessSet()) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "expungeNotes failed: unknown result");
    }

    public int expungeInactiveNotes(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
        outputProtocol.writeMessageBegin(new TMessage("expungeInactiveNotes", (byte) 1, ++seqId));
        new ExpungeInactiveNotesArgs(authenticationToken).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "expungeInactiveNotes failed: out of sequence response");
        }
        ExpungeInactiveNotesResult result = new ExpungeInactiveNotesResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.isSuccessSet()) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        throw new TApplicationException(5, "expungeInactiveNotes failed: unknown result");
    }

    public Resource getResourceByHash(String authenticationToken, String noteGuid, byte[] contentHash, boolean withData, boolean withRecognition, boolean withAlternateData) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getResourceByHash", (byte) 1, ++seqId));
        new GetResourceByHashArgs(authenticationToken, noteGuid, contentHash, withData, withRecognition, withAlternateData).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getResourceByHash failed: out of sequence response");
        }
        GetResourceByHashResult result = new GetResourceByHashResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "getResourceByHash failed: unknown result");
    }

    public byte[] getResourceRecognition(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getResourceRecognition", (byte) 1, ++seqId));
        new GetResourceRecognitionArgs(authenticationToken, guid).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getResourceRecognition failed: out of sequence response");
        }
        GetResourceRecognitionResult result = new GetResourceRecognitionResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "getResourceRecognition failed: unknown result");
    }

    public String getResourceSearchText(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getResourceSearchText", (byte) 1, ++seqId));
        new GetResourceSearchTextArgs(authenticationToken, guid).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getResourceSearchText failed: out of sequence response");
        }
        GetResourceSearchTextResult result = new GetResourceSearchTextResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "getResourceSearchText failed: unknown result");
    }

    public String shareNote(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("shareNote", (byte) 1, ++seqId));
        new ShareNoteArgs(authenticationToken, guid).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "shareNote failed: out of sequence response");
        }
        ShareNoteResult result = new ShareNoteResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "shareNote failed: unknown result");
    }

    public void stopSharingNote(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("stopSharingNote", (byte) 1, ++seqId));
        new StopSharingNoteArgs(authenticationToken, guid).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "stopSharingNote failed: out of sequence response");
        }
        StopSharingNoteResult result = new StopSharingNoteResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
    }

    public void emailNote(String authenticationToken, NoteEmailParameters parameters) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("emailNote", (byte) 1, ++seqId));
        new EmailNoteArgs(authenticationToken, parameters).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "emailNote failed: out of sequence response");
        }
        EmailNoteResult result = new EmailNoteResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
    }

    public AuthResult authenticateToSharedNotebook(String shareKeyOrGlobalId, String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("authenticateToSharedNotebook", (byte) 1, ++seqId));
        new AuthenticateToSharedNotebookArgs(shareKeyOrGlobalId, authenticationToken).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "authenticateToSharedNotebook failed: out of sequence response");
        }
        AuthenticateToSharedNotebookResult result = new AuthenticateToSharedNotebookResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "authenticateToSharedNotebook failed: unknown result");
    }

    public AuthResult authenticateToSharedNote(String guid, String noteKey, String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("authenticateToSharedNote", (byte) 1, ++seqId));
        new AuthenticateToSharedNoteArgs(guid, noteKey, authenticationToken).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "authenticateToSharedNote failed: out of sequence response");
        }
        AuthenticateToSharedNoteResult result = new AuthenticateToSharedNoteResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "authenticateToSharedNote failed: unknown result");
    }

    public SharedNotebook getSharedNotebookByAuth(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getSharedNotebookByAuth", (byte) 1, ++seqId));
        new GetSharedNotebookByAuthArgs(authenticationToken).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getSharedNotebookByAuth failed: out of sequence response");
        }
        GetSharedNotebookByAuthResult result = new GetSharedNotebookByAuthResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "getSharedNotebookByAuth failed: unknown result");
    }

    public List<LinkedNotebook> listLinkedNotebooks(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("listLinkedNotebooks", (byte) 1, ++seqId));
        new ListLinkedNotebooksArgs(authenticationToken).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "listLinkedNotebooks failed: out of sequence response");
        }
        ListLinkedNotebooksResult result = new ListLinkedNotebooksResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "listLinkedNotebooks failed: unknown result");
    }

    public LinkedNotebook createLinkedNotebook(String authenticationToken, LinkedNotebook linkedNotebook) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("createLinkedNotebook", (byte) 1, ++seqId));
        new CreateLinkedNotebookArgs(authenticationToken, linkedNotebook).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "createLinkedNotebook failed: out of sequence response");
        }
        CreateLinkedNotebookResult result = new CreateLinkedNotebookResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "createLinkedNotebook failed: unknown result");
    }

    public int expungeLinkedNotebook(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("expungeLinkedNotebook", (byte) 1, ++seqId));
        new ExpungeLinkedNotebookArgs(authenticationToken, guid).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "expungeLinkedNotebook failed: out of sequence response");
        }
        ExpungeLinkedNotebookResult result = new ExpungeLinkedNotebookResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.isSuccessSet()) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "expungeLinkedNotebook failed: unknown result");
    }

    public Notebook getPublicNotebook(int userId, String publicUri) throws EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getPublicNotebook", (byte) 1, ++seqId));
        new GetPublicNotebookArgs(userId, publicUri).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getPublicNotebook failed: out of sequence response");
        }
        GetPublicNotebookResult result = new GetPublicNotebookResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "getPublicNotebook failed: unknown result");
    }

    public NoteLockStatus acquireNoteLock(String authenticationToken, String noteGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("acquireNoteLock", (byte) 1, ++seqId));
        new AcquireNoteLockArgs(authenticationToken, noteGuid).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "acquireNoteLock failed: out of sequence response");
        }
        AcquireNoteLockResult result = new AcquireNoteLockResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "acquireNoteLock failed: unknown result");
    }

    public NoteLockStatus releaseNoteLock(String authenticationToken, String noteGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("releaseNoteLock", (byte) 1, ++seqId));
        new ReleaseNoteLockArgs(authenticationToken, noteGuid).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "releaseNoteLock failed: out of sequence response");
        }
        ReleaseNoteLockResult result = new ReleaseNoteLockResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "releaseNoteLock failed: unknown result");
    }

    public NoteLockStatus getNoteLockStatus(String authenticationToken, String noteGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getNoteLockStatus", (byte) 1, ++seqId));
        new GetNoteLockStatusArgs(authenticationToken, noteGuid).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getNoteLockStatus failed: out of sequence response");
        }
        GetNoteLockStatusResult result = new GetNoteLockStatusResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "getNoteLockStatus failed: unknown result");
    }

    public SharedNote getNoteShares(String authenticationToken, String noteGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getNoteShares", (byte) 1, ++seqId));
        new GetNoteSharesArgs(authenticationToken, noteGuid).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getNoteShares failed: out of sequence response");
        }
        GetNoteSharesResult result = new GetNoteSharesResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "getNoteShares failed: unknown result");
    }

    public List<NoteShareResult> createOrUpdateSharedNotes(String authenticationToken, ShareNoteRequest shareNoteRequest) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("createOrUpdateSharedNotes", (byte) 1, ++seqId));
        new CreateOrUpdateSharedNotesArgs(authenticationToken, shareNoteRequest).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "createOrUpdateSharedNotes failed: out of sequence response");
        }
        CreateOrUpdateSharedNotesResult result = new CreateOrUpdateSharedNotesResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "createOrUpdateSharedNotes failed: unknown result");
    }

    public ShareUpdateResult manageNoteShares(String authenticationToken, ShareUpdateRequest parameters) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("manageNoteShares", (byte) 1, ++seqId));
        new ManageNoteSharesArgs(authenticationToken, parameters).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "manageNoteShares failed: out of sequence response");
        }
        ManageNoteSharesResult result = new ManageNoteSharesResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "manageNoteShares failed: unknown result");
    }

    public void stopSharingNoteWithRecipients(String authenticationToken, String noteGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("stopSharingNoteWithRecipients", (byte) 1, ++seqId));
        new StopSharingNoteWithRecipientsArgs(authenticationToken, noteGuid).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "stopSharingNoteWithRecipients failed: out of sequence response");
        }
        StopSharingNoteWithRecipientsResult result = new StopSharingNoteWithRecipientsResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
    }

    public NotebookUpdateResult shareNotebook(String authenticationToken, NotebookShare notebookShare) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("shareNotebook", (byte) 1, ++seqId));
        new ShareNotebookArgs(authenticationToken, notebookShare).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "shareNotebook failed: out of sequence response");
        }
        ShareNotebookResult result = new ShareNotebookResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "shareNotebook failed: unknown result");
    }

    public ShareResult manageNotebookShares(String authenticationToken, NotebookKey parameters) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("manageNotebookShares", (byte) 1, ++seqId));
        new ManageNotebookSharesArgs(authenticationToken, parameters).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "manageNotebookShares failed: out of sequence response");
        }
        ManageNotebookSharesResult result = new ManageNotebookSharesResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "manageNotebookShares failed: unknown result");
    }

    public InvitationRestrictionsResult getNotebookInvitationRestrictions(String authenticationToken, String notebookGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getNotebookInvitationRestrictions", (byte) 1, ++seqId));
        new GetNotebookInvitationRestrictionsArgs(authenticationToken, notebookGuid).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getNotebookInvitationRestrictions failed: out of sequence response");
        }
        GetNotebookInvitationRestrictionsResult result = new GetNotebookInvitationRestrictionsResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "getNotebookInvitationRestrictions failed: unknown result");
    }

    public void setNotebookPublished(String authenticationToken, String notebookGuid, boolean published) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("setNotebookPublished", (byte) 1, ++seqId));
        new SetNotebookPublishedArgs(authenticationToken, notebookGuid, published).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "setNotebookPublished failed: out of sequence response");
        }
        SetNotebookPublishedResult result = new SetNotebookPublishedResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
    }

    public void updateUserSetting(String authenticationToken, model2.UserSetting setting, String value) throws EDAMUserException, EDAMSystemException, TException {
        outputProtocol.writeMessageBegin(new TMessage("updateUserSetting", (byte) 1, ++seqId));
        new UpdateUserSettingArgs(authenticationToken, setting, value).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "updateUserSetting failed: out of sequence response");
        }
        UpdateUserSettingResult result = new UpdateUserSettingResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
    }

    public Notebook setNotebookRecipientSettings(String authenticationToken, String notebookGuid, RecipientSettings recipientSettings) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("setNotebookRecipientSettings", (byte) 1, ++seqId));
        new SetNotebookRecipientSettingsArgs(authenticationToken, notebookGuid, recipientSettings).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "setNotebookRecipientSettings failed: out of sequence response");
        }
        SetNotebookRecipientSettingsResult result = new SetNotebookRecipientSettingsResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "setNotebookRecipientSettings failed: unknown result");
    }

    public NotebookShareInfo getNotebookShares(String authenticationToken, String notebookGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getNotebookShares", (byte) 1, ++seqId));
        new GetNotebookSharesArgs(authenticationToken, notebookGuid).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getNotebookShares failed: out of sequence response");
        }
        GetNotebookSharesResult result = new GetNotebookSharesResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "getNotebookShares failed: unknown result");
    }

    public Map<String, NoteLockStatus> getNoteLockStatuses(String authenticationToken, List<String> noteGuids) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getNoteLockStatuses", (byte) 1, ++seqId));
        new GetNoteLockStatusesArgs(authenticationToken, noteGuids).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getNoteLockStatuses failed: out of sequence response");
        }
        GetNoteLockStatusesResult result = new GetNoteLockStatusesResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "getNoteLockStatuses failed: unknown result");
    }

    public List<NoteVersionId> listNoteVersions(String authenticationToken, String noteGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("listNoteVersions", (byte) 1, ++seqId));
        new ListNoteVersionsArgs(authenticationToken, noteGuid).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "listNoteVersions failed: out of sequence response");
        }
        ListNoteVersionsResult result = new ListNoteVersionsResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "listNoteVersions failed: unknown result");
    }

    public String getNoteApplicationDataEntry(String authenticationToken, String guid, String key) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getNoteApplicationDataEntry", (byte) 1, ++seqId));
        new GetNoteApplicationDataEntryArgs(authenticationToken, guid, key).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getNoteApplicationDataEntry failed: out of sequence response");
        }
        GetNoteApplicationDataEntryResult result = new GetNoteApplicationDataEntryResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, "getNoteApplicationDataEntry failed: unknown result");
    }
}
