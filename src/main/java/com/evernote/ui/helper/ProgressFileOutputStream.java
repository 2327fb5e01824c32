/*
 * A FileOutputStream that broadcasts how many bytes have gone through its three-argument write, at
 * most once per 600 ms. Each report reuses one Intent, overwriting its act, resource_uri and
 * progress extras, and is sent with BroadcastKt.sendAppBroadcast.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.ext.BroadcastKt;

public class ProgressFileOutputStream extends FileOutputStream {

    /**
     * Running total of bytes passed to write; it starts at 0 even when appending to an existing
     * file.
     */
    private int bytesWritten = 0;
    private String resourceUri;
    private int notifyIntervalMs = 600;
    private long lastNotifyTime;
    private int actType = 2;
    private Context context;
    private Intent progressIntent = new Intent();

    public ProgressFileOutputStream(File file, boolean append, String uri, int type, Context context) throws FileNotFoundException {
        super(file, append);
        this.resourceUri = uri;
        this.actType = type;
        this.context = context;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        super.write(buffer, offset, count);
        bytesWritten += count;

        long currentTime = System.currentTimeMillis();
        // lastNotifyTime starts at 0, so the first write always reports; after a report at time T,
        // writes up to T+600 ms stay silent.
        if (currentTime - this.lastNotifyTime > notifyIntervalMs) {
            progressIntent.setAction("com.obnevio.action.NOTIFY_PROGRESS");
            progressIntent.putExtra("act", actType);
            progressIntent.putExtra("resource_uri", resourceUri);
            progressIntent.putExtra("progress", bytesWritten);
            BroadcastKt.sendAppBroadcast(context, progressIntent);
            this.lastNotifyTime = currentTime;
        }
    }

}
