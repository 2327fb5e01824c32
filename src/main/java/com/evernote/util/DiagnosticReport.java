/*
 * Builds plain-text diagnostic reports about the device, the installed build and the signed-in
 * accounts, and packs them with log and database files into a zip for a support ticket.
 * buildReportText assembles the text from appendDeviceInfo and appendAccountInfo, in an order that
 * depends on whether business details are wanted, and then adds breadcrumbs. buildFeedbackReport
 * feeds that text through zipAllLogs or zipNoteLogs, which both end in zipFiles writing
 * summary.txt plus the collected files into logs.zip, and then fills a SupportTicket. A static
 * metadata map lets other code register extra key/value lines that every later device section
 * prints. The intent and object describers and the verbose or offline-mode logging helpers stand
 * apart from the report path.
 */
package com.evernote.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.MiscUtils;
import com.evernote.android.ce.EditorMode;
import com.evernote.android.edam.LogFileAttachment;
import com.evernote.android.log.LogComponent;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.StorageMigrationJob;
import com.evernote.provider.AccountDbHelper;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.R;

import buildinfo.BuildInfo;
import app.component.ComponentResolver;
import logging2.Logger2;
import crashlog.CrashLog;
import logs.LogFileList;
import app.provider.SdCardUtil;
import app.userclient.SupportTicket;
import app.account.SyncScheduler;
import app.types.ShareableType;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A central place for all things diagnostic
 */
@SuppressWarnings({"CheckReturnValue","CallToNativeMethodWhileLocked","IgnoredPureGetter"})
public class DiagnosticReport {

    private static final Logger2 log = Logger2.forClass(DiagnosticReport.class);

    // Read once when the class initializes. It gates printStackTraceIfVerbose and logIfVerbose, so
    // changing the feature at runtime has no effect on them.
    public static final boolean verbose = AccountUtils.features().isEnabled();

    // Platform line separator. It is used only to add two blank lines after the report text in
    // buildFeedbackReport; appendLine always writes "\n" regardless.
    public static final String lineSeparator = System.getProperty("line.separator");

    // Shared across all calls for the life of the process, with no locking. A repeated key
    // replaces the earlier value. Lines print in HashMap iteration order, not in insertion order.
    private static HashMap<String, String> metadata = new HashMap<>();

    // appendExceptionRow reads these columns by position (0 guid, 1 linked_notebook_guid, 2 type,
    // 3 date, 4 count, 5 error), so reordering this array breaks the row formatting.
    private static final String[] eventColumns = {
            "guid",
            "linked_notebook_guid",
            "type",
            "date",
            "count",
            "error"
    };

    // Writes one "label: value" line, for example ("Model", "Pixel") gives "Model: Pixel\n". A
    // null value is printed as "null" by StringBuilder.append.
    private static void appendLine(String label, String value, StringBuilder builder) {
        builder.append(label);
        builder.append(": ");
        builder.append(value);
        builder.append("\n");
    }

    // Formats the row the cursor currently points at. The date column is treated as epoch
    // milliseconds and shown with Date.toString in the default time zone. The linked notebook line
    // appears only when that column is non-null.
    private static void appendExceptionRow(StringBuilder sb, Cursor cursor) {
        String error = cursor.getString(5);
        appendLine("Exception", error, sb);

        long date = cursor.getLong(3);
        String dateString = new Date(date).toString();
        appendLine("Date", dateString, sb);

        int type = cursor.getInt(2);
        ShareableType shareableType = ShareableType.Companion.fromValue(type);
        // fromValue may return null for an int with no matching type, so unmapped values are
        // reported as "Unknown" instead of throwing.
        String typeString = shareableType == null ? "Unknown" : shareableType.toString();
        appendLine("Type", typeString, sb);

        String guid = cursor.getString(0);
        appendLine("Guid", guid, sb);

        String linkedNotebookGuid = cursor.getString(1);
        if (linkedNotebookGuid != null) {
            appendLine("Linked Notebook Guid", linkedNotebookGuid, sb);
        }

        int count = cursor.getInt(4);
        appendLine("Count", Integer.toString(count), sb);
    }

    public static void printStackTraceIfVerbose(Exception e) {
        if (verbose) {
            e.printStackTrace();
        }
    }

    public static void logIfVerbose(Logger2 log, String msg) {
        if (verbose) {
            log.debug(msg, null);
        }
    }

