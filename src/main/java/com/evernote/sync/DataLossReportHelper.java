package com.evernote.sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.provider.ContentWriter;
import com.evernote.provider.ProviderQueries;

import edam.EDAMUserException;
import edam.ErrorCode;
import logging2.Logger2;
import crashlog.CrashLog;

/**
 * Helper class for various functions related to data loss report.
 */
public class DataLossReportHelper {

    /**
     * Also used by NoteMimeReportThread.
     */
    protected static final Logger2 LOGGER = Logger2.forClass(DataLossReportHelper.class);

    /**
     * Deletes a data loss report entry
     * @param account account associated with this report
     * @param noteGuid guid of the reported note
     */
    public static void deleteReport(@NonNull Account2 account, String noteGuid) {
        // Removes the note's row, and the do_not_prompt_user flag with it.
        final ContentWriter writer = ContentWriter.create(account);
        writer.table("data_loss_reports");
        writer.where("guid=?", noteGuid);
        writer.delete();
    }

    /**
     * Logs a server error that is not tied to an affected note
     * @param account login account
     * @param op context (description)
     * @param exception server exception
     * @param lastDirtied last update time of the record
     */
    public static void reportError(@NonNull Account2 account, String op, EDAMUserException exception, long lastDirtied) {
        // Passes a null guid, so nothing is written or flagged. Data errors are still logged and
        // reported.
        logServerError(account, op, exception, lastDirtied, null, false);
    }

    /**
     * Logs a server error; data related errors of an affected note are persisted to the data loss table.
     * @param account login account
     * @param op context (description)
     * @param exception server exception
     * @param lastDirtied last update time of the affected note
     * @param affectedNoteGuid guid of note
     * @param isLinked whether the affected note is linked
     */
    public static void logServerError(@NonNull Account2 account, String op, EDAMUserException exception, long lastDirtied, @Nullable String affectedNoteGuid, boolean isLinked) {
        // Catches everything, so failures while reporting never reach the sync code that calls
        // this.
        try {
            final ErrorCode errorCode = exception.getErrorCode();
            final String errorParam = exception.getParameter();
            //only data related server errors are recorded
            if (errorCode == ErrorCode.BAD_DATA_FORMAT
                    || errorCode == ErrorCode.DATA_CONFLICT
                    || errorCode == ErrorCode.LIMIT_REACHED
                    || errorCode == ErrorCode.DATA_REQUIRED
                    || errorCode == ErrorCode.ENML_VALIDATION) {


                if (affectedNoteGuid != null) {
                    // write the report record first, then flag the note
                    updateReportRecord(account, errorCode, errorParam, affectedNoteGuid);
                    account.getUiHelper().setNoteFlags(affectedNoteGuid, isLinked, 64, 0);
                }

                // Logged for every data error, with or without a note guid.
                CrashLog.log(op + ":: server error = " + errorCode + ", " + errorParam + " note updated = " + lastDirtied + " isLinked = " + isLinked);

                // Fetch the mimes of the note
                new NoteMimeReportThread(affectedNoteGuid, isLinked, account, exception).start();
            }
        } catch (Throwable e) {
            LOGGER.error("failed logging exception", e);
        }
    }


    //this api will create the row if not already exist
    private static void updateReportRecord(@NonNull Account2 account, ErrorCode errorCode, String errorParam, String guid) {
        final ContentWriter writer = ContentWriter.create(account);
        writer.table("data_loss_reports");
        writer.putInt("error_code", errorCode.getValue());
        writer.putString("param", errorParam);
        if (ProviderQueries.forTable("data_loss_reports").columns("guid").whereEquals("guid", guid).execute(account).count() > 0) {
            writer.where("guid=?", guid);
            writer.updateOrLog();
        } else {
            // Insert a row to the data loss table
            writer.putString("guid", guid);
            writer.insertOrLog();
        }
    }
}
