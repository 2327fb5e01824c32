/*
 * Keeps a started service that feeds PDF URIs to one background worker. The worker is created and
 * prepared on the first start command. Each start whose intent carries a data URI enqueues that
 * URI, and the worker is started if it is not alive. START_STICKY asks the system to recreate the
 * service after it is killed.
 */
package com.evernote.pdf.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import pdfproducer.PdfWorker;

public class PDFProducingService extends Service
{
    private PdfWorker worker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onStartCommand having created the worker first.
        worker.shutdown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (worker == null) {
            worker = new PdfWorker(this);
            worker.prepare();
        }

        // A sticky restart delivers a null intent
        Uri path = intent != null ? intent.getData() : null;
        if (path != null) {
            worker.enqueue(path);
        }

        if (!worker.isAlive()) {
            worker.start();
        }

        return START_STICKY;
    }
}
