/*
 * Kotlin function singleton that logs its String argument under CeNoteFragment's logger when
 * verbose logging is on, and returns an empty string.
 */
package com.evernote.ui.note;

import kotlin.jvm.functions.Function1;
import com.evernote.util.DiagnosticReport;

public final class LogMessageFunction implements Function1 {

    public static final LogMessageFunction INSTANCE = new LogMessageFunction();

    private LogMessageFunction() {
    }

    @Override
    public final Object invoke(Object message) {
        DiagnosticReport.logIfVerbose(CeNoteFragment.LOG, (String) message);
        return "";
    }
}
