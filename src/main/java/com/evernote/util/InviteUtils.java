package com.evernote.util;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import com.evernote.android.edam.EdamEncoder;
import com.evernote.client.Account2;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;

import app.auth.rpc.LoginResponse;
import app.auth.rpc.LoginStatus;
import app.auth.rpc.UserStoreClient;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import logging2.Logger2;
import okhttp3.Request;
import userstore.LoginInfoRequest;

/**
 * Sign-up helpers: what a registration result asks for next (read from the extras the register call
 * puts on its result), whether a mobile number is free to bind, and the signature header of the
 * password-reset requests.
 *
 * <p>A number's status is answered as an HTTP status: 200 the number is free, 400 it is no mobile
 * number (or the service refuses it as one), 409 an account already signs in with it.
 */
public final class InviteUtils {

    private static final Logger2 LOG = Logger2.forClass(InviteUtils.class);

    /** Extras of the registration result ("com.obnevio.action.REGISTER_RESULT"). */
    public static final String EXTRA_OPENID_ASSOCIATION_REQUIRED = "openid_association_required";
    public static final String EXTRA_EMAIL_CONFIRMATION_REQUIRED = "email_confirmation_required";
    public static final String EXTRA_PREVIOUS_FAILURE = "previous_failure";
    public static final String EXTRA_OPENID_REQUIRED = "openid_required";

    public static final int STATUS_FREE = 200;
    public static final int STATUS_INVALID = 400;
    public static final int STATUS_TAKEN = 409;

    /** A mobile number: optional '+' and country code, then 6 to 15 digits; blanks and dashes are dropped first. */
    private static final Pattern MOBILE = Pattern.compile("\\+?[0-9]{6,15}");

    private InviteUtils() {
    }

    /** The address registered with belongs to an existing account that the user must link by OpenID. */
    public static boolean isOpenIdAssociationRequired(@Nullable Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_OPENID_ASSOCIATION_REQUIRED, false);
    }

    /** The account was made, but its email address must be confirmed before signing in. */
    public static boolean isEmailConfirmationRequired(@Nullable Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_EMAIL_CONFIRMATION_REQUIRED, false);
    }

    /** An earlier registration attempt of this address failed. */
    public static boolean isPreviousFailure(@Nullable Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_PREVIOUS_FAILURE, false);
    }

    /** The address may only sign in with its OpenID provider. */
    public static boolean isOpenIdRequired(@Nullable Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_OPENID_REQUIRED, false);
    }

    /** Sends the request's signature (a digest of its signed fields) in the "signature" header. */
    public static void signRequest(@NonNull Request.Builder requestBuilder, @NonNull String signature) {
        requestBuilder.header("signature", signature);
    }

    /**
     * Whether the mobile number is free to bind, asked from the user store of the service at
     * serviceUrl: the number is free when no account signs in with it.
     */
    public static int queryMobileStatus(@NonNull String serviceUrl, @Nullable String mobile)
            throws TTransportException, IOException {
        String number = mobile == null ? "" : mobile.replaceAll("[\\s-]", "");
        if (!MOBILE.matcher(number).matches()) {
            return STATUS_INVALID;
        }
        File cacheDir = new File(AccountUtils.file().getDirectoryPath(0));
        UserStoreClient userStore = EdamEncoder.createUserStore(serviceUrl, cacheDir);
        try {
            LoginInfoRequest request = new LoginInfoRequest();
            request.setUsernameOrEmail(number);
            LoginResponse response = userStore.getLoginInfo(request);
            int status = response != null && response.getLoginStatus() == LoginStatus.NOT_FOUND
                    ? STATUS_FREE : STATUS_TAKEN;
            LOG.debug("queryMobileStatus: " + status, null);
            return status;
        } catch (EDAMUserException e) {
            // The service refuses the text as a sign-in name.
            LOG.debug("queryMobileStatus: refused", e);
            return STATUS_INVALID;
        } catch (TTransportException e) {
            throw e;
        } catch (TException | EDAMSystemException e) {
            throw new IOException("queryMobileStatus failed", e);
        } finally {
            EdamEncoder.closeClient(userStore);
        }
    }

    /**
     * The message invitation of this code, asked from the utility service of the service at serviceUrl: who sent it,
     * the contact it was sent to and the thread it opens.
     */
    public static com.evernote.ui.landing.MessageInviteInfo fetchInviteInfo(@NonNull String serviceUrl, @NonNull String inviteCode)
            throws TException, EDAMSystemException, edam.EDAMNotFoundException, EDAMUserException {
        utility.UtilityClient client = EdamEncoder.getUtilityClient(serviceUrl.endsWith("/") ? serviceUrl + "utility" : serviceUrl + "/utility", null);
        try {
            app.userclient.MessageInvitation invitation = client.getMessageInvitation(inviteCode);
            com.evernote.ui.landing.MessageInviteInfo info = new com.evernote.ui.landing.MessageInviteInfo();
            info.mName = invitation.getSenderFullName();
            info.mContactType = invitation.getContactType();
            info.mContactId = invitation.getContactId();
            info.mThreadId = invitation.getMessageThreadId();
            return info;
        } finally {
            EdamEncoder.closeClient(client);
        }
    }

    /**
     * queryMobileStatus for the signed-in account of that user id (its service); a number this user
     * already has bound counts as taken.
     */
    public static Integer checkMobileRegistration(int userId, @NonNull String mobile)
            throws TTransportException, IOException {
        Account2 account = AccountUtils.accountManager().getAccountById(userId);
        if (account == null) {
            throw new IOException("no signed-in account for user " + userId);
        }
        String bound = account.getAccountInfo().getBoundMobile();
        if (!TextUtils.isEmpty(bound) && TextUtils.equals(bound.replaceAll("[\\s-]", ""), mobile.replaceAll("[\\s-]", ""))) {
            return STATUS_TAKEN;
        }
        return queryMobileStatus(account.getAccountInfo().getServiceUrl(), mobile);
    }
}
