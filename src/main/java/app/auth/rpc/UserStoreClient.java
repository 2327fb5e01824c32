/*
 * Sends remote calls to a user store service over Thrift and turns each reply into a return value
 * or a thrown exception. Every remote-call method follows the same blocking exchange. It bumps the
 * shared sequence counter, writes a CALL message header and an argument struct to the output
 * protocol, flushes its transport, then reads the reply header from the input protocol. An
 * exception reply is rethrown as a TApplicationException, and a reply whose sequence id differs
 * from the counter is rejected. Otherwise a per-method result struct is read, and its fields
 * decide between returning and throwing a declared exception. The counter and both protocols are
 * shared instance state, so calls on one client must run one at a time.
 */
package app.auth.rpc;

import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import app.image.AccountLimits;
import app.image.ServiceLevel;
import app.image.SubscriptionInfo;
import app.image.User;
import app.image.UserFilter;
import app.image.UserProfile;
import rpc.GcmRegistration;
import rpc.GcmRegistrationResult;
import rpc.MarketingPromotion;
import rpc.MarketingPromotionEntry;
import rpc.MarketingPromotionListRequest;
import rpc.MarketingPromotionCardRequest;
import userstore.LoginInfoRequest;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;

import java.util.List;
import java.util.Objects;

// Thrift client for the user store: each call writes a request message and reads the matching reply.
public class UserStoreClient implements TServiceClient {
    /**
     * Sequence id of the most recent request, starting at 0. Each call pre-increments it, so the
     * first request carries 1, the second 2, and so on. The same value is then compared with the
     * reply's seqid. After 2147483647 requests the increment wraps to a negative number, which
     * still works because only equality is tested.
     */
    protected int seqId;
    /**
     * Protocol the replies are read from. Every call reads exactly one reply message from it
     * before returning or throwing, so the next call starts at a message boundary unless a
     * sequence mismatch is thrown.
     */
    protected TProtocol inputProtocol;
    /**
     * Protocol the requests are written to. Its transport is flushed after each argument struct,
     * so a request is on the wire before the client blocks reading the reply.
     */
    protected TProtocol outputProtocol;

    /**
     * Takes the reading protocol first and the writing protocol second. Swapping them would send
     * requests into the reply stream.
     */
    public UserStoreClient(TProtocol prot, TProtocol oprot) {
        inputProtocol = prot;
        outputProtocol = oprot;
    }

