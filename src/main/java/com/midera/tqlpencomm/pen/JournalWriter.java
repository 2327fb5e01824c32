/*
 * Background thread that turns queued raw packets into lines of spaced uppercase hex and appends
 * them to log files in a TQL folder on external storage. run polls the entries queue and calls
 * writeEntries, which moves one entry per call into the shared data buffer and writes the buffer
 * once a batch ends. Online and offline packets go to separate files, named from the last four MAC
 * characters and the current date. A successful write empties the buffer and asks the media
 * scanner to index the file.
 */
package com.midera.tqlpencomm.pen;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import app.usb.FileUtils2;
import app.usb.HexUtils;

import com.midera.tqlpencomm.bean.PenStatus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class JournalWriter extends Thread {

    /**
     * Static, so every instance shares this path, resolved once when the class loads.
     */
    private static String externalDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/" + "TQL" + "/";
    private String externalDirOthers;

    private String fileName;
    /**
     * Counts passes of the inner drain loop while five or fewer entries wait. writeEntries resets
     * it to -10, so after a write a small backlog waits 41 passes before the next forced write.
     */
    private int flushCounter;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Holds JournalEntry objects; a concurrent queue lets entries be offered from other threads
     * while this thread polls.
     */
    private ConcurrentLinkedQueue entries = new ConcurrentLinkedQueue();
    private boolean running = true;
    /**
     * Collects hex lines across writeEntries calls until a write succeeds or storage is
     * unavailable.
     */
    StringBuffer data = new StringBuffer();

    @Override
    public void run() {
        try {
            // Runs until interrupted or until running is false, sleeping one second after each
            // drain.
            while (!Thread.currentThread().isInterrupted() && running) {
                // The inner loop does not sleep, so each pass that finds entries counts toward
                // flushCounter at once.
                while (!entries.isEmpty()) {
                    // More than five waiting entries are written at once; a smaller backlog is
                    // written only after flushCounter passes 30.
                    if (entries.size() > 5) {
                        writeEntries();
                    } else {
                        flushCounter++;
                        if (flushCounter > 30) {
                            writeEntries();
                        }
                    }
                }
                Thread.sleep(1000);
            }
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes one entry per call, and writes the buffer out only when the queue is empty, the next
     * entry's online flag differs, or the buffer exceeds 10000 characters.
     */
    private void writeEntries() {
        flushCounter = -10;
        JournalEntry e = (JournalEntry) entries.poll();
        // Each packet becomes one line of spaced uppercase hex bytes, ended by CRLF.
        data.append(HexUtils.toSpacedHexUpper(e.data) + "\r\n");
        // peek runs only on a non-empty queue, because the isEmpty test comes first. A change in
        // the online flag ends the batch, so online and offline lines never share a write.
        if (entries.isEmpty() || data.length() > 10000
                || ((JournalEntry) entries.peek()).online != e.online) {
            boolean success = false;
            String text = data.toString();
            boolean onLine = e.online;
            if (FileUtils2.appContext != null && externalDirOthers == null) {
                externalDirOthers = FileUtils2.appContext.getExternalFilesDir("journal").getAbsolutePath() + "/" + "TQL" + "/";
            }
            if (FileUtils2.appContext != null && FileUtils2.appContext.getPackageManager()
                    .checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", FileUtils2.appContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                String mac = "null";
                // Without a known MAC, the name starts with the literal "null".
                if (!TextUtils.isEmpty(PenStatus.GetInstance().mPenMac)) {
                    mac = PenStatus.GetInstance().mPenMac.replace(":", "");
                    // Keeps the last four characters: AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF and
                    // then EEFF. At least four characters must remain for substring.
                    mac = mac.substring(mac.length() - 4, mac.length()).toUpperCase();
                }
                // The first ten characters of the timestamp are the yyyy-MM-dd date, so each pen
                // and day gets its own file.
                fileName = mac + dateFormat.format(new Date(System.currentTimeMillis())).substring(0, 10);
                if (onLine) {
                    fileName = fileName + "dataOnline.txt";
                } else {
                    fileName = fileName + "dataOffline.txt";
                }
                try {
                    success = FileUtils2.writeText(externalDir + fileName, text, true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                data = new StringBuffer();
            }


            // After a failed write the buffer is kept and its text is retried with the next
            // write; without an app context or storage permission it is discarded.
            if (success) {

                data = new StringBuffer();
                if (FileUtils2.appContext != null) {
                    // Asks the media scanner to index the file that was just written.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File file = new File(externalDir + fileName);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    FileUtils2.appContext.sendBroadcast(intent);
                }

            }

        }

    }

    /**
     * One queued packet: its raw bytes and the online flag that picks the target file.
     */
    static class JournalEntry {
        public byte[] data;
        public boolean online;
    }

}