    public static void logIfNotRelease(Logger2 log, String msg){
        // Logs only while isOfflineMode() returns false; in offline mode the message is dropped.
        if(!Evernote.isOfflineMode()) {
            log.debug(msg, null);
        }
    }

    // The prefix is always logged. The " - details" suffix is added only when isOfflineMode() is
    // false, so in offline mode eventDetails never reaches MiscUtils.appendAndLog.
    public static void logReportEvent(Logger2 logger, String prefix, String eventDetails) {
        StringBuilder logText = new StringBuilder(prefix);
        String debugText = "";
        if (!Evernote.isOfflineMode()) {
            debugText = " - " + eventDetails;
        }
        MiscUtils.appendAndLog(logText, debugText, logger, null);
    }

    /**
     * Build a string describing the given intent. This method will return complete information for any data that has safe toString implementations
     * and will return placeholder text for other data
     * @param in The intent to be described
     * @return A textual representation of the intent
     */
    public static String intentToString(Intent in) {
        // A null intent yields the literal "null" rather than throwing, so callers can log intents
        // they have not checked.
        if (in == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder(in.toString()).append(" - extras: ");
        Bundle b = in.getExtras();
        String extraStr;
        // Three outcomes keep "no extras bundle", "empty bundle" and a populated bundle apart in
        // the output.
        if (b == null) {
            extraStr = "null";
        } else if (b.isEmpty()) {
            extraStr = "Empty bundle";
        } else {
            StringBuilder extrasBuilder = new StringBuilder("Bundle[");
            for (String key : b.keySet()) {
                // Values go through describeObject so that array extras show their contents
                // instead of an identity hash.
                extrasBuilder.append(key).append("=").append(describeObject(b.get(key))).append(", ");
            }
            // Strips the trailing ", " left by the loop. This is reached only for a non-empty
            // bundle, so at least one entry was written. For example, extras {id=5, tags=[a, b]}
            // give "Bundle[id=5, tags=[a, b]]".
            extrasBuilder.setLength(extrasBuilder.length() - 2);
            extrasBuilder.append("]");
            extraStr = extrasBuilder.toString();
        }
        sb.append(extraStr);

        return sb.toString();
    }

    // Describes primitive and object arrays element by element, anything else through toString()
    public static String describeObject(Object o) {
        if (o == null) {
            return "null";
        }
        // Each primitive array type needs its own check because none of them is an Object[], and
        // Arrays.toString has a separate overload per element type.
        if (o instanceof int[]) {
            return Arrays.toString((int[]) o);
        }
        if (o instanceof double[]) {
            return Arrays.toString((double[]) o);
        }
        if (o instanceof long[]) {
            return Arrays.toString((long[]) o);
        }
        if (o instanceof float[]) {
            return Arrays.toString((float[]) o);
        }
        if (o instanceof boolean[]) {
            return Arrays.toString((boolean[]) o);
        }
        if (o instanceof char[]) {
            return Arrays.toString((char[]) o);
        }
        if (o instanceof short[]) {
            return Arrays.toString((short[]) o);
        }
        // Object arrays are described recursively, so nested arrays keep their contents, for
        // example {"a", new int[]{1, 2}, null} gives "[a, [1, 2], null]".
        if (o instanceof Object[]) {
            // special-case empty arrays
            if (((Object[]) o).length == 0) {
                return "[]";
            }
            // The capacity is only a size hint; the builder grows as needed.
            StringBuilder sb = new StringBuilder(((Object[]) o).length * 7);
            sb.append('[');
            // The first element is written without a separator so the loop can prefix ", " to each
            // later one and no trimming is needed.
            sb.append(describeObject(((Object[]) o)[0]));
            for (int i = 1; i < ((Object[]) o).length; i++) {
                sb.append(", ").append(describeObject(((Object[]) o)[i]));
            }
            return sb.append(']').toString();
        }
        // Anything that is not an array falls back to its own toString().
        return o.toString();
    }

    // The value goes into the shared metadata map and appears in every device section built
    // afterwards. A null value is stored and printed as "null". If this runs while a report is
    // iterating the map, appendDeviceInfo catches the resulting ConcurrentModificationException.
    public static void addMetadata(@NonNull String key, String value) {
        metadata.put(key, value);
    }

    // In offline mode only the length is kept, for example "hello" becomes "(strlen:5)", so value
    // must be non-null then because length() is called on it. Otherwise the value passes through
    // unchanged, null included.
    public static String redactIfRelease(String value) {
        return Evernote.isOfflineMode()
                ? "(strlen:" + value.length() + ")"
                : value;
    }

    // Reads storage sizes, files and a jar from disk, which is why it is marked for a worker
    // thread. Several sections sit in their own try blocks, so a failure there only omits or marks
    // those lines while the rest of the report is still written.
    @WorkerThread
    private static void appendDeviceInfo(StringBuilder sb, Context context) {
        sb.append("Device and Install Info\n");
        sb.append("");

        // Stays null if the telephony lookup throws, for example when the service is unavailable,
        // and is then printed as "null". Otherwise it has the form "operator code / operator
        // name".
        String networkInfo = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkInfo = telephonyManager.getNetworkOperator() + " / " + telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            // network operator info is optional
        }

        // Supplies the revision and build-type lines below.
        BuildInfo buildInfo = BuildInfo.getInstance(context);

        appendLine("Brand", Build.BRAND, sb);
        appendLine("Model", Build.MODEL, sb);
        appendLine("Product", Build.PRODUCT, sb);
        appendLine("Display", Build.DISPLAY, sb);
        appendLine("Display Width", Integer.toString(DisplayUtils.getScreenWidth()), sb);
        appendLine("Display Height", Integer.toString(DisplayUtils.getScreenHeight()), sb);
        appendLine("Display Density", Float.toString(DisplayUtils.getDensity()), sb);
        appendLine("Android version", Build.VERSION.RELEASE, sb);
        appendLine("Preloaded", Boolean.toString(CrashReporter.isAppDebuggable(context)), sb);
        sb.append("IsTablet");
        sb.append("");
        sb.append(Boolean.toString(DisplayUtils.isTablet()));
        sb.append("");
        int temp = CrashReporter.NONE;
        appendLine("Evernote version", "", sb);
        appendLine("Evernote revision", buildInfo.get(BuildInfo.Key.REVISION), sb);
        appendLine("Evernote type", buildInfo.get(BuildInfo.Key.BUILD_TYPE), sb);
        appendLine("WebView version", CrashReporter.getUserAgent(context), sb);
        appendLine("Editor version Uno", EditorMode.CE_UNO.getVersion(), sb);
        appendLine("Editor version Classic", EditorMode.CE_CLASSIC.getVersion(), sb);

        appendLine("Network operator", networkInfo, sb);

        // If anything in this block throws, the lines written before the failure stay and the rest
        // of the block is silently skipped.
        try {
            Locale locale = Locale.getDefault();
            appendLine("Locale", locale.toString(), sb);
            appendLine("isRTL", Boolean.toString(CrashReporter.isRtlInputMethodEnabled()), sb);
            appendLine("Package", context.getPackageName(), sb);
            appendLine("Arch", System.getProperty("os.arch"), sb);
            appendLine("Arch supported", Arrays.toString(Build.SUPPORTED_ABIS), sb);

            // Every orientation other than portrait, including undefined, is reported as
            // "Landscape".
            String orientation
                    = context.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT ? "Portrait" : "Landscape";

            appendLine("Orientation", orientation, sb);
            appendLine("Resources-Folder", context.getResources().getString(R.string.resources_folder), sb);

        } catch (Exception whyWouldThisFail) {}

        // A failure is logged and also written as "Error: <exception>", so the Data path field is
        // never missing from the report.
        try {
          appendLine("Data path", AccountUtils.file().getDataPath(), sb);
        }
        catch (Exception e){
            log.error("Couldn't get data path",e);
            appendLine("Data path", "Error: "+e,sb);
        }

        // Each storage line reads "total / free". These calls are not guarded, so an exception
        // here propagates to the caller.
        appendLine("Internal storage", FileSizeFormatter.format(FileSizeFormatter.getInternalTotal()) + " / "
                + FileSizeFormatter.format(FileSizeFormatter.getInternalFree()), sb);
        appendLine("External storage", FileSizeFormatter.format(FileSizeFormatter.getExternalTotal()) + " / "
                + FileSizeFormatter.format(FileSizeFormatter.getExternalFree()), sb);
        appendLine("SDCardStatus", SdCardUtil.getStatus(context), sb);

        //Rooted
        appendLine("Rooted", String.valueOf(StorageMigrationJob.isRooted()), sb);

        // Xposed
        boolean isXposedRunning = false;
        // First check: if the bridge jar exists at the fixed system path, it is loaded through a
        // DexClassLoader that uses the app's private "dex" directory. The static getXposedVersion
        // method is then invoked reflectively with a null receiver, and any non-null result counts
        // as running. Any Throwable, such as a class-loading or reflection error, leaves the flag
        // false.
        try {
            final String xposedJarLocation = "/system/framework/XposedBridge.jar";
            final File jarFile = new File(xposedJarLocation);
            if (jarFile.exists()) {
                File dexOutputDir = Evernote.getAppContext().getDir("dex", Context.MODE_PRIVATE);
                DexClassLoader dexClassLoader = new DexClassLoader(jarFile.getPath(), dexOutputDir.getPath(), null, ClassLoader.getSystemClassLoader());
                Class XposedHelpers = dexClassLoader.loadClass("de.robv.android.xposed.XposedBridge");
                Method getXposedVersionMethod = XposedHelpers.getDeclaredMethod("getXposedVersion");
                if (!getXposedVersionMethod.isAccessible()) {
                    getXposedVersionMethod.setAccessible(true);
                }
                Object result = getXposedVersionMethod.invoke(null);
                if (result != null) {
                    isXposedRunning = true;
                }
            }
        } catch (Throwable tr) {
           // Ignore
        }

        // Used only when the jar check did not succeed. It scans the current thread's stack trace
        // text for the bridge's main entry frame.
        if (!isXposedRunning) {
            try {
                // Fall back to looking for Xposed in the call stack
                isXposedRunning = Arrays.toString(Thread.currentThread().getStackTrace()).contains("XposedBridge.main");
            } catch (Throwable t) {
                // Ignore
            }
        }

        appendLine("Xposed", String.valueOf(isXposedRunning), sb);

        // Prints every registered metadata entry. If the map changes mid-iteration, the lines
        // already written stay, the rest are dropped and a warning is logged.
        try {
            for (Map.Entry<String, String> entry : metadata.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                appendLine(key, value, sb);
            }
        } catch (ConcurrentModificationException e) {
            log.warn("Additional metadata map modified while writing", e);
        }

        sb.append("");
    }

