/*
 * Downloads one request according to its type. RESOURCE reads through a client session into a temp
 * file and renames it to the destination. BITMAP decodes the HTTP response, whole or one region,
 * into the request's bitmap field. SOURCE hands the open response source to the request's
 * listeners. EXTERNAL_URL streams the body to the destination plus ".tmp" and then renames it.
 * Each successful path reports elapsed milliseconds to the shared DownloadManager through
 * recordStats, and any other type throws.
 */
package app.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountComponent;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.sync.TokenSourceHolder;
import com.evernote.ui.gallery.GalleryUtils;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import app.component.ComponentResolver;
import com.evernote.util.HttpRequestHelper;
import logging2.Logger2;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;
import util.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpDownloader implements ResourceDownloader {
    protected static final Logger2 LOG = Logger2.forClass(HttpDownloader.class);
    /**
     * Receives timing and byte counts after downloads finish; assigned by the constructor.
     */
    protected DownloadManager stats;

    public HttpDownloader(DownloadManager stats) {
        this.stats = stats;
    }

    /**
     * Returns the byte count for RESOURCE and EXTERNAL_URL, and 0 for BITMAP and SOURCE. For
     * SOURCE an HTTP error status is reported to the listeners instead of being thrown.
     */
    @Override
    public long download(DownloadRequest downloadRequest) throws Exception {
        if (downloadRequest.type == DownloadRequest.Type.RESOURCE) {
            LOG.info("HttpConnectionManager download resource " + downloadRequest.toString(), null);
            // Data goes to a temp file first, so the destination path is created only by the
            // rename below, after the bytes are synced.
            File file = DisplayUtils.createTempFile();
            FileOutputStream fileOutputStream2 = new FileOutputStream(file);
            long len;

            try {
                BufferedOutputStream out = new BufferedOutputStream(fileOutputStream2);
                Context appContext = Evernote.getAppContext();
                long start = System.nanoTime();
                // The session comes from the request's account; the params below can swap it for a
                // more specific one.
                EvernoteSession asyncSession = EvernoteService.getSession(appContext, downloadRequest.account.getAccountInfo());

                boolean isLinked = false;
                String notebookGuid = null;
                String singleNoteStoreUrl = null;
                String publicNoteUrl = null;
                String noteGuid = null;
                // params is optional, and each key is read only when present. A present value of
                // the wrong type throws ClassCastException at its cast.
                if (downloadRequest.params != null) {
                    Object extra = downloadRequest.params.get("is_linked");
                    if (extra != null) {
                        isLinked = (Boolean) extra;
                    }

                    extra = downloadRequest.params.get("notebook_guid");
                    if (extra != null) {
                        notebookGuid = (String) extra;
                    }

                    extra = downloadRequest.params.get("SINGLE_NOTE_STORE_URL");
                    if (extra != null) {
                        singleNoteStoreUrl = (String) extra;
                    }

                    extra = downloadRequest.params.get("PUBLIC_NOTE_URL");
                    // Unlike the other keys, an empty public note URL counts as absent, because
                    // TextUtils.isEmpty is true for both null and "".
                    if (!TextUtils.isEmpty((CharSequence) extra)) {
                        publicNoteUrl = (String) extra;
                    }

                    extra = downloadRequest.params.get("note_guid");
                    if (extra != null) {
                        noteGuid = (String) extra;
                    }
                }

                // pick the session that can read this resource
                BaseSession clientNote2 = asyncSession;
                // Precedence is linked notebook, then single note store URL, then public note URL.
                // With none of these, the account's own session is used.
                if (isLinked) {
                    clientNote2 = asyncSession.getLinkedNotebookSession(notebookGuid);
                } else if (!TextUtils.isEmpty(singleNoteStoreUrl)) {
                    clientNote2 = asyncSession.getSingleSession(singleNoteStoreUrl, noteGuid);
                } else if (!TextUtils.isEmpty(publicNoteUrl)) {
                    clientNote2 = asyncSession.getSingleSessionForPublicNote(PublicNoteUrl.fromUri(Uri.parse(publicNoteUrl)));
                }

                // The value from readResource is both the byte count reported to stats and the
                // method's return value.
                len = clientNote2.readResource(downloadRequest.uri.toString(), out);
                long end = System.nanoTime();
                // Nanoseconds divided by 1,000,000 give milliseconds. For example, 250,000,000 ns
                // is recorded as 250 ms.
                this.stats.recordStats((end - start) / 1000000L, len);

                // Flush must come before the fsync, or buffered bytes would not yet be in the file
                // being synced. The sync puts the data on disk before the rename.
                out.flush();
                fileOutputStream2.getFD().sync();
                out.close();
            } catch (Exception pe) {
                try {
                    fileOutputStream2.close();
                } catch (Throwable t) {
                }
                throw pe;
            }

            // renameTo signals failure by returning false rather than throwing, so the false
            // result is turned into an IOException.
            if (!file.renameTo(new File(downloadRequest.destination))) {
                throw new IOException("unable to move downloaded file to " + downloadRequest.destination);
            }
            LOG.info("HttpConnectionManager download done ", null);
            return len;
        } else if (downloadRequest.type == DownloadRequest.Type.BITMAP) {
            long start = System.nanoTime();
            // This branch reads params without a null check. Options and rect may each be null,
            // and a null rect decodes the whole image.
            BitmapFactory.Options options = (BitmapFactory.Options) downloadRequest.params.get("BITMAP_OPTIONS");
            Rect rect = (Rect) downloadRequest.params.get("BITMAP_RECT");

            long entityLength = 0;
            InputStream entityRead = null;
            Bitmap b = null;
            ResponseBody responseBody = null;

            try {

                Request.Builder builder = new Request.Builder();
                builder.url(downloadRequest.uri.toString());

                Response response = AccountUtils.httpClient().newCall(builder.build()).execute();
                responseBody = response.body();

                // A non-2xx status or a missing body goes to the else branch, which throws with
                // the status code.
                if (response.isSuccessful() && responseBody != null) {

                    entityRead = responseBody.byteStream();
                    // contentLength is -1 when the server gives no length. Here it is used only in
                    // the log line.
                    entityLength = responseBody.contentLength();

                    if (rect == null) {
                        b = BitmapFactory.decodeStream(entityRead, null, options);
                    } else {
                        // The region decoder decodes only the pixels inside rect instead of the
                        // whole image.
                        final BitmapRegionDecoder decoder =
                                BitmapRegionDecoder.newInstance(entityRead, false);
                        b = decoder.decodeRegion(rect, options);
                    }

                    LOG.info("HTTP Response in " + (System.nanoTime() - start) / 1000000
                            + "ms, totallen=" + 0 + "content-len =" + entityLength, null);
                }

                else
                {
                    IoUtils.closeQuietly(responseBody);
                    throw new IOException("HTTP Response code: " + response.code());
                }

            } catch (Exception ex) {
                LOG.error("Exception getting entity for " + downloadRequest.uri + "::" + (System.nanoTime() - start) / 1000000 + "ms, total Read: " + 0 + "::error=", ex);
                throw ex;
            } finally {
                // The body is closed on every path, including success, because decoding has
                // already consumed the stream by this point.
                IoUtils.closeQuietly(responseBody);
            }

            long end = System.nanoTime();
            // Zero bytes are recorded because this path does not count what it read.
            this.stats.recordStats((end - start) / 1000000, 0L);

            // The bitmap is returned through the request object; the returned 0 is not a length.
            downloadRequest.bitmap = b;
            return 0;
        } else if (downloadRequest.type == DownloadRequest.Type.SOURCE) {
            long start = System.nanoTime();

            BufferedSource source = null;
            String uri = downloadRequest.uri.toString();

            Request.Builder builder = new Request.Builder();

            // A token needs both an account and a resolvable account component. Without either,
            // url stays null and the URI is requested unchanged.
            Account2 account = downloadRequest.account;
            String token = null;
            String url = null;
            if (account != null) {
                Context appContext = Evernote.getAppContext();
                TokenSourceHolder component = GalleryUtils.INSTANCE.findAccountComponent(
                        ComponentResolver.INSTANCE, appContext, account);
                BaseSession session = EvernoteService.getSession(appContext,
                        account.getAccountInfo());
                if (component != null) {
                    // blockingFirst blocks the calling thread until the token source emits its
                    // first value.
                    token = component.getTokenSource().getTokenObservable().blockingFirst();
                    url = session.getServiceUrl();
                }
            }

            // service URLs go through setAuthToken so the request carries the auth cookie
            if (url != null && token != null && isServiceUri(uri, url)) {
                StringBuilder log = new StringBuilder();
                log.append(url);
                log.append("/setAuthToken?auth=");
                log.append(Uri.encode(token));
                log.append("&redirect=");
                log.append(Uri.encode(uri));
                builder.url(log.toString());
                // Throws NullPointerException when no cookie helper is available, before the
                // header is added.
                Objects.requireNonNull(AccountUtils.cookieUtil());
                builder.addHeader("Cookie", "auth=" + token);
            } else {
                builder.url(uri);
            }

            Response response;
            ResponseBody responseBody;

            // A failure to execute the request is logged and rethrown, and the listeners are not
            // notified.
            try {
                response = AccountUtils.httpClient().newCall(builder.build()).execute();
                responseBody = response.body();
            } catch (Exception e2) {
                LOG.error("downloadAsSource:exception trying to execute request for " + downloadRequest.uri + " : " + e2.getMessage(), e2);
                throw e2;
            }

            // Success notifies the listeners with event code 20 and status 200. Any other status
            // notifies with 21 and the real code, and the method returns normally.
            if (response.isSuccessful()) {
                long entityLength = 0;

                try {
                    // The source is not read here. It is handed open to the listeners, and
                    // notifyClients closes it once they have all returned.
                    source = responseBody.source();
                    entityLength = responseBody.contentLength();

                    LOG.info("HTTP Response in " + (System.nanoTime() - start) / 1000000 + "ms, content-len =" + entityLength, null);
                } catch (Exception e) {
                    // If getting the source fails, the body is closed before rethrowing, so the
                    // connection is not left open.
                    IoUtils.closeQuietly(responseBody);
                    LOG.error("Exception getting entity for " + downloadRequest.uri + "::" + (System.nanoTime() - start) / 1000000 + "ms ::error=", e);
                    throw e;
                }

                long end = System.nanoTime();
                this.stats.recordStats((end - start) / 1000000L, 0L);

                try {
                    // Errors from individual listeners are already caught inside notifyClients;
                    // this catch only logs anything else, and the method still returns 0.
                    notifyClients(downloadRequest, 20, 200, source, entityLength);
                } catch (Exception e3) {
                    LOG.error("HttpConnectionManager", e3);
                }
            } else {
                IoUtils.closeQuietly(responseBody);

                try {
                    notifyClients(downloadRequest, 21, response.code(), null, 0);
                } catch (Exception e3) {
                    LOG.error("unable to notify...", null);
                }
            }
            return 0;
        } else if (downloadRequest.type == DownloadRequest.Type.EXTERNAL_URL) {

            // Stays null until the temp file is opened, and is reset to null once closed. The
            // outer handler uses it to decide whether a partial file needs removing.
            FileOutputStream fileOutputStream2 = null;
            // The temp file sits beside the destination, for example x.jpg is written as x.jpg.tmp
            // first.
            String uri = downloadRequest.destination + ".tmp";
            long start = System.nanoTime();
            long total = 0;

            ResponseBody responseBody = null;

            try {
                try {
                    Request.Builder builder = HttpRequestHelper.createRequestBuilder(downloadRequest.uri.toString());

                    Response response = AccountUtils.httpClient().newCall(builder.build()).execute();
                    responseBody = response.body();

                    if (response.isSuccessful()) {
                        final MediaType requestType;
                        // When the response has a content type, setFileName receives it as
                        // type/subtype, for example image/png.
                        if (responseBody != null && (requestType = responseBody.contentType()) != null) {
                            downloadRequest.setFileName(requestType.type() + '/' + requestType.subtype());
                        }
                        // This length appears only in the log. writeAll below returns the number
                        // of bytes actually copied, which becomes the return value.
                        long l4 = responseBody.contentLength();
                        fileOutputStream2 = new FileOutputStream(uri);
                        BufferedSink out = Okio.buffer(Okio.sink(fileOutputStream2));
                        total = out.writeAll(responseBody.source());
                        out.flush();
                        // The file is synced before the rename, so the destination holds complete
                        // data once it appears.
                        fileOutputStream2.getFD().sync();
                        out.close();
                        // already closed; a failure from here on keeps the temp file
                        fileOutputStream2 = null;
                        if (!new File(uri).renameTo(new File(downloadRequest.destination))) {
                            throw new IOException("unable to move downloaded file to " + downloadRequest.destination);
                        }
                        LOG.info(new StringBuilder().append("HTTP Response in ").append((System.nanoTime() - start) / 1000000).append("ms, totallen=").append(total).append("content-len =").append(l4).toString(), null);
                        long end = System.nanoTime();
                        this.stats.recordStats((end - start) / 1000000L, 0L);
                        IoUtils.closeQuietly(responseBody);
                        return total;
                    }

                    else
                    {
                        // This throw is logged by the inner catch and then cleaned up by the outer
                        // one.
                        throw new IOException("HTTP Response code: " + String.valueOf(response.code()));
                    }

                } catch (Exception e) {
                    LOG.error("Exception getting entity for " + downloadRequest.uri + "::" + (System.nanoTime() - start) / 1000000 + "ms, total Read: " + total + "::error=", e);
                    throw e;
                }
            } catch (Throwable t) {
                IoUtils.closeQuietly(responseBody);
                if (fileOutputStream2 != null) {
                    try {
                        fileOutputStream2.close();
                    } catch (Throwable t2) {
                    }
                    try {
                        File file = new File(uri);
                        if (file.exists()) {
                            // The partial file is first renamed with a millisecond-timestamp
                            // suffix, and then that renamed file is deleted.
                            File file1 = new File(uri + "_" + System.currentTimeMillis());
                            file.renameTo(file1);
                            file1.delete();
                        }
                    } catch (Throwable t3) {
                        LOG.error("download:handler error deleting failed file", t3);
                    }
                }
                throw t;
            }
        } else {
            throw new Exception("download type:" + downloadRequest.type + " not supported");
        }
    }

    /**
     * Copies the listener and argument lists while holding the request's lock, then calls the
     * listeners without the lock. Index i of listenerArgs goes with listener i.
     */
    void notifyClients(DownloadRequest downloadRequest, int responseCode, int contentLength, Source source, long extra) {
        Object[] listener, extraData;
        synchronized (downloadRequest) {
            listener = downloadRequest.listeners.toArray();
            extraData = downloadRequest.listenerArgs.toArray();
        }

        Uri mUri = downloadRequest.uri;
        int i = 0;
        while (true) {
            if (i >= listener.length) {
                break;
            }
            try {
                // Only SOURCE requests call listeners. The event code goes in the int slot and the
                // content length in the long slot; the array holds the HTTP status, the source and
                // the request's extra.
                if (downloadRequest.type == DownloadRequest.Type.SOURCE) {
                    ((DownloadListener2) listener[i]).onDownloadEvent(mUri, responseCode, extraData[i], extra, new Object[]{Integer.valueOf(contentLength), source, downloadRequest.getExtra()});
                }
            } catch (Exception e) {
                // A failing listener is logged, and the remaining listeners are still called.
                LOG.error("DownloadManager exception in notifying client," + Thread.currentThread().getName(), e);
            }
            i++;
        }
        // Runs after every listener has returned, so a listener must finish reading the source
        // inside onDownloadEvent.
        IoUtils.closeQuietly(source);
    }

    /**
     * The same constant 100 is returned for every request.
     */
    public int getPriority() {
        return 100;
    }

    /**
     * True only when scheme and host match ignoring case and the ports are equal. getPort is -1
     * when no port is written, so an explicit default port does not match an omitted one.
     */
    private static boolean isServiceUri(String uri, String serviceUrl) {
        Uri target = Uri.parse(uri);
        Uri service = Uri.parse(serviceUrl);
        String host = service.getHost();
        String scheme = service.getScheme();
        return host != null && scheme != null
                && host.equalsIgnoreCase(target.getHost())
                && scheme.equalsIgnoreCase(target.getScheme())
                && service.getPort() == target.getPort();
    }

    /**
     * Does nothing; the downloader keeps no per-download state between calls.
     */
    @Override
    public void stop() {

    }
}
