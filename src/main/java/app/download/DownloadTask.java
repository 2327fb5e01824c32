package app.download;

import logging2.Logger2;

/**
 * Performs one request with the downloader and tells its listeners how it went: event 20 with the
 * length and what the download told about the file, or event 21 with the error. SOURCE requests
 * are told by the downloader itself, while their stream is open.
 */
final class DownloadTask implements Runnable {

    private static final Logger2 LOG = Logger2.forClass(DownloadTask.class);

    static final int EVENT_DONE = 20;
    static final int EVENT_FAILED = 21;

    final DownloadRequest request;
    private final ResourceDownloader downloader;

    DownloadTask(DownloadRequest request, ResourceDownloader downloader) {
        this.request = request;
        this.downloader = downloader;
    }

    @Override
    public void run() {
        long length;
        try {
            length = downloader.download(request);
        } catch (Throwable t) {
            LOG.error("download failed: " + request, t);
            notifyListeners(EVENT_FAILED, 0L, new Object[]{t});
            return;
        }
        if (request.type != DownloadRequest.Type.SOURCE) {
            notifyListeners(EVENT_DONE, length, new Object[]{request.getExtra()});
        }
    }

    private void notifyListeners(int event, long length, Object[] result) {
        Object[] listeners;
        Object[] args;
        synchronized (request) {
            listeners = request.listeners.toArray();
            args = request.listenerArgs.toArray();
        }
        for (int i = 0; i < listeners.length; i++) {
            try {
                ((DownloadListener2) listeners[i]).onDownloadEvent(request.uri, event, args[i], length, result);
            } catch (Exception e) {
                LOG.error("listener failed for " + request, e);
            }
        }
    }

    /** What the pool queues: the task, with its request for PriorityFutureTask's ordering. */
    static final class Wrapper implements Runnable {
        final DownloadRequest request;
        private final DownloadTask task;

        Wrapper(DownloadTask task) {
            this.task = task;
            this.request = task.request;
        }

        @Override
        public void run() {
            task.run();
        }
    }
}