    // Logs a non-null message as an error and appends "\n" plus the message to the caller's
    // builder in place. A null message does nothing. The only caller in this file, zipNoteLogs,
    // passes its own non-null builder, so the note appears in the zipped summary.
    private static void logAndAppend(
            String message,
            StringBuilder extra) {
        if (null != message) {
            log.error(message, null);

            if (null == extra) {
                extra = new StringBuilder();
            }

            extra.append("\n").append(message);
        }
    }

    /**
     * Append the account and database info of the given account.
     * @param account the account to describe
     * @param text the report text to append to
     * @param context the running Context
     * @param includeBusinessInfo true to also include email and username
     */
    private static void appendAccountInfo(final Account2 account, final StringBuilder text, final Context context, boolean includeBusinessInfo ) {
        // User ID
        text.append("Account Info\n");
        text.append("");
        // The user id is always written. Email and username follow only when includeBusinessInfo
        // is true.
        appendLine("UserId", Long.toString(account.getUserId()), text);

        if (includeBusinessInfo) {
            appendLine("Email", account.getAccountInfo().getEmail(), text);
            appendLine("Username", account.getAccountInfo().getUsername(), text);
        }

        // Business account info
        appendLine("Business Context", Boolean.toString(account.isExpired()), text);
        {
            boolean valueL = account.getAccountInfo().hasBusinessIdOnly();
            appendLine("Business Only Account", Boolean.toString(valueL), text);
        }
        {
            boolean valueM = account.isSecondary();
            appendLine("Legacy Business Account", Boolean.toString(valueM), text);
        }

        // The account's service host.
        appendLine("Service", account.getAccountInfo().getServiceHost(), text);

        // Database
        boolean isDbValid = false;
        // One db and one cursor variable are reused by every query below. Each query's finally
        // block closes the cursor and resets it to null so the next query starts clean.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // The labeled block lets a non-AccountDbHelper database skip the whole database section,
        // pref path and counts included. isDbValid then stays false, so the later ENML and events
        // queries are skipped too.
        dbInfo:
        {
            try {
                SQLiteOpenHelper dbh = account.getDatabase();
                if (!(dbh instanceof AccountDbHelper)) {
                    // without the account's own database helper the database section is skipped
                    break dbInfo;
                }
                db = ((AccountDbHelper) dbh).openDatabase(false);
                String path = db.getPath();
                appendLine("Path from DB instance", path, text);
                // get the database version
                String dbVersion = Integer.toString(db.getVersion());
                appendLine("Version", dbVersion, text);
                String isReadOnly = Boolean.toString(db.isReadOnly());
                appendLine("Read only", isReadOnly, text);
            } catch (Exception e) {
                String exMsg = e.toString();
                appendLine("Failed to get writable DB", exMsg, text);
            }
            // even db instance is broken, perhaps it's still possible to read info about file path etc...
            isDbValid = db != null;

            try {
                String dbPrefPath = account.getAccountInfo().getDbPath();

                appendLine("DB pref Path", dbPrefPath, text);
                // A null or empty stored path skips the file checks. The size is in bytes and
                // lastModified uses the default time zone.
                if (!TextUtils.isEmpty(dbPrefPath)) {
                    File file = new File(dbPrefPath);
                    boolean exists = file.exists();
                    appendLine("DB file on sdcard exists", Boolean.toString(exists), text);
                    if (exists) {
                        long fileSize = file.length();
                        appendLine("DB size in bytes", Long.toString(fileSize), text);
                        Date lastModifiedDate = new Date(file.lastModified());
                        appendLine("lastModified", lastModifiedDate.toString(), text);
                    }
                }
            } catch (Exception e) {
                String exMsg = e.toString();
                appendLine("Error getting db values", exMsg, text);
                log.error(new StringBuilder("error while fetching db: ").append(e).toString(), e);
            }

            // Each count queries the notes provider with a guid-only projection and uses
            // cursor.getCount(). A null cursor counts as 0, and an exception's text is written in
            // place of the number.
            if (isDbValid) {
                // Note count
                try {
                    cursor = account.getNotesProvider().query(
                            Uri.withAppendedPath(ProviderContract.CONTENT_URI, "allnotes"),
                            new String[]{"guid"},
                            null,
                            null,
                            null);
                    String cntNotes = Integer.toString(null != cursor ? cursor.getCount() : 0);
                    appendLine("Notes count", cntNotes, text);
                } catch (Exception e) {
                    String exMsg = e.toString();
                    appendLine("Notes count", exMsg, text);
                    log.error("getDBStatus()::Note count=", e);
                } finally {
                    if (null != cursor) {
                        cursor.close();
                        cursor = null;
                    }
                }

                // Resource count
                try {
                    cursor = account.getNotesProvider().query(ProviderContract.ResourcesTable.CONTENT_URI,
                            new String[]{"guid"},
                            null,
                            null,
                            null);
                    String cntNoteRes = Integer.toString(null != cursor ? cursor.getCount() : 0);
                    appendLine("Resource count", cntNoteRes, text);
                } catch (Exception e) {
                    String exMsg = e.toString();
                    appendLine("Resource count", exMsg, text);
                    log.error("getDBStatus()::Resource count", e);
                } finally {
                    if (null != cursor) {
                        cursor.close();
                        cursor = null;
                    }
                }

                try {
                    cursor = account.getNotesProvider().query(Uri.withAppendedPath(ProviderContract.CONTENT_URI,
                            "alllinkednotes"), new String[]{"guid",}, null, null, null);
                    String cntAllLinkedNotes = Integer.toString(null != cursor ? cursor.getCount() : 0);
                    appendLine("Linked Notes count", cntAllLinkedNotes, text);
                } catch (Exception e) {
                    String exMsg = e.toString();
                    appendLine("Linked Notes count", exMsg, text);
                    log.error("getDBStatus()::Linked Notes count=", e);
                } finally {
                    if (null != cursor) {
                        cursor.close();
                        cursor = null;
                    }
                }

                try {
                    cursor = account.getNotesProvider().query(ProviderContract.NoteResourcesTable.CONTENT_URI,
                            new String[]{"guid"}, null, null, null);
                    String cntNoteRes = Integer.toString(null != cursor ? cursor.getCount() : 0);
                    appendLine("Linked Resource count", cntNoteRes, text);
                } catch (Exception e) {
                    String exMsg = e.toString();
                    appendLine("Linked Resource count", exMsg, text);
                    log.error("getDBStatus()::Linked Resource", e);
                } finally {
                    if (null != cursor) {
                        cursor.close();
                        cursor = null;
                    }
                }
            }
        }


        // Sync and accessibility settings are written whatever state the database is in.
        String enabled = Boolean.toString(SyncScheduler.getInstance().isAutoSyncEnabled(context));

        appendLine("Auto Sync Enabled", enabled, text);
        appendLine("Master Sync Enabled", Boolean.toString(ContentResolver.getMasterSyncAutomatically()), text);
        SharedPreferences prefs = AppPreferences.getAppPreferences(context);
        // Prints "NOT SET" when the preference has never been stored.
        appendLine("Sync Interval", prefs.getString("sync_interval", "NOT SET"), text);
        String accessibilityEnabled = "" + AccessibilityHelper.isEnabled(context);
        appendLine("Accessibility", accessibilityEnabled, text);

        if (!SearchUtils.isOfflineSearchEnabled()) {
            text.append("Offline Search is deactivated \n");
        } else {
            text.append("Offline Search is activated \n");
            boolean indexReady = account.getAccountInfo().isSearchIndexed();
            if(indexReady){
                text.append("Offline Search Index is ready \n");
            }
            // ENML COUNT is the number of note-content rows whose content_id is "enml". RES COUNT
            // counts rows that are neither "enml" nor "meta". A failing query silently omits its
            // line.
            if (isDbValid) {
                cursor = null;
                try {
                    cursor = account.getNotesProvider().query(
                            ProviderContract.NoteContentTable.CONTENT_URI,
                            new String[]{"note_guid"},
                            "content_id =? ",
                            new String[]{"enml"},
                            null);

                    if (null != cursor) {
                        text.append("ENML COUNT=").append(cursor.getCount()).append("\n");
                    }
                } catch (Exception e) {
                    // ignore
                } finally {
                    if (null != cursor) {
                        cursor.close();
                        cursor = null;
                    }
                }

                try {
                    cursor = account.getNotesProvider().query(
                            ProviderContract.NoteContentTable.CONTENT_URI,
                            new String[]{"note_guid"},
                            "content_id <> 'enml' AND content_id <> 'meta'",
                            null,
                            null);

                    if (null != cursor) {
                        text.append("RES COUNT=").append(cursor.getCount()).append("\n");
                    }
                } catch (Exception e) {
                    // ignore
                } finally {
                    if (null != cursor) {
                        cursor.close();
                        cursor = null;
                    }
                }
            }
        }

        // Each events row is written through appendExceptionRow. An empty table makes moveToFirst
        // return false and writes nothing. A failure partway keeps the rows already appended.
        if (isDbValid) {
            try {
                cursor = account.getNotesProvider().query(ProviderContract.EventsTable.CONTENT_URI, eventColumns, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        appendExceptionRow(text, cursor);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                // Don't attempt to report errors in here.
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        text.append("");
    }

    /**
     * Build a "feedback" report based on all the attached report text.
     * @param account the user Account.
     * @param context the running Context.
     * @param filePath note file path. Could be null if not a note body feedback.
     * @param showAllLogs flag passed on to the ENML file lookup.
     * @return the generated support ticket
     */
    public static SupportTicket buildFeedbackReport(Account2 account, Context context, String filePath, boolean showAllLogs) {
        // Passing true puts every account first, with email and username, ahead of the device
        // section.
        StringBuilder stringBuilder = new StringBuilder(buildReportText(context, true));
        // Two platform line separators end the summary before it becomes the zip's summary.txt.
        String reportText = stringBuilder.append(lineSeparator).append(lineSeparator).toString();
        SupportTicket result = new SupportTicket();
        int temp = CrashReporter.NONE;
        String x = "";
        result.setApplicationVersion(x);

        File zippedLogsFile = null;
        // A null or empty filePath zips all logs for every account; otherwise only the given
        // note's ENML file, this account's database and the log list are zipped.
        if (TextUtils.isEmpty(filePath)) {
            // no file passed in, attempt to zip all the logs and attach
            zippedLogsFile = zipAllLogs(context, reportText);
        } else {
            zippedLogsFile = zipNoteLogs(account,context, reportText, filePath, showAllLogs);
        }

        // The log attachment is set only when a zip File came back. That file may hold only part
        // of the intended entries, because zipFiles skips entries that fail.
        if (zippedLogsFile != null) {
            LogFileAttachment attachment = new LogFileAttachment(
                    account,
                    null,
                    Uri.fromFile(zippedLogsFile)
            );
            result.setLogFile(attachment);
        }

        // get the OS version
        String osInfo = Build.VERSION.RELEASE;
        result.setOsInfo(osInfo);

        String deviceInfo = Build.DEVICE;
        result.setDeviceInfo(deviceInfo);

        // The carrier is set only when a telephony service exists and reports a non-empty operator
        // name.
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tMgr != null) {
            String carrier = tMgr.getNetworkOperatorName();
            if (!TextUtils.isEmpty(carrier)) {
                result.setCarrierInfo(carrier);
            }
        }
        return result;
    }

    private static File zipFiles(ArrayList<File> sourceFiles, CharSequence report) {
        File resultsFile = null;
        // One 1 KiB buffer is reused to copy every file into the zip.
        byte[] buff = new byte[1024];
        log.debug("Zipping files: " + sourceFiles, null);
        ZipOutputStream zipper = null;
        try {
            // The zip always goes to logs.zip in the directory from getDirectory(0, true). Any
            // earlier zip there is deleted first, so each report replaces the previous one.
            File outDir = new File(AccountUtils.file().getDirectory(0, true)+"/logs.zip");
            resultsFile = outDir;
            if (outDir.exists()) {
                outDir.delete();
            }
            zipper = new ZipOutputStream(new FileOutputStream(outDir));

            // add report if present
            if (!TextUtils.isEmpty(report)) {
                try {
                    zipper.putNextEntry(new ZipEntry("summary.txt"));
                    zipper.write(report.toString().getBytes());
                    zipper.closeEntry();
                } catch (IOException ioe) {
                    // continue without the report file
                }
            }

            // add all the rest of the files passed in
            for (File file : sourceFiles) {
                // The stream is opened outside the inner try, so a missing file throws to the
                // outer catch. That ends the loop, and the entries already written are kept.
                FileInputStream streamIn = new FileInputStream(file);
                try {
                    log.debug("Adding file to zip: " + file, null);
                    String filePath = file.getName();
                    // Entries use only the file name, without directories, and one leading dot is
                    // removed, for example ".app.log" gives "app.log". Two files with the same
                    // resulting name make putNextEntry throw, and the second file is skipped.
                    if (filePath.startsWith(".")) {
                        // Remove leading for all files
                        filePath = filePath.substring(1);
                    }

                    zipper.putNextEntry(new ZipEntry(filePath));
                    int count = 0;
                    // Copies until read returns -1 at the end of the stream.
                    while ((count = streamIn.read(buff)) > 0) {
                        zipper.write(buff, 0, count);
                    }
                    zipper.closeEntry();
                } catch (IOException ioe) {
                    // skip this file and go on with the next one
                } finally {
                    try {
                        streamIn.close();
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        } catch (IOException ioe) {
            // continue w/ whatever logs we managed to get into the zip
        } finally {
            // Closing in finally writes the zip's central directory even after an earlier failure,
            // so the partial zip stays readable. The file reference is returned either way.
            if (zipper != null) {
                try {
                    zipper.flush();
                    zipper.close();
                } catch (Exception e) {
                    // give up
                }
            }
        }

        return resultsFile;
    }


    @NonNull
    private static ArrayList<File> collectDbFiles(Account2 account, Context context) {
        // Starts from a copy of LogFileList's files. zipAllLogs calls this once per account, so
        // those same log files repeat, and zipFiles skips the repeated entry names.
        ArrayList<File> sourceFiles = new ArrayList<>(LogFileList.getFiles());
        if (!Evernote.isOfflineMode()) {
            try {
                AccountInfo2 info = account.getAccountInfo();
                File dbFile = new File(AccountDbHelper.getDbFilePath(context, info));
                if (dbFile.exists()) {
                    // only zip the DB file if its size is not huge
                    if (dbFile.length() < 8 * 1024 * 1024) {
                        sourceFiles.add(dbFile);
                        log.debug("db file is added: " + dbFile, null);
                    } else {
                        log.debug("db file is too big to be added into zipped list", null);
                    }
                }
            } catch (Throwable tr) {
                log.debug("error while db file add into zipped list", null);
            }
        }
        return sourceFiles;
    }

    /**
     * Collect all Evernote device logs files to be zipped together
     * along with the note enml file and db file
     * @param account the user Account
     * @param context Application context
     * @param mCurrentReportText Summary text
     * @param noteFilePath Note enml file Path
     * @param previewOnly flag passed on to the ENML file lookup.
     * @return Compressed File
     */
    @NonNull
    public static File zipNoteLogs(Account2 account,Context context, String mCurrentReportText, String noteFilePath, boolean previewOnly) {
        // The report is copied so that problems finding the ENML file can be appended to this
        // zip's summary without touching the caller's text.
        StringBuilder sb = new StringBuilder(mCurrentReportText);
        ArrayList<File> sourceFiles = collectDbFiles(account,context);

        // Try to extract the ENML file from the requested note
        if (null != account) {
            try {
                // The note's file path and the previewOnly flag go to the linked-notebook
                // provider's lookup. An empty or missing result is recorded in the summary instead
                // of failing the report.
                String enmlPath = account.getLinkedNotebookProvider().getNoteFilePath(noteFilePath, previewOnly, false, false);
                if (!TextUtils.isEmpty(enmlPath)) {
                    File enmlFile = new File(enmlPath);
                    // check to ensure the ENML file exists, sometimes it may not
                    if (enmlFile.exists()) {
                        sourceFiles.add(enmlFile);
                    } else {
                        String msg = "ENML file path does not exist";
                        logAndAppend(msg, sb);
                    }
                } else {
                    String msg = "ENML file path is empty";
                    logAndAppend(msg, sb);
                }
            } catch (Exception ex) {
                // Give up and just send logs.
                String msg = "Error getting ENML file for " + noteFilePath;
                logAndAppend(msg, sb);
            }
        }

        // return the ZIP file + ENML file
        return zipFiles(sourceFiles, sb.toString());
    }

    public static File zipAllLogs(Context context, CharSequence mCurrentReportText) {
        // Database and log files for each account go in first, then the log manager's files.
        final ArrayList<File> sourceFiles = new ArrayList<>();

        // Add the DB files first
        for (Iterator iterator = AccountUtils.accountManager().getAccounts().iterator(); iterator.hasNext();) {
            Account2 account = (Account2) iterator.next();
            sourceFiles.addAll(collectDbFiles(account, context));
        }

        // Now add the existing log files
        sourceFiles.addAll((List) ComponentResolver.INSTANCE.getFromContext(context, LogComponent.class)
                .getLogManager()
                .flushAndGetLogFiles()
                .flattenAsObservable(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object objectFileMap) throws Exception {
                        return ((Map) objectFileMap).values();
                    }
                })
                .filter(new io.reactivex.functions.Predicate() {
                    @Override
                    public boolean test(Object file) throws Exception {
                        return ((File) file).exists();
                    }
                })
                .toList()
                .blockingGet());

        return zipFiles(sourceFiles, mCurrentReportText);
    }

    /** True when one of the signed-in accounts is a business user (their reports name the account). */
    private static boolean hasBusinessAccount() {
        // Returns at the first business user and is false when no accounts are listed.
        for (Account2 account : AccountUtils.accountManager().getAccountList(true)) {
            if (account.getAccountInfo().isBusinessUser()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Build device report text only
     */
    public static String buildReportText(Context context, boolean needBusinessError) {
        StringBuilder text = new StringBuilder();

        // Business account info
        if (needBusinessError || hasBusinessAccount()) {
            for (Iterator it = AccountUtils.accountManager().getAccounts().iterator(); it.hasNext();) {
                final Account2 account = (Account2) it.next();
                appendAccountInfo(account, text, context, true);
            }

            text.append("\n");

            appendDeviceInfo(text, context);
        } else {
            // Device info
            appendDeviceInfo(text, context);

            text.append("\n");

            final List<Account2> accountList = AccountUtils.accountManager().getAccountList(true);
            for (Account2 account : accountList) {
                appendAccountInfo(account, text, context, false);
            }
        }

        text.append("\n");
        // The crash-log breadcrumbs always end the report, whichever layout was chosen.
        text.append("Breadcrumbs\n");
        text.append("");
        text.append(CrashLog.getBreadcrumbs());
        text.append("");

        return text.toString();
    }
}