    /**
     * Sends the request struct under the wire name authenticateLongSessionV2 and returns the
     * server's AuthResult. If the reply carries a user or system exception instead, that exception
     * is thrown. The other call methods repeat this exchange and differ only in the wire name,
     * argument struct, result struct and which exception fields they inspect.
     */
    public AuthResult authenticateLongSessionV2(AuthRequest request) throws EDAMUserException, EDAMSystemException, TException {
        // Message type 1 is Thrift's CALL. The counter is incremented before the header is built,
        // so the header and the later seqid check use the same new value. The name string is what
        // the server dispatches on, so it must match the service's method name exactly.
        TMessage message = new TMessage("authenticateLongSessionV2", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        // The argument struct serializes the request as the call's only field, directly after the
        // message header.
        new AuthenticateLongSessionV2Args(request).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        // Without this flush the request could stay buffered in the transport while
        // readMessageBegin waits for a reply, and both sides would block.
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        // Blocks until the reply header arrives. The header's type and seqid decide the next
        // steps.
        TMessage msg = inputProtocol.readMessageBegin();
        // type 3: the server answered with an application exception
        if (msg.type == 3) {
            // The exception body and the message end are consumed before throwing, so the input is
            // left at the next message boundary for later calls.
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        // Guards against reading a reply meant for another request. For example, after three calls
        // seqId is 3; a reply tagged 2 is rejected with BAD_SEQUENCE_ID rather than decoded as
        // this call's result.
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "authenticateLongSessionV2 failed: out of sequence response");
        }
        // The result struct reads the reply body. At most its success field or one exception field
        // is expected to be filled.
        AuthenticateLongSessionV2Result result = new AuthenticateLongSessionV2Result();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        // Success is tested first, so a filled success field wins over any exception field. Null
        // means the server sent no value.
        if (result.success != null) {
            return result.success;
        }
        // Exceptions are tried in a fixed order: user error, then system error.
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        // Reached when the reply decoded but set none of the checked fields, for instance an empty
        // result struct. The caller then gets MISSING_RESULT instead of a null return.
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "authenticateLongSessionV2 failed: unknown result");
    }

    /**
     * Gives callers the protocol requests are written to, as required by TServiceClient.
     */
    @Override
    public TProtocol getOutputProtocol() {
        return outputProtocol;
    }

    /**
     * Sends one auth token string under the wire name authenticateToBusiness and returns the
     * AuthResult from the reply. A user error or system error carried in the reply is thrown in
     * that order.
     */
    public AuthResult authenticateToBusiness(String authToken) throws EDAMUserException, EDAMSystemException, TException {
        TMessage message = new TMessage("authenticateToBusiness", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new AuthenticateToBusinessArgs(authToken).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "authenticateToBusiness failed: out of sequence response");
        }
        AuthenticateToBusinessResult result = new AuthenticateToBusinessResult();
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
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "authenticateToBusiness failed: unknown result");
    }

    /**
     * Same exchange for buildAuthenticationResultByAuthToken, taking an auth token. It also
     * recognizes a not-found exception, tested after the user and system ones.
     */
    public AuthResult buildAuthenticationResultByAuthToken(String authToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        TMessage message = new TMessage("buildAuthenticationResultByAuthToken", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new BuildAuthenticationResultByAuthTokenArgs(authToken).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "buildAuthenticationResultByAuthToken failed: out of sequence response");
        }
        BuildAuthenticationResultByAuthTokenResult result = new BuildAuthenticationResultByAuthTokenResult();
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
        // Third exception field specific to this call; only tried when neither user nor system
        // exception is set.
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "buildAuthenticationResultByAuthToken failed: unknown result");
    }

    /**
     * Sends a client name and two version shorts, in that order. It returns the server's boolean
     * answer and declares no service exceptions, so only transport and application errors can
     * escape.
     */
    public boolean checkVersion(String clientName, short edamVersionMajor, short edamVersionMinor) throws TException {
        TMessage message = new TMessage("checkVersion", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new CheckVersionArgs(clientName, edamVersionMajor, edamVersionMinor).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "checkVersion failed: out of sequence response");
        }
        CheckVersionResult result = new CheckVersionResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        // The success field is a primitive boolean, so null cannot mark it as missing. The isset
        // flag separates a real false answer from a reply that carried no value.
        if (result.isSuccessSet()) {
            return result.success;
        }
        // No exception fields are checked here, so any reply without a set success value ends in
        // MISSING_RESULT.
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "checkVersion failed: unknown result");
    }

    /**
     * Passes four strings in order: authentication token, one-time code, device identifier, device
     * description. It returns the AuthResult or throws a user or system exception from the reply.
     */
    public AuthResult completeTwoFactorAuthentication(String authenticationToken, String oneTimeCode, String deviceIdentifier, String deviceDescription) throws EDAMUserException, EDAMSystemException, TException {
        TMessage message = new TMessage("completeTwoFactorAuthentication", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new CompleteTwoFactorAuthenticationArgs(authenticationToken, oneTimeCode, deviceIdentifier, deviceDescription).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "completeTwoFactorAuthentication failed: out of sequence response");
        }
        CompleteTwoFactorAuthenticationResult result = new CompleteTwoFactorAuthenticationResult();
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
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "completeTwoFactorAuthentication failed: unknown result");
    }

    /**
     * Exchanges a source authentication token for a new token string under the wire name
     * createSessionAuthenticationToken. A non-null string is returned as is; otherwise user,
     * system, then not-found exceptions are tried.
     */
    public String createSessionAuthenticationToken(String sourceAuthenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        TMessage message = new TMessage("createSessionAuthenticationToken", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new CreateSessionAuthenticationTokenArgs(sourceAuthenticationToken).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "createSessionAuthenticationToken failed: out of sequence response");
        }
        CreateSessionAuthenticationTokenResult result = new CreateSessionAuthenticationTokenResult();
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
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "createSessionAuthenticationToken failed: unknown result");
    }

    /**
     * Sends an auth token and an ExpungeUserParam and returns the server's boolean. Like
     * checkVersion, the answer is primitive and is read through its isset flag.
     */
    public boolean expungeUser(String authToken, ExpungeUserParam param) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        TMessage message = new TMessage("expungeUser", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new ExpungeUserArgs(authToken, param).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "expungeUser failed: out of sequence response");
        }
        ExpungeUserResult result = new ExpungeUserResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        // Checked before the exception fields, so a set success flag returns even if an exception
        // field were also filled.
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
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "expungeUser failed: unknown result");
    }

    /**
     * Asks for the AccountLimits of one ServiceLevel. Only a user exception is declared and
     * checked here; any other reply without limits ends in MISSING_RESULT.
     */
    public AccountLimits getAccountLimits(ServiceLevel serviceLevel) throws EDAMUserException, TException {
        TMessage message = new TMessage("getAccountLimits", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new GetAccountLimitsArgs(serviceLevel).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getAccountLimits failed: out of sequence response");
        }
        GetAccountLimitsResult result = new GetAccountLimitsResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getAccountLimits failed: unknown result");
    }

    /**
     * Sends a locale string and returns an ActivityEvent. The result carries only a success field,
     * so a reply without it can only end in MISSING_RESULT.
     */
    public ActivityEvent getBootstrapInfo(String locale) throws TException {
        TMessage message = new TMessage("getBootstrapInfo", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new GetBootstrapInfoArgs(locale).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getBootstrapInfo failed: out of sequence response");
        }
        GetBootstrapInfoResult result = new GetBootstrapInfoResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        // Any server-side failure that is not an application exception ends here, since no
        // exception fields are read.
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getBootstrapInfo failed: unknown result");
    }

    /**
     * Sends a LoginInfoRequest and returns the LoginResponse. User and system exceptions in the
     * reply are thrown in that order.
     */
    public LoginResponse getLoginInfo(LoginInfoRequest card) throws EDAMUserException, EDAMSystemException, TException {
        TMessage message = new TMessage("getLoginInfo", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new GetLoginInfoArgs(card).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getLoginInfo failed: out of sequence response");
        }
        GetLoginInfoResult result = new GetLoginInfoResult();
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
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getLoginInfo failed: unknown result");
    }

    /**
     * Sends a locale and an activity entry id, in that order, and returns one
     * MarketingPromotionEntry. Otherwise it throws the reply's user or system exception.
     */
    public MarketingPromotionEntry getMarketingPromotionActivityEntry(String locale, String activityEntryId) throws EDAMUserException, EDAMSystemException, TException {
        TMessage message = new TMessage("getMarketingPromotionActivityEntry", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new GetMarketingPromotionActivityEntryArgs(locale, activityEntryId).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getMarketingPromotionActivityEntry failed: out of sequence response");
        }
        GetMarketingPromotionActivityEntryResult result = new GetMarketingPromotionActivityEntryResult();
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
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getMarketingPromotionActivityEntry failed: unknown result");
    }

    /**
     * Sends a list request struct and returns the promotions list from the reply. An empty list is
     * non-null and is returned as is; only a missing list falls through to the exception checks.
     */
    public List<MarketingPromotion> getMarketingPromotionActivityListV3(MarketingPromotionListRequest param) throws EDAMUserException, EDAMSystemException, TException {
        TMessage message = new TMessage("getMarketingPromotionActivityListV3", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new GetMarketingPromotionActivityListV3Args(param).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getMarketingPromotionActivityListV3 failed: out of sequence response");
        }
        GetMarketingPromotionActivityListV3Result result = new GetMarketingPromotionActivityListV3Result();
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
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getMarketingPromotionActivityListV3 failed: unknown result");
    }

    /**
     * Same result type and exception handling as getMarketingPromotionActivityListV3, but with a
     * card request struct under the wire name getMarketingPromotionCardV4.
     */
    public List<MarketingPromotion> getMarketingPromotionCardV4(MarketingPromotionCardRequest param) throws EDAMUserException, EDAMSystemException, TException {
        TMessage message = new TMessage("getMarketingPromotionCardV4", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new GetMarketingPromotionCardV4Args(param).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getMarketingPromotionCardV4 failed: out of sequence response");
        }
        GetMarketingPromotionCardV4Result result = new GetMarketingPromotionCardV4Result();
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
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getMarketingPromotionCardV4 failed: unknown result");
    }

    /**
     * Looks up public info for a username. Unlike the other calls, its exception fields are tried
     * in the order not-found, system, user, matching its throws clause.
     */
    public PublicUserInfo getPublicUserInfo(String username) throws EDAMNotFoundException, EDAMSystemException, EDAMUserException, TException {
        TMessage message = new TMessage("getPublicUserInfo", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new GetPublicUserInfoArgs(username).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getPublicUserInfo failed: out of sequence response");
        }
        GetPublicUserInfoResult result = new GetPublicUserInfoResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        // Not-found is tested first here, so if both it and another exception field were set, the
        // not-found one is thrown.
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getPublicUserInfo failed: unknown result");
    }

    /**
     * Sends an auth token and returns the SubscriptionInfo, or throws the reply's user or system
     * exception.
     */
    public SubscriptionInfo getSubscriptionInfo(String authToken) throws EDAMUserException, EDAMSystemException, TException {
        TMessage message = new TMessage("getSubscriptionInfo", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new GetSubscriptionInfoArgs(authToken).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getSubscriptionInfo failed: out of sequence response");
        }
        GetSubscriptionInfoResult result = new GetSubscriptionInfoResult();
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
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getSubscriptionInfo failed: unknown result");
    }

    /**
     * Sends an auth token and returns the User record from the reply, with the same
     * user-then-system exception order.
     */
    public User getUser(String authToken) throws EDAMUserException, EDAMSystemException, TException {
        TMessage message = new TMessage("getUser", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new GetUserArgs(authToken).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getUser failed: out of sequence response");
        }
        GetUserResult result = new GetUserResult();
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
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getUser failed: unknown result");
    }

    /**
     * Sends an auth token and returns the UserUrls from the reply, or throws a user or system
     * exception in that order.
     */
    public UserUrls getUserUrls(String authToken) throws EDAMUserException, EDAMSystemException, TException {
        TMessage message = new TMessage("getUserUrls", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new GetUserUrlsArgs(authToken).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getUserUrls failed: out of sequence response");
        }
        GetUserUrlsResult result = new GetUserUrlsResult();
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
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getUserUrls failed: unknown result");
    }

    /**
     * Same shape as getBootstrapInfo: a locale in, an ActivityEvent out, no service exceptions. It
     * is sent under the wire name getYXBootstrapInfo, so the server may answer differently.
     */
    public ActivityEvent getYXBootstrapInfo(String locale) throws TException {
        TMessage message = new TMessage("getYXBootstrapInfo", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new GetYXBootstrapInfoArgs(locale).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getYXBootstrapInfo failed: out of sequence response");
        }
        GetYXBootstrapInfoResult result = new GetYXBootstrapInfoResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getYXBootstrapInfo failed: unknown result");
    }

    /**
     * Sends an auth token with a UserFilter and returns the matching profiles.
     */
    public List<UserProfile> listBusinessUsers(String authToken, UserFilter filter) throws EDAMUserException, EDAMSystemException, TException {
        TMessage message = new TMessage("listBusinessUsers", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        // the filter is sent as given
        new ListBusinessUsersArgs(authToken, filter).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "listBusinessUsers failed: out of sequence response");
        }
        ListBusinessUsersResult result = new ListBusinessUsersResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        // A non-null list is returned even when empty, so callers see an empty list, not an
        // exception, when nothing matches.
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "listBusinessUsers failed: unknown result");
    }

    /**
     * Sends an existing auth token and returns the AuthResult from the reply. A user or system
     * exception is thrown in that order.
     */
    public AuthResult refreshAuthentication(String authToken) throws EDAMUserException, EDAMSystemException, TException {
        TMessage message = new TMessage("refreshAuthentication", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new RefreshAuthenticationArgs(authToken).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "refreshAuthentication failed: out of sequence response");
        }
        RefreshAuthenticationResult result = new RefreshAuthenticationResult();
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
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "refreshAuthentication failed: unknown result");
    }

    /**
     * Sends an auth token and a GcmRegistration and returns the GcmRegistrationResult. Otherwise
     * it tries user, system, then not-found exceptions.
     */
    public GcmRegistrationResult registerForSyncPushNotifications(String authToken, GcmRegistration registration) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        TMessage message = new TMessage("registerForSyncPushNotifications", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new RegisterForSyncPushNotificationsArgs(authToken, registration).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerForSyncPushNotifications failed: out of sequence response");
        }
        RegisterForSyncPushNotificationsResult result = new RegisterForSyncPushNotificationsResult();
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
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "registerForSyncPushNotifications failed: unknown result");
    }

    /**
     * Void call: the reply has no success value to return. The method completes normally unless
     * the reply carries a user or system exception.
     */
    public void revokeLongSession(String authToken) throws EDAMUserException, EDAMSystemException, TException {
        TMessage message = new TMessage("revokeLongSession", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new RevokeLongSessionArgs(authToken).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "revokeLongSession failed: out of sequence response");
        }
        RevokeLongSessionResult result = new RevokeLongSessionResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        // With no success field to test, a reply that sets neither exception is treated as
        // success; no MISSING_RESULT is raised.
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
    }

    /**
     * Void call like revokeLongSession, but it also recognizes a not-found exception. A reply with
     * none of the three set returns normally.
     */
    public void unregisterForSyncPushNotifications(String authToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        TMessage message = new TMessage("unregisterForSyncPushNotifications", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new UnregisterForSyncPushNotificationsArgs(authToken).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "unregisterForSyncPushNotifications failed: out of sequence response");
        }
        UnregisterForSyncPushNotificationsResult result = new UnregisterForSyncPushNotificationsResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        // Exceptions are tried in the order user, system, not-found; the first non-null one is
        // thrown.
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
     * Sends an authentication token and an OtpParam and returns the server's boolean verdict. The
     * primitive answer is read through its isset flag, before user, system and not-found
     * exceptions are tried.
     */
    public boolean verifyOnetimePassword(String authenticationToken, OtpParam otp) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        TMessage message = new TMessage("verifyOnetimePassword", (byte) 1, ++seqId);
        outputProtocol.writeMessageBegin(message);
        new VerifyOnetimePasswordArgs(authenticationToken, otp).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        var _ttransport = outputProtocol.getTransport();
        _ttransport.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "verifyOnetimePassword failed: out of sequence response");
        }
        VerifyOnetimePasswordResult result = new VerifyOnetimePasswordResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        // A set flag with value false is returned as false; only an unset flag moves on to the
        // exception fields.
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
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "verifyOnetimePassword failed: unknown result");
    }
}
