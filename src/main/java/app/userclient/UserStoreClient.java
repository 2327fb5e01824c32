/*
 * Sends remote calls to a user store service over a pair of Thrift protocols and turns each reply
 * into either a return value or a thrown exception. Every remote call follows the same path. It
 * bumps the shared sequence counter, writes a call message that names the method, writes an args
 * struct and flushes the output transport. It then reads one reply from the input protocol, checks
 * the reply's type and sequence number, reads a result struct and acts on the first field that is
 * set. The two protocols and the counter are shared by every call, so each call must read its own
 * reply before another call writes; otherwise replies are matched to the wrong request.
 */
package app.userclient;

import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import app.image.Note;
import app.image.OpenIdCredential;
import app.image.Resource;
import app.model2.NoteUpdateResult;
import utility.FeatureFlag;
import utility.FeatureStatus;
import workspace.NotebookRecord;

import java.util.List;
import java.util.Objects;

/**
 * Thrift client for the user store service. Each call writes a request, then reads the reply:
 * a reply of message type 3 carries a TApplicationException, and codes 4 and 5 signal an
 * out-of-sequence reply and a missing result.
 */
public class UserStoreClient
        implements TServiceClient {
    /**
     * Sequence number of the latest request. It starts at 0 as an int field default, so the first
     * call sends 1 and the sixth sends 6. Each call pre-increments it exactly once and compares
     * the reply's seqid against the new value. After Integer.MAX_VALUE it wraps to
     * Integer.MIN_VALUE, and the comparison uses that wrapped value exactly as it was sent.
     */
    protected int seqId;
    /**
     * Protocol that replies are read from. Each call uses it only after its request has been
     * flushed, and reads exactly one reply message per call.
     */
    protected TProtocol inputProtocol;
    /**
     * Protocol that requests are written to. Its transport is flushed once per call, so the whole
     * request leaves before the call blocks waiting for the reply.
     */
    protected TProtocol outputProtocol;

    /**
     * Stores both protocols as given, and the two may be the same object. Nothing is checked here,
     * so a null protocol first shows up as a NullPointerException in the first call that uses it.
     */
    public UserStoreClient(TProtocol iprot, TProtocol oprot) {
        inputProtocol = iprot;
        outputProtocol = oprot;
    }

    /**
     * Sends a marketing email request built from the token and the MarketingEmail struct. The
     * reply has no success value, so a reply whose user and system exception fields are both null
     * means the call succeeded.
     */
    public void sendMarketingEmail(String authenticationToken, MarketingEmail marketingEmail)
            throws EDAMUserException, EDAMSystemException, TException {
        // Message type 1 marks a Thrift call. The name string is what the server dispatches on, so
        // it must stay identical to the server's method name. The ++seqId gives this request a
        // fresh number: after six earlier calls on this client it is 7.
        outputProtocol.writeMessageBegin(new TMessage("sendMarketingEmail", (byte) 1, ++seqId));

        SendMarketingEmailArgs args = new SendMarketingEmailArgs(authenticationToken, marketingEmail);
        // The args struct is written directly after the message header. Header, struct, then flush
        // is the order every call in this class keeps.
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        // Flushing pushes any buffered request bytes onto the wire before the blocking read below.
        // Without it, a buffered transport could wait for a reply to a request it never sent.
        outputProtocol.getTransport().flush();

        // Blocks until the reply header arrives. Its type and seqid decide which of three paths
        // follows: rethrow a server-side application error, reject a mismatched reply, or read the
        // result struct.
        TMessage msg = inputProtocol.readMessageBegin();
        // An exception reply is read in full and its message is closed before the throw, which
        // leaves the input at the next message boundary. This test runs before the sequence test,
        // so an exception reply is raised even when its seqid differs from the one sent.
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        // Suppose seqId 7 was sent and the reply carries 6. The call throws here, and the body of
        // that reply is left unread on the input protocol.
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "sendMarketingEmail failed: out of sequence response");
        }

        // The null checks below treat a null field as one the reply did not carry. The struct's
        // read fills in whatever the server sent for this call.
        SendMarketingEmailResult result = new SendMarketingEmailResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        // The user exception is tested before the system exception, so it wins if a reply carried
        // both. With neither set, the method simply returns.
        if (result.userException != null)
            throw result.userException;
        if (result.systemException != null)
            throw result.systemException;
    }

    /**
     * Asks for a verification email using only the token. The reply may carry three exception
     * fields, tested in the order user, system, not found, and the first non-null one is thrown.
     * If all three are null, the call returns normally.
     */
    public void sendVerificationEmail(String authenticationToken)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("sendVerificationEmail", (byte) 1, ++seqId));

        SendVerificationEmailArgs args = new SendVerificationEmailArgs(authenticationToken);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "sendVerificationEmail failed: out of sequence response");
        }

        SendVerificationEmailResult result = new SendVerificationEmailResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.userException != null)
            throw result.userException;
        if (result.systemException != null)
            throw result.systemException;
        if (result.notFoundException != null)
            throw result.notFoundException;
    }

    /**
     * Sends an OAuthCredential and returns the credential read from the reply's success field.
     * Unlike the void calls, a reply with nothing set counts as an error here, not as success.
     */
    public OAuthCredential setOAuthCredential(String authenticationToken, OAuthCredential oauthCredential)
            throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("setOAuthCredential", (byte) 1, ++seqId));

        SetOAuthCredentialArgs args = new SetOAuthCredentialArgs(authenticationToken, oauthCredential);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "setOAuthCredential failed: out of sequence response");
        }

        SetOAuthCredentialResult result = new SetOAuthCredentialResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        // Success is tested first, so a value comes back even if an exception field were also
        // filled. Example: with success null and systemException set, the system exception is
        // thrown. With all four fields null, control falls through to the code-5 error.
        if (result.success != null) {
            return result.success;
        }
        if (result.systemException != null)
            throw result.systemException;
        if (result.userException != null)
            throw result.userException;
        if (result.notFoundException != null)
            throw result.notFoundException;
        // Reached only when success and all three exception fields are null.
        throw new TApplicationException(5, "setOAuthCredential failed: unknown result");
    }

    /**
     * Sends a source name and an on/off flag for the token's user; the boolean goes into the args
     * struct as given. Exceptions are tested system, not found, then user. That differs from
     * setUserFullName's order, which matters only if a reply carried more than one.
     */
    public void setRelatedContentSourceActivated(String authenticationToken, String sourceName, boolean activated)
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("setRelatedContentSourceActivated", (byte) 1, ++seqId));

        SetRelatedContentSourceActivatedArgs args = new SetRelatedContentSourceActivatedArgs(authenticationToken, sourceName, activated);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "setRelatedContentSourceActivated failed: out of sequence response");
        }

        SetRelatedContentSourceActivatedResult result = new SetRelatedContentSourceActivatedResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.systemException != null)
            throw result.systemException;
        if (result.notFoundException != null)
            throw result.notFoundException;
        if (result.userException != null)
            throw result.userException;
    }

    /**
     * Sends a new full name with the token. Exceptions are tested user, system, not found, and a
     * result with none of them set means the call succeeded.
     */
    public void setUserFullName(String authenticationToken, String fullName)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("setUserFullName", (byte) 1, ++seqId));

        SetUserFullNameArgs args = new SetUserFullNameArgs(authenticationToken, fullName);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "setUserFullName failed: out of sequence response");
        }

        SetUserFullNameResult result = new SetUserFullNameResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.userException != null)
            throw result.userException;
        if (result.systemException != null)
            throw result.systemException;
        if (result.notFoundException != null)
            throw result.notFoundException;
    }

    /**
     * Sends the photo bytes together with the token. The outcome handling is the same as in
     * setUserFullName: user, system, not found, otherwise a normal return.
     */
    public void setUserProfilePhoto(String authenticationToken, byte[] photoData)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("setUserProfilePhoto", (byte) 1, ++seqId));

        SetUserProfilePhotoArgs args = new SetUserProfilePhotoArgs(authenticationToken, photoData);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "setUserProfilePhoto failed: out of sequence response");
        }

        SetUserProfilePhotoResult result = new SetUserProfilePhotoResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.userException != null)
            throw result.userException;
        if (result.systemException != null)
            throw result.systemException;
        if (result.notFoundException != null)
            throw result.notFoundException;
    }

    /**
     * Sends a Note plus UsnMatchOptions and returns the NoteUpdateResult carried in the reply's
     * success field. Failures are tested system, user, not found, and a reply with nothing set
     * ends in the code-5 error rather than a null return.
     */
    public NoteUpdateResult updateNoteIfUsnMatches(String authenticationToken, Note note, UsnMatchOptions updateOptions)
            throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("updateNoteIfUsnMatches", (byte) 1, ++seqId));

        UpdateNoteIfUsnMatchesArgs args = new UpdateNoteIfUsnMatchesArgs(authenticationToken, note, updateOptions);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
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
        if (result.systemException != null)
            throw result.systemException;
        if (result.userException != null)
            throw result.userException;
        if (result.notFoundException != null)
            throw result.notFoundException;
        throw new TApplicationException(5, "updateNoteIfUsnMatches failed: unknown result");
    }

    /**
     * Sends a NotebookRecord and returns the NotebookRecord read from the reply. Callers that keep
     * the record should use the returned object, since it is what the server replied with.
     * Exception precedence is system, user, not found.
     */
    public NotebookRecord updateWorkspace(String authenticationToken, NotebookRecord workspace)
            throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("updateWorkspace", (byte) 1, ++seqId));

        UpdateWorkspaceArgs args = new UpdateWorkspaceArgs(authenticationToken, workspace);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "updateWorkspace failed: out of sequence response");
        }

        UpdateWorkspaceResult result = new UpdateWorkspaceResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.systemException != null)
            throw result.systemException;
        if (result.userException != null)
            throw result.userException;
        if (result.notFoundException != null)
            throw result.notFoundException;
        throw new TApplicationException(5, "updateWorkspace failed: unknown result");
    }

    /**
     * Sends a single Resource and gets back a Note, not the Resource. A null success with no
     * exception set raises the code-5 error. The failure order is system, user, not found.
     */
    public Note addResourceToNote(String authenticationToken, Resource resource2)
            throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("addResourceToNote", (byte) 1, ++seqId));

        AddResourceToNoteArgs args = new AddResourceToNoteArgs(authenticationToken, resource2);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "addResourceToNote failed: out of sequence response");
        }

        AddResourceToNoteResult result = new AddResourceToNoteResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.systemException != null)
            throw result.systemException;
        if (result.userException != null)
            throw result.userException;
        if (result.notFoundException != null)
            throw result.notFoundException;
        throw new TApplicationException(5, "addResourceToNote failed: unknown result");
    }

    /**
     * Returns the same protocol object that every call writes to, as TServiceClient requires.
     * Anything written to it outside a call lands on the stream that the next request uses.
     */
    @Override
    public TProtocol getOutputProtocol() {
        return outputProtocol;
    }

    /**
     * Links an OpenIdCredential to the token's user. The call is void, so success means all three
     * exception fields came back null. Precedence is system, user, not found.
     */
    public void associateOpenIDWithUser(String authenticationToken, OpenIdCredential openIDCredential)
            throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("associateOpenIDWithUser", (byte) 1, ++seqId));

        AssociateOpenIDWithUserArgs args = new AssociateOpenIDWithUserArgs(authenticationToken, openIDCredential);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "associateOpenIDWithUser failed: out of sequence response");
        }

        AssociateOpenIDWithUserResult result = new AssociateOpenIDWithUserResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.systemException != null)
            throw result.systemException;
        if (result.userException != null)
            throw result.userException;
        if (result.notFoundException != null)
            throw result.notFoundException;
    }

    /**
     * Sends a list of FeatureFlag keys and returns the List<FeatureStatus> from the reply. Only a
     * null list counts as a missing result, so an empty list in success is returned as is.
     * Failures are tested user, not found, then system, an order unlike most value-returning calls
     * here.
     */
    public List<FeatureStatus> checkEnabledFeatures(String authenticationToken, List<FeatureFlag> featureKeys)
            throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException {
        outputProtocol.writeMessageBegin(new TMessage("checkEnabledFeatures", (byte) 1, ++seqId));

        CheckEnabledFeaturesArgs args = new CheckEnabledFeaturesArgs(authenticationToken, featureKeys);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "checkEnabledFeatures failed: out of sequence response");
        }

        CheckEnabledFeaturesResult result = new CheckEnabledFeaturesResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null)
            throw result.userException;
        if (result.notFoundException != null)
            throw result.notFoundException;
        if (result.systemException != null)
            throw result.systemException;
        throw new TApplicationException(5, "checkEnabledFeatures failed: unknown result");
    }

    /**
     * Claims an invitation identified by a code string. The call is void, and its exception order
     * is system, not found, user.
     */
    public void claimMessageInvitation(String authenticationToken, String invitationCode)
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("claimMessageInvitation", (byte) 1, ++seqId));

        ClaimMessageInvitationArgs args = new ClaimMessageInvitationArgs(authenticationToken, invitationCode);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "claimMessageInvitation failed: out of sequence response");
        }

        ClaimMessageInvitationResult result = new ClaimMessageInvitationResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.systemException != null)
            throw result.systemException;
        if (result.notFoundException != null)
            throw result.notFoundException;
        if (result.userException != null)
            throw result.userException;
    }

    /**
     * Takes only the token. The order is user, system, not found, and with all three exception
     * fields null the method returns normally.
     */
    public void confirmEmailAddress(String authenticationToken)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("confirmEmailAddress", (byte) 1, ++seqId));

        ConfirmEmailAddressArgs args = new ConfirmEmailAddressArgs(authenticationToken);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "confirmEmailAddress failed: out of sequence response");
        }

        ConfirmEmailAddressResult result = new ConfirmEmailAddressResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.userException != null)
            throw result.userException;
        if (result.systemException != null)
            throw result.systemException;
        if (result.notFoundException != null)
            throw result.notFoundException;
    }

    /**
     * Sends a Note with NoteCreateOptions and returns the Note read from the reply's success
     * field. Failure precedence is system, user, not found. With nothing set, the call ends in the
     * code-5 error.
     */
    public Note createNote(String authenticationToken, Note note, NoteCreateOptions noteCreateOptions)
            throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("createNote", (byte) 1, ++seqId));

        CreateNoteArgs args = new CreateNoteArgs(authenticationToken, note, noteCreateOptions);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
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
        if (result.systemException != null)
            throw result.systemException;
        if (result.userException != null)
            throw result.userException;
        if (result.notFoundException != null)
            throw result.notFoundException;
        throw new TApplicationException(5, "createNote failed: unknown result");
    }

    /**
     * This reply is checked for only system and user exceptions, so this method throws no
     * EDAMNotFoundException. With success, system and user all null, the code-5 error follows
     * directly.
     */
    public NotebookRecord createWorkspace(String authenticationToken, NotebookRecord workspace)
            throws EDAMSystemException, EDAMUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("createWorkspace", (byte) 1, ++seqId));

        CreateWorkspaceArgs args = new CreateWorkspaceArgs(authenticationToken, workspace);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "createWorkspace failed: out of sequence response");
        }

        CreateWorkspaceResult result = new CreateWorkspaceResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.systemException != null)
            throw result.systemException;
        if (result.userException != null)
            throw result.userException;
        throw new TApplicationException(5, "createWorkspace failed: unknown result");
    }

    /**
     * Names the credential by a short id, so only values from -32768 to 32767 can be sent. Unlike
     * the other void calls, the not-found exception is tested first, then system, then user.
     */
    public void deleteOAuthCredential(String authenticationToken, short credentialId)
            throws EDAMNotFoundException, EDAMSystemException, EDAMUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("deleteOAuthCredential", (byte) 1, ++seqId));

        DeleteOAuthCredentialArgs args = new DeleteOAuthCredentialArgs(authenticationToken, credentialId);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "deleteOAuthCredential failed: out of sequence response");
        }

        DeleteOAuthCredentialResult result = new DeleteOAuthCredentialResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.notFoundException != null)
            throw result.notFoundException;
        if (result.systemException != null)
            throw result.systemException;
        if (result.userException != null)
            throw result.userException;
    }

    /**
     * Counterpart of associateOpenIDWithUser, taking the same argument types and using the same
     * precedence: system, user, not found. A reply with all three null is success.
     */
    public void dissociateOpenIDFromUser(String authenticationToken, OpenIdCredential openIDCredential)
            throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("dissociateOpenIDFromUser", (byte) 1, ++seqId));

        DissociateOpenIDFromUserArgs args = new DissociateOpenIDFromUserArgs(authenticationToken, openIDCredential);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "dissociateOpenIDFromUser failed: out of sequence response");
        }

        DissociateOpenIDFromUserResult result = new DissociateOpenIDFromUserResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.systemException != null)
            throw result.systemException;
        if (result.userException != null)
            throw result.userException;
        if (result.notFoundException != null)
            throw result.notFoundException;
    }

    /**
     * Sends a SupportTicket with the token. The call is void, and the reply is checked only for
     * user and then system exceptions.
     */
    public void fileSupportTicket(String authenticationToken, SupportTicket supportTicket)
            throws EDAMUserException, EDAMSystemException, TException {
        outputProtocol.writeMessageBegin(new TMessage("fileSupportTicket", (byte) 1, ++seqId));

        FileSupportTicketArgs args = new FileSupportTicketArgs(authenticationToken, supportTicket);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "fileSupportTicket failed: out of sequence response");
        }

        FileSupportTicketResult result = new FileSupportTicketResult();
        // This result is filled by readNoStruct rather than read. The message is still closed
        // straight afterwards, before any field is examined.
        result.readNoStruct(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.userException != null)
            throw result.userException;
        if (result.systemException != null)
            throw result.systemException;
    }

    /**
     * Returns the string in the reply's success field. Any non-null string, including an empty
     * one, is returned, because only null is tested. Failures are tested user then system, and
     * otherwise the call ends in the code-5 error.
     */
    public String getConfigValuesAsJSON(String authenticationToken, ConfigKeys configSet)
            throws EDAMUserException, EDAMSystemException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getConfigValuesAsJSON", (byte) 1, ++seqId));

        GetConfigValuesAsJSONArgs args = new GetConfigValuesAsJSONArgs(authenticationToken, configSet);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getConfigValuesAsJSON failed: out of sequence response");
        }

        GetConfigValuesAsJSONResult result = new GetConfigValuesAsJSONResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null)
            throw result.userException;
        if (result.systemException != null)
            throw result.systemException;
        throw new TApplicationException(5, "getConfigValuesAsJSON failed: unknown result");
    }

    /**
     * Token-only query returning a CrossPromotionInfo. Precedence is user then system, and a reply
     * with neither set and no success value raises the code-5 error.
     */
    public CrossPromotionInfo getCrossPromotionInfo(String authenticationToken)
            throws EDAMUserException, EDAMSystemException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getCrossPromotionInfo", (byte) 1, ++seqId));

        GetCrossPromotionInfoArgs args = new GetCrossPromotionInfoArgs(authenticationToken);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getCrossPromotionInfo failed: out of sequence response");
        }

        GetCrossPromotionInfoResult result = new GetCrossPromotionInfoResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null)
            throw result.userException;
        if (result.systemException != null)
            throw result.systemException;
        throw new TApplicationException(5, "getCrossPromotionInfo failed: unknown result");
    }

    /**
     * Token-only query returning a MessageInvitation. The order after success is system, not
     * found, user, and the code-5 error comes last.
     */
    public MessageInvitation getMessageInvitation(String authenticationToken)
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getMessageInvitation", (byte) 1, ++seqId));

        GetMessageInvitationArgs args = new GetMessageInvitationArgs(authenticationToken);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getMessageInvitation failed: out of sequence response");
        }

        GetMessageInvitationResult result = new GetMessageInvitationResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.systemException != null)
            throw result.systemException;
        if (result.notFoundException != null)
            throw result.notFoundException;
        if (result.userException != null)
            throw result.userException;
        throw new TApplicationException(5, "getMessageInvitation failed: unknown result");
    }

    /**
     * Fetches a credential by short id, the same id type that deleteOAuthCredential takes. After
     * success, however, it tests system first, then not found, then user.
     */
    public OAuthCredential getOAuthCredential(String authenticationToken, short credentialId)
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getOAuthCredential", (byte) 1, ++seqId));

        GetOAuthCredentialArgs args = new GetOAuthCredentialArgs(authenticationToken, credentialId);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getOAuthCredential failed: out of sequence response");
        }

        GetOAuthCredentialResult result = new GetOAuthCredentialResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.systemException != null)
            throw result.systemException;
        if (result.notFoundException != null)
            throw result.notFoundException;
        if (result.userException != null)
            throw result.userException;
        throw new TApplicationException(5, "getOAuthCredential failed: unknown result");
    }

    /**
     * Sends a list of string ids and returns a List<Promotion>. Only a null list triggers the
     * code-5 error. Failure precedence is system, not found, user.
     */
    public List<Promotion> getPromotionStatus(String authenticationToken, List<String> ids)
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getPromotionStatus", (byte) 1, ++seqId));

        GetPromotionStatusArgs args = new GetPromotionStatusArgs(authenticationToken, ids);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getPromotionStatus failed: out of sequence response");
        }

        GetPromotionStatusResult result = new GetPromotionStatusResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.systemException != null)
            throw result.systemException;
        if (result.notFoundException != null)
            throw result.notFoundException;
        if (result.userException != null)
            throw result.userException;
        throw new TApplicationException(5, "getPromotionStatus failed: unknown result");
    }

    /**
     * Token-only query returning a List<ContextSourcePref>. The reply is checked only for system
     * and then user exceptions, and an empty list counts as a valid success.
     */
    public List<ContextSourcePref> getRelatedContentSourcePreferences(String authenticationToken)
            throws EDAMSystemException, EDAMUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getRelatedContentSourcePreferences", (byte) 1, ++seqId));

        GetRelatedContentSourcePreferencesArgs args = new GetRelatedContentSourcePreferencesArgs(authenticationToken);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getRelatedContentSourcePreferences failed: out of sequence response");
        }

        GetRelatedContentSourcePreferencesResult result = new GetRelatedContentSourcePreferencesResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.systemException != null)
            throw result.systemException;
        if (result.userException != null)
            throw result.userException;
        throw new TApplicationException(5, "getRelatedContentSourcePreferences failed: unknown result");
    }

    /**
     * Sends a scope string with the token and returns an OAuthCredential. Its outcome handling
     * matches getOAuthCredential: success, then system, not found, user, then the code-5 error.
     */
    public OAuthCredential getScopedGoogleOAuthCredential(String authenticationToken, String scope)
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getScopedGoogleOAuthCredential", (byte) 1, ++seqId));

        GetScopedGoogleOAuthCredentialArgs args = new GetScopedGoogleOAuthCredentialArgs(authenticationToken, scope);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getScopedGoogleOAuthCredential failed: out of sequence response");
        }

        GetScopedGoogleOAuthCredentialResult result = new GetScopedGoogleOAuthCredentialResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.systemException != null)
            throw result.systemException;
        if (result.notFoundException != null)
            throw result.notFoundException;
        if (result.userException != null)
            throw result.userException;
        throw new TApplicationException(5, "getScopedGoogleOAuthCredential failed: unknown result");
    }

    /**
     * Inputs travel inside a single TsdEligibilityRequest. A TsdEligibility is returned from the
     * success field, and the failure order is system, user, not found.
     */
    public TsdEligibility getTsdEligibilityV2(String authenticationToken, TsdEligibilityRequest request)
            throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getTsdEligibilityV2", (byte) 1, ++seqId));

        GetTsdEligibilityV2Args args = new GetTsdEligibilityV2Args(authenticationToken, request);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getTsdEligibilityV2 failed: out of sequence response");
        }

        GetTsdEligibilityV2Result result = new GetTsdEligibilityV2Result();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.systemException != null)
            throw result.systemException;
        if (result.userException != null)
            throw result.userException;
        if (result.notFoundException != null)
            throw result.notFoundException;
        throw new TApplicationException(5, "getTsdEligibilityV2 failed: unknown result");
    }

    /**
     * Returns a primitive long. Unlike the object-returning calls, success here can never be null,
     * so the result is handled differently below.
     */
    public long getUserCardScanningEndDate(String authenticationToken)
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getUserCardScanningEndDate", (byte) 1, ++seqId));

        GetUserCardScanningEndDateArgs args = new GetUserCardScanningEndDateArgs(authenticationToken);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getUserCardScanningEndDate failed: out of sequence response");
        }

        GetUserCardScanningEndDateResult result = new GetUserCardScanningEndDateResult();
        result.readNoStruct(inputProtocol);
        inputProtocol.readMessageEnd();
        // The set flag is tested instead of a null check, because a long has no null. A success
        // value of 0 is still returned when the flag is set. An unset flag with no exception leads
        // to the code-5 error.
        if (result.isSetSuccess()) {
            return result.success;
        }
        if (result.systemException != null)
            throw result.systemException;
        if (result.notFoundException != null)
            throw result.notFoundException;
        if (result.userException != null)
            throw result.userException;
        throw new TApplicationException(5, "getUserCardScanningEndDate failed: unknown result");
    }

    /**
     * Sends the XML text, a notebook guid and three boolean flags in one args struct. The call is
     * void, with exceptions tested system, not found, user.
     */
    public void importNotesFromEnex(String authenticationToken, String enexXml, String notebookGuid, boolean createTags, boolean handleAsNotes, boolean createNotebooks)
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("importNotesFromEnex", (byte) 1, ++seqId));

        ImportNotesFromEnexArgs args = new ImportNotesFromEnexArgs(authenticationToken, enexXml, notebookGuid, createTags, handleAsNotes, createNotebooks);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "importNotesFromEnex failed: out of sequence response");
        }

        ImportNotesFromEnexResult result = new ImportNotesFromEnexResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.systemException != null)
            throw result.systemException;
        if (result.notFoundException != null)
            throw result.notFoundException;
        if (result.userException != null)
            throw result.userException;
    }

    /**
     * The one call in this class that sends no authentication token; the ShareNoteEvent is its
     * only argument. Precedence is user, not found, system. With all three null, the call returns
     * normally.
     */
    public void insertShareNoteEventLog(ShareNoteEvent shareNoteEvent)
            throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException {
        outputProtocol.writeMessageBegin(new TMessage("insertShareNoteEventLog", (byte) 1, ++seqId));

        InsertShareNoteEventLogArgs args = new InsertShareNoteEventLogArgs(shareNoteEvent);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "insertShareNoteEventLog failed: out of sequence response");
        }

        InsertShareNoteEventLogResult result = new InsertShareNoteEventLogResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.userException != null)
            throw result.userException;
        if (result.notFoundException != null)
            throw result.notFoundException;
        if (result.systemException != null)
            throw result.systemException;
    }

    /**
     * Names the workspace by a string id. The call is void, and its order is user, system, not
     * found.
     */
    public void leaveWorkspace(String authenticationToken, String workspaceId)
            throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("leaveWorkspace", (byte) 1, ++seqId));

        LeaveWorkspaceArgs args = new LeaveWorkspaceArgs(authenticationToken, workspaceId);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "leaveWorkspace failed: out of sequence response");
        }

        LeaveWorkspaceResult result = new LeaveWorkspaceResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.userException != null)
            throw result.userException;
        if (result.systemException != null)
            throw result.systemException;
        if (result.notFoundException != null)
            throw result.notFoundException;
    }

    /**
     * Sends a notebook guid with the token. The call is void, and exceptions are tested system,
     * user, not found.
     */
    public void moveNotebookToAccount(String authenticationToken, String notebookGuid)
            throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException {
        outputProtocol.writeMessageBegin(new TMessage("moveNotebookToAccount", (byte) 1, ++seqId));

        MoveNotebookToAccountArgs args = new MoveNotebookToAccountArgs(authenticationToken, notebookGuid);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "moveNotebookToAccount failed: out of sequence response");
        }

        MoveNotebookToAccountResult result = new MoveNotebookToAccountResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.systemException != null)
            throw result.systemException;
        if (result.userException != null)
            throw result.userException;
        if (result.notFoundException != null)
            throw result.notFoundException;
    }

    /**
     * Same argument and return types as getPromotionStatus, but sent under its own method name.
     * Precedence is system, not found, user, and a null list ends in the code-5 error.
     */
    public List<Promotion> promotionsShown(String authenticationToken, List<String> ids)
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("promotionsShown", (byte) 1, ++seqId));

        PromotionsShownArgs args = new PromotionsShownArgs(authenticationToken, ids);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "promotionsShown failed: out of sequence response");
        }

        PromotionsShownResult result = new PromotionsShownResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.systemException != null)
            throw result.systemException;
        if (result.notFoundException != null)
            throw result.notFoundException;
        if (result.userException != null)
            throw result.userException;
        throw new TApplicationException(5, "promotionsShown failed: unknown result");
    }

    /**
     * Sends AppFeedback with the token. The reply is checked for user and then system exceptions
     * only, and a reply with neither set means success.
     */
    public void sendAppFeedback(String authenticationToken, AppFeedback feedback)
            throws EDAMUserException, EDAMSystemException, TException {
        outputProtocol.writeMessageBegin(new TMessage("sendAppFeedback", (byte) 1, ++seqId));

        SendAppFeedbackArgs args = new SendAppFeedbackArgs(authenticationToken, feedback);
        args.write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();

        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "sendAppFeedback failed: out of sequence response");
        }

        SendAppFeedbackResult result = new SendAppFeedbackResult();
        // Like fileSupportTicket, this result is filled by readNoStruct, and the message is closed
        // before the exception fields are tested.
        result.readNoStruct(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.userException != null)
            throw result.userException;
        if (result.systemException != null)
            throw result.systemException;
    }
}
