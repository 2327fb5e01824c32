/*
 * Runnable that writes one image's bytes into a pipe descriptor for a content provider request. It
 * finds the image file for the media item, then has the provider prepare an output file from the
 * request's key and options. It reads that output fully into memory, writes it to descriptor 1,
 * and closes that descriptor.
 */
package com.evernote.android.collect;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.evernote.android.media.processor.MediaProcessorItem;
import com.evernote.android.multishotcamera.util.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class PipeWriter implements Runnable {
    final CollectContentProvider.PipeRequest state;
    final ParcelFileDescriptor[] descriptors;
    final Uri uri;
    final Object item;

    PipeWriter(CollectContentProvider.PipeRequest pipeRequest, ParcelFileDescriptor[] descriptors, Uri uri, Object obj) {
        this.state = pipeRequest;
        this.descriptors = descriptors;
        this.uri = uri;
        this.item = obj;
    }

    @Override
    public void run() {
        // Only index 1 is written and closed here; whoever reads the other end sees end of data
        // once it is closed.
        ParcelFileDescriptor descriptor = this.descriptors[1];
        // These casts come before the try, so a state or item of another type throws out of run()
        // rather than being logged.
        CollectContentProvider.ImagePipeRequest request = (CollectContentProvider.ImagePipeRequest) this.state;
        MediaProcessorItem mediaItem = (MediaProcessorItem) this.item;
        logging3.Timber.log(3, null, null, String.format("openPipeHelper call %d uri %s, final id %d ", request.callId, this.uri, mediaItem.getId()));
        FileOutputStream fileOutputStream = null;
        try {
            File file = request.imageManager.getImageFile(mediaItem, request.params.source.getProcessorItemType());
            File output = request.provider.prepareFile(request.params.key, file, request.params.options);
            byte[] data = IoUtil.readStream(new FileInputStream(output));
            fileOutputStream = new FileOutputStream(descriptor.getFileDescriptor());
            // A null result writes nothing, leaving the reader with an empty stream.
            if (data != null) {
                logging3.Timber.log(3, null, null, String.format("openPipeHelper call %d got data, length %d", request.callId, data.length));
                fileOutputStream.write(data);
            } else {
                logging3.Timber.log(3, null, null, String.format("openPipeHelper call %d data is null", request.callId));
            }
            logging3.Timber.log(3, null, null, String.format("openPipeHelper call %d finished %s", request.callId, this.uri));
        } catch (Exception e) {
            // Any failure is only logged; the descriptor is still closed below, so the reader gets
            // a short or empty stream.
            logging3.Timber.log(6, null, e, null);
        } finally {
            // Closes the stream that wraps the descriptor; the separate close below then closes
            // the ParcelFileDescriptor itself.
            IoUtil.close(fileOutputStream);
        }
        try {
            this.descriptors[1].close();
        } catch (IOException e) {
            logging3.Timber.log(6, null, e, null);
        }
    }
}
