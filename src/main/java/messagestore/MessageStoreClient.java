package messagestore;

import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;

/**
 * Thrift client of the message store: each call writes its request (message type 1, the call's name and
 * the next sequence id, then its arguments as a struct), flushes it and reads the reply. A reply of
 * type 3 carries a TApplicationException; a reply to another sequence id fails with code 4, and a value
 * call whose reply holds neither a result nor an error with code 5.
 */
public class MessageStoreClient implements TServiceClient {

    protected final TProtocol inputProtocol;
    protected final TProtocol outputProtocol;
    protected int seqId;

    public MessageStoreClient(TProtocol protocol) {
        this(protocol, protocol);
    }

    public MessageStoreClient(TProtocol inputProtocol, TProtocol outputProtocol) {
        this.inputProtocol = inputProtocol;
        this.outputProtocol = outputProtocol;
    }

    @Override
    public TProtocol getOutputProtocol() {
        return outputProtocol;
    }

    public MessageSyncChunk getMessageSyncChunk(String authenticationToken, MessageSyncRequest request) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getMessageSyncChunk", (byte) 1, ++seqId));
        new GetMessageSyncChunkArgs(authenticationToken, request).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getMessageSyncChunk failed: out of sequence response");
        }
        GetMessageSyncChunkResult result = new GetMessageSyncChunkResult();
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
        throw new TApplicationException(5, "getMessageSyncChunk failed: unknown result");
    }

    public Message2 sendMessage(String authenticationToken, Message2 message) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("sendMessage", (byte) 1, ++seqId));
        new SendMessageArgs(authenticationToken, message).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "sendMessage failed: out of sequence response");
        }
        SendMessageResult result = new SendMessageResult();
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
        throw new TApplicationException(5, "sendMessage failed: unknown result");
    }

    public ThreadCreateResult createMessageThread(String authenticationToken, ThreadCreateRequest request) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("createMessageThread", (byte) 1, ++seqId));
        new CreateMessageThreadArgs(authenticationToken, request).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "createMessageThread failed: out of sequence response");
        }
        CreateMessageThreadResult result = new CreateMessageThreadResult();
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
        throw new TApplicationException(5, "createMessageThread failed: unknown result");
    }

    public void setBlockStatus(String authenticationToken, int userId, boolean blocked) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("setBlockStatus", (byte) 1, ++seqId));
        new SetBlockStatusArgs(authenticationToken, userId, blocked).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "setBlockStatus failed: out of sequence response");
        }
        SetBlockStatusResult result = new SetBlockStatusResult();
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

    public long updateDeletionStatus(String authenticationToken, long threadId, long maxDeletedMessageId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("updateDeletionStatus", (byte) 1, ++seqId));
        new UpdateDeletionStatusArgs(authenticationToken, threadId, maxDeletedMessageId).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "updateDeletionStatus failed: out of sequence response");
        }
        UpdateDeletionStatusResult result = new UpdateDeletionStatusResult();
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
        throw new TApplicationException(5, "updateDeletionStatus failed: unknown result");
    }

    public long updateReadStatus(String authenticationToken, long threadId, long lastReadMessageId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("updateReadStatus", (byte) 1, ++seqId));
        new UpdateReadStatusArgs(authenticationToken, threadId, lastReadMessageId).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "updateReadStatus failed: out of sequence response");
        }
        UpdateReadStatusResult result = new UpdateReadStatusResult();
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
        throw new TApplicationException(5, "updateReadStatus failed: unknown result");
    }

    /** Renames the thread; the server refuses a bad name with BAD_DATA_FORMAT on "threadName". */
    public void renameMessageThread(String authenticationToken, long threadId, String threadName) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("renameMessageThread", (byte) 1, ++seqId));
        new RenameMessageThreadArgs(authenticationToken, threadId, threadName).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "renameMessageThread failed: out of sequence response");
        }
        RenameMessageThreadResult result = new RenameMessageThreadResult();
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

    /**
     * Adds contacts to the thread and removes participants from it; the reply maps the added participants' ids to
     * their contacts. The server refuses contacts it cannot reach with an InvalidContactsException.
     */
    public UpdateParticipantsResult updateParticipants(String authenticationToken, long threadId, java.util.List<app.image.Contact2> participantsToAdd, java.util.List<Long> participantsToRemove) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, edam.InvalidContactsException, TException {
        outputProtocol.writeMessageBegin(new TMessage("updateParticipants", (byte) 1, ++seqId));
        new UpdateParticipantsArgs(authenticationToken, threadId, participantsToAdd, participantsToRemove).write(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "updateParticipants failed: out of sequence response");
        }
        UpdateParticipantsReply result = new UpdateParticipantsReply();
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
        if (result.invalidContactsException != null) {
            throw result.invalidContactsException;
        }
        throw new TApplicationException(5, "updateParticipants failed: unknown result");
    }
}
