/*
 * Runs on its own thread to add a one-line summary of an affected note to the crash log, then
 * passes the server exception to the crash reporter. When a note guid is given, the summary holds
 * the linked flag, the note's content class and the mime types of its resources. A failed mime
 * query only drops that part of the summary, and any other failure still leads to one more attempt
 * to report the exception.
 */
package com.evernote.sync;

import com.evernote.client.Account2;
import com.evernote.provider.ProviderQueries;
import com.evernote.util.CrashReporter;

import query.Converter;
import edam.EDAMUserException;
import crashlog.CrashLog;

import java.util.List;

/**
 * Logs a 'technical note details' string of the affected note
 * and reports the input exception.
 */
class NoteMimeReportThread extends Thread {

    /**
     * May be null, in which case no summary is logged and only the exception is reported.
     */
    final String noteGuid;
    final boolean isLinked;
    final Account2 account;
    final EDAMUserException userException;

    /**
     * Constructor
     *
     * @param noteGuid      guid of affected note
     * @param isLinked      whether the affected note is linked
     * @param account       account to associate with note
     * @param userException exception to log
     */
    NoteMimeReportThread(final String noteGuid, final boolean isLinked, final Account2 account, final EDAMUserException userException) {
        this.noteGuid = noteGuid;
        this.isLinked = isLinked;
        this.account = account;
        this.userException = userException;
    }

    @Override
    public void run() {
        try {
            if (noteGuid != null) {
                final StringBuilder sb = new StringBuilder();
                sb.append("Note");
                sb.append("[isLinked=").append(isLinked);
                sb.append(",contentClass=").append(account.getUiHelper().getContentClass(noteGuid, isLinked));
                // resources
                try {
                    // Linked notes keep their resources in a separate table, so the table has to
                    // follow isLinked for the query to find them.
                    final String tableName = isLinked ? "linked_resources" : "resources";
                    final List<String> mimes = ProviderQueries.forTable(tableName)
                            .columns("mime")
                            .whereEquals("note_guid", noteGuid)
                            .execute(account)
                            .toList(Converter.STRING);
                    // For example, two resources with mimes image/png and application/pdf give
                    // ",resMimes[image/png,application/pdf,]", and a note with no resources gets
                    // no resMimes part at all.
                    if (mimes != null && !mimes.isEmpty()) {
                        sb.append(",resMimes[");
                        for (String mime : mimes) {
                            sb.append(mime).append(",");
                        }
                        sb.append("]");
                    }
                } catch (Throwable t) {
                    // Catching here keeps a failed mime query from skipping the closing bracket,
                    // the crash log entry and the report below.
                    DataLossReportHelper.LOGGER.error("failed to fetch resource mimes", null);
                }
                sb.append("]");
                CrashLog.log(sb.toString());
            }
            // Reached whether or not a guid was given.
            CrashReporter.reportException(userException);
        } catch (Throwable t) {
            // Any throw above, including one from the content-class lookup or from the first
            // report call, lands here, and reporting is tried once more.
            DataLossReportHelper.LOGGER.error("failed to report exception", null);
            //try to report anyway
            CrashReporter.reportException(userException);
        }
    }
}
