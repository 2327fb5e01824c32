/*
 * Renames a message thread on the server from a background task and reports a RenameResult, with
 * any exception, to the callback. doInBackground checks in order that the account is usable, the
 * network is reachable, the thread id is non-negative, the trimmed name is non-blank and the name
 * fits the 1 to 64 code point pattern. The first failing check returns its error without
 * contacting the server. Disallowed symbols are then replaced with underscores, and the session's
 * message store connection sends the rename and is closed in a finally block.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncConnection;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.DisplayUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging2.Logger2;
import edam.EDAMUserException;
import edam.ErrorCode;
import messagestore.MessageStoreClient;

public class RenameThreadAsyncTask extends AsyncTask<Void, Void, RenameThreadAsyncTask.RenameResult> {

    protected final static Logger2 logger = Logger2.forClass(RenameThreadAsyncTask.class);

    private static final Pattern VALID_NAME_PATTERN;
    private static final Pattern INVALID_CHARS_PATTERN;

    static {
        // The first and last code points may be neither control characters nor any separator. The
        // up to 62 between them may hold ordinary spaces but no control, line or paragraph
        // separator. e.g. "Q1 plan" matches, while a name starting with a no-break space, which
        // trim() keeps, does not.
        final String pattern = "^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,62}[^\\p{Cc}\\p{Z}])?$";
        VALID_NAME_PATTERN = Pattern.compile(pattern);
        // Matches any one of [ ] ' " \ < and >.
        INVALID_CHARS_PATTERN = Pattern.compile("[\\['\"\\\\\\<\\>\\]]");
    }

    private long threadId;
    private String newName;
    private Context context;
    private TaskCallback<RenameResult> callback;
    private Exception exception;
    Account2 account;

    public RenameThreadAsyncTask(Account2 account, long threadId, String newName, TaskCallback<RenameResult> callback) {
        this.threadId = threadId;
        this.newName = newName;
        this.context = Evernote.getAppContext();
        this.callback = callback;
        this.account = account;
    }

    private boolean isValid(String name) {
        if (name == null) {
            return false;
        }
        // Counts code points, so a surrogate pair counts once toward the 64.
        final int length = name.codePointCount(0, name.length());
        return length >= 1 && length <= 64 && VALID_NAME_PATTERN.matcher(name).matches();
    }

    @Override
    protected RenameResult doInBackground(Void[] params) {
        RenameResult result = RenameResult.SUCCESS;

        if (!account.isUsable()) {
            return RenameResult.ERROR_NOT_LOGGED_IN;
        }

        if (DisplayUtils.isNetworkUnreachable(context)) {
            return RenameResult.ERROR_NO_NETWORK;
        }

        if (threadId < 0) {
            return RenameResult.ERROR_INVALID_THREAD;
        }

        if (newName == null) {
            return RenameResult.ERROR_NO_NAME;
        } else {
            // Trimmed in place, so the trimmed name is the one validated and sent.
            newName = newName.trim();
            if (newName.isEmpty()) {
                return RenameResult.ERROR_NO_NAME;
            }
        }

        if (!isValid(newName)) {
            return RenameResult.ERROR_INVALID_NAME;
        }

        // Replace disallowed symbols with underscores.
        final Matcher invalidSymbolsMatcher = INVALID_CHARS_PATTERN.matcher(newName);
        // Replacing after validation keeps the length unchanged, e.g. "Q1 <plan>" becomes "Q1
        // _plan_" and the result becomes REPLACED_INVALID_CHARS instead of SUCCESS.
        if (invalidSymbolsMatcher.find()) {
            newName = invalidSymbolsMatcher.replaceAll("_");
            result = RenameResult.REPLACED_INVALID_CHARS;
        }

        SyncConnection<MessageStoreClient> messageStoreClient = null;
        try {
            messageStoreClient = EvernoteService.getSessionForAccount(account).getMessageStoreSyncConnection();
            messageStoreClient.getClient().renameMessageThread(account.getAccountInfo().getAuthToken(), threadId, newName);
        } catch (Exception e) {
            logger.error("Failed to rename thread", e);
            // Only this path sets exception. The early returns above pass null to the callback.
            exception = e;
            // A server BAD_DATA_FORMAT on threadName maps to ERROR_INVALID_NAME. A TException failure
            // while offline maps to ERROR_NO_NETWORK. Anything else is ERROR_UNKNOWN.
            if (e instanceof EDAMUserException && ((EDAMUserException) e).getErrorCode() == ErrorCode.BAD_DATA_FORMAT && "threadName".equals(((EDAMUserException) e).getParameter())) {
                return RenameResult.ERROR_INVALID_NAME;
            }
            // The network is checked again, so a transport failure while offline reports
            // ERROR_NO_NETWORK rather than ERROR_UNKNOWN.
            if (e instanceof TException && DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                return RenameResult.ERROR_NO_NETWORK;
            }
            return RenameResult.ERROR_UNKNOWN;
        } finally {
            if (messageStoreClient != null) {
                messageStoreClient.close();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(RenameResult result) {
        // With no callback the result is dropped.
        if (callback == null) {
            return;
        }

        callback.onPostExecute(exception, result);
    }

    public enum RenameResult {
        SUCCESS,
        REPLACED_INVALID_CHARS,
        ERROR_NOT_LOGGED_IN,
        ERROR_INVALID_NAME,
        ERROR_NO_NETWORK,
        ERROR_INVALID_THREAD,
        ERROR_UNKNOWN,
        ERROR_NO_NAME,
    }

}
