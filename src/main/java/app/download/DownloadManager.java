package app.download;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account2;

import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import logging2.Logger2;

/**
 * Downloads on a pool of its own threads (an account's, or a feature's with no account): each
 * request is queued by priority, then in the order it came, performed by HttpDownloader, and its
 * listener told of the result (event 20 done, 21 failed). Keeps the time and bytes downloaded.
 */
public class DownloadManager {

    private static final Logger2 LOG = Logger2.forClass(DownloadManager.class);

    private static final int DEFAULT_PRIORITY = 0;

    /** Threads of an account's download manager. */
    private static final int ACCOUNT_THREADS = 2;

    @Nullable
    private final Account2 account;
    private final String name;
    private final PriorityThreadPool pool;
    private final ResourceDownloader downloader = new HttpDownloader(this);
    private final AtomicInteger sequence = new AtomicInteger();

    private long totalMillis;
    private long totalBytes;
    private int downloads;

    public static DownloadManager forAccount(@NonNull Account2 account) {
        return new DownloadManager(account, ACCOUNT_THREADS, "DownloadManager-" + account.getUserId());
    }

    /** [account] may be null for downloads that need no account (plain URLs). */
    public DownloadManager(@Nullable Account2 account, int threads, String name) {
        this.account = account;
        this.name = name;
        AtomicInteger threadCount = new AtomicInteger();
        ThreadFactory threadFactory = runnable -> {
            Thread thread = new Thread(runnable, name + "-" + threadCount.incrementAndGet());
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        };
        pool = new PriorityThreadPool(threads, threads, 30L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<>(11, new PriorityFutureTask.PriorityComparator()), threadFactory);
        pool.allowCoreThreadTimeOut(true);
    }

    /**
     * Fetches [uri] into the file [destination]; [listener] hears event 20 with the length and the
     * body's MIME type in the result list, or 21, with [listenerArg] as its arg. [params] go to the
     * downloader with the request.
     */
    public void download(Uri uri, String destination, DownloadListener2 listener, @Nullable Object listenerArg,
                         @Nullable Map<String, Object> params) {
        DownloadRequest request = new DownloadRequest(DownloadRequest.Type.EXTERNAL_URL, uri, destination, account,
                params, DEFAULT_PRIORITY, sequence.incrementAndGet());
        if (listener != null) {
            request.addListener(listener, listenerArg);
        }
        LOG.debug(name + " queues " + request, null);
        pool.execute(new DownloadTask.Wrapper(new DownloadTask(request, downloader)));
    }

    /** One download took [millis] and brought [bytes] (0 when not counted). */
    synchronized void recordStats(long millis, long bytes) {
        downloads++;
        totalMillis += millis;
        totalBytes += bytes;
        LOG.debug(name + ": " + downloads + " downloads, " + totalBytes + " bytes in " + totalMillis + " ms", null);
    }
}
