/*
 * Loads note snippet text and image thumbnails on a background looper and reports each finished
 * load through ResultListener on a caller-supplied handler. enqueue puts a request at the head of
 * a bounded list and posts a wake-up. Each wake-up takes the newest request, and processMessage
 * fills the LRU text cache and the shared thumbnail cache. It then posts a LoadCompleteRunnable,
 * which lowers pendingCount when it runs. When too many results are waiting on the callback side,
 * the background thread pauses between items. Static helpers build a bitmap directly, falling back
 * to type icons that are loaded once for the whole class, and can do this on a one-off thread.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AccountUtils;
import com.evernote.util.NoteResourceHelper;
import com.evernote.util.TabletUtils;
import com.obnevio.R;

import logging2.Logger2;
import thumbnailcache.ThumbnailCache;
import thumbnailcache.ThumbnailCacheManager;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Loads and generates note thumbnails in the background
 * thread to avoid locking up the UI.
 */
public class ThumbnailLoader {
    protected static final Logger2 LOG = Logger2.forTag(ThumbnailLoader.class.getSimpleName());

    public interface ThumbnailCallback {
        void onThumbnailReady(Bitmap thumbnail);
    }

    public static final int ZERO = 0;

    protected Activity activity = null;
    private ThumbnailCacheManager cache = null;
    /**
     * Maps a note guid to its snippet text; created as an LruCache of 100, and with default sizing
     * each entry counts as one.
     */
    private LruCache<String, String> textCache = null;

    /**
     * clear, reset, trimMemory and setSource swap the cache references, activity, callbackHandler
     * and uri under this lock.
     */
    protected final Object cacheLock = new Object();
    protected final Account2 account;
    /**
     * The icons are shared by every instance and loaded once under the ThumbnailLoader class lock,
     * which the static synchronized getters and the video branch of createThumbnail all take.
     */
    protected static BitmapDrawable audioIcon = null;
    protected static BitmapDrawable daltetroPdfIcon = null;
    protected static BitmapDrawable videoIcon = null;
    protected static BitmapDrawable fileIcon = null;

    protected ResultListener listener = null;

    protected LinkedList<Message> pendingMessages = new LinkedList<>();
    protected final Object queueLock = new Object();
    protected final Object countLock = new Object();
    /**
     * Results posted to callbackHandler but not yet delivered. handleMessage adds one for each
     * result it posts and LoadCompleteRunnable removes one; guarded by countLock.
     */
    protected int pendingCount = 0;
    private int maxQueueSize = 0;

    protected int sleepThreshold = 0;

    public class ThumbnailRequest {
        public String guid;
        public String path, mime;
        public int size;
        public Object payload;
    }

    // Handler that the load results are posted to
    protected Handler callbackHandler;
    /**
     * Every message to this handler, whatever its what, consumes at most one queued request.
     * enqueue posts one wake-up per request, and an empty list cancels the remaining wake-ups.
     */
    protected Handler handler = new Handler(ThreadHelper.getBackgroundLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Message msg2 = null;

            try {
                int pendingCount2;
                synchronized (queueLock) {
                    if (pendingMessages != null && !pendingMessages.isEmpty()) {
                        msg2 = pendingMessages.removeFirst();
                    } else {
                        removeMessages(10);
                    }
                }

                if (msg2 != null) {
                    // The increment mirrors the post in processMessage, which happens only when it
                    // returns true and a listener is set.
                    boolean hadMessage = processMessage(msg2);
                    synchronized (countLock) {
                        if (hadMessage && listener != null) {
                            ++pendingCount;
                        }
                        pendingCount2 = pendingCount;
                    }
                } else {
                    pendingCount2 = 0;
                }

                // With sleepThreshold 10, an eleventh undelivered result makes the loader sleep
                // 200 ms after this item, so the callback thread can catch up.
                if (pendingCount2 > sleepThreshold) {
                    Thread.sleep(200);
                }
            } catch (Exception e) {
            }
        }
    };

    private Uri uri = null;

    public ThumbnailLoader(Activity activity, Account2 account, ResultListener listener, Handler callbackHandler, Uri itemsUri) {
        this.activity = activity;
        this.account = account;
        this.listener = listener;
        int apiLevel = com.evernote.util.CrashReporter.apiLevel;
        cache = getCache();
        textCache = getTextCache();
        uri = itemsUri;
        this.callbackHandler = callbackHandler;
        // Because enqueue drops the tail once the list reaches maxQueueSize, at most 14 requests
        // stay queued on a tablet and 6 on a phone.
        if (TabletUtils.isTablet()) {
            maxQueueSize = 15;
            sleepThreshold = 10;
        } else {
            maxQueueSize = 7;
            sleepThreshold = 10;
        }
    }

    private static synchronized Bitmap getAudioIcon(Context context) {
        if (audioIcon == null) {
            audioIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_audio);
        }
        return audioIcon.getBitmap();
    }

    private ThumbnailCacheManager getCache() {
        if (cache == null) {
            cache = ThumbnailCacheManager.getInstance();
        }
        return cache;
    }

    private static synchronized Bitmap getFileIcon(Context context) {
        if (fileIcon == null) {
            fileIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_file);
        }
        return fileIcon.getBitmap();
    }

    private static synchronized Bitmap getDaltetroPdfIcon(Context context) {
        if (daltetroPdfIcon == null) {
            daltetroPdfIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_daltetro_pdf);
        }
        return daltetroPdfIcon.getBitmap();
    }

    private LruCache<String, String> getTextCache() {
        if (textCache == null) {
            textCache = new LruCache<String, String>(100);
        }
        return textCache;
    }

    /**
     * Fetches a thumbnail bitmap for a note
     *
     * @param prefWidth Preferred bitmap width, or -1, or 0 for keeping the original size
     * @param prefHeight Preferred bitmap height, or -1, or 0 for keeping the original size
     */
    public static Bitmap getNoteThumbnail(Context context, NoteListCursor cursor, int position, boolean thumbnailsAreSnippets, int prefWidth, int prefHeight, Account2 account) {
        // Reads fixed column positions of the NoteListCursor row; the preferred sizes are in dp
        // and are converted to pixels before createThumbnail.
        String noteGuid = cursor.getString(position, 0);
        String mime = cursor.getString(position, 26);
        String resGuid = cursor.getString(position, 31);
        int thumbnailIsMiniature = cursor.getInt3(position, 32);
        int size = cursor.getInt3(position, 7);

        return createThumbnail(context, noteGuid, thumbnailsAreSnippets, mime, resGuid, size, DisplayUtils.dpToPx(prefWidth), DisplayUtils.dpToPx(prefHeight), account);
    }

    /**
     * Returns null at once for a null or empty mime. Image mimes with a note guid try the stored
     * thumbnail first. If that yields nothing, or the mime is not an image, audio, the pdf type
     * and video get their icons and anything else gets the file icon. The result is then stretched
     * to exactly prefWidth by prefHeight when both are positive and differ from its size, without
     * keeping the aspect ratio: a 48x48 icon requested at 96x64 comes back as 96x64.
     */
    protected static Bitmap createThumbnail(Context context, String noteGuid, boolean thumbnailsAreSnippets, String mime, String resGuid, int size, int prefWidth, int prefHeight, Account2 account) {
        if (TextUtils.isEmpty(mime)) {
            return null;
        }

        Bitmap thumbnail = null;

        if (NoteResourceHelper.isImageMime(mime) && noteGuid != null) {
            thumbnail = NoteResourceHelper.getThumbnail(context, noteGuid, thumbnailsAreSnippets, prefWidth, prefHeight, mime, resGuid, size, false, account);
        }

        if (thumbnail == null) {
            if (mime != null && mime.startsWith("audio")) {
                thumbnail = getAudioIcon(context);
            }
            else if (mime != null && mime.startsWith("daltetro/pdf")) {
                thumbnail = getDaltetroPdfIcon(context);
            }
            else if (mime != null && mime.startsWith("video")) {
                synchronized (ThumbnailLoader.class) {
                    if (videoIcon == null) {
                        videoIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_video_snippet);
                    }
                    thumbnail = videoIcon.getBitmap();
                }
            }
            else {
                thumbnail = getFileIcon(context);
            }
        }

        boolean needsBoundScaling = thumbnail != null && prefWidth > 0 && prefHeight > 0 && (prefWidth != thumbnail.getWidth() || prefHeight != thumbnail.getHeight());
        if (needsBoundScaling) {
            Bitmap scaled = Bitmap.createScaledBitmap(thumbnail, prefWidth, prefHeight, false);
            if (scaled != null) {
                thumbnail = scaled;
            }
        }

        return thumbnail;
    }

    /**
     * Fetches a thumbnail bitmap for currently received note snippet
     * on a new thread and hands it to the callback.
     */
    public static void getSnippetThumbnailAsync(final Context context, final String noteGuid, final boolean thumbnailsAreSnippets, final String mime, final String resGuid, final int thumbnailIsMiniature, final int size, final int prefWidth, final int prefHeight, final ThumbnailCallback callback) {
        if (callback == null) {
            LOG.warn("getSnippetThumbnailAsync - callback interface is null; aborting", null);
            return;
        }

        // The thread holds only a weak reference, so a callback whose owner goes away while the
        // bitmap is built can be collected, and the result is then dropped. onThumbnailReady runs
        // on the loader thread, not the caller's.
        final WeakReference<ThumbnailCallback> callbackRef = new WeakReference<ThumbnailCallback>(callback);

        Thread loaderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The account is read when the thread runs, not when the call is made.
                Bitmap thumbnail = createThumbnail(context, noteGuid, thumbnailsAreSnippets, mime, resGuid, size, DisplayUtils.dpToPx(prefWidth), DisplayUtils.dpToPx(prefHeight), AccountUtils.accountManager().getCurrentAccount());
                ThumbnailCallback callback = callbackRef.get();

                if (callback == null) {
                    LOG.debug("getSnippetThumbnailAsync - weak reference to callback contains nothing; aborting", null);
                    return;
                }

                callback.onThumbnailReady(thumbnail);
            }
        });

        loaderThread.start();
    }

    /**
     * After clear, processMessage returns false for every request because activity and
     * callbackHandler are null. getCache and getTextCache re-obtain the caches on demand, and the
     * text cache comes back empty.
     */
    public void clear() {
        synchronized (cacheLock) {
            handler.removeMessages(MSG_LOAD_RESOURCE);
            handler.removeMessages(MSG_LOAD_TEXT);
            handler.removeMessages(MSG_LOAD_ALL);

            cache = null;
            textCache = null;

            activity = null;
            callbackHandler = null;
        }
    }

    /**
     * Reads the shared cache only; a miss returns null and starts no load.
     */
    public Bitmap getCachedBitmap(String noteGuid) {
        return getCache().get(noteGuid);
    }

    /**
     * @param noteGuid the guid of the note.
     * @param mime the mimeType of the note thumbnail.
     * @return the Thumbnail bitmap associated with the note. If the mime type is an image, returns
     *         the cached thumbnail, or null if there is none.
     */
    public Bitmap getThumbnailForType(String noteGuid, String mime) {
        // Unlike createThumbnail there is no video branch, so a video mime that isImageMime
        // rejects gets the file icon. mime must not be null, and the icons are loaded through
        // activity.
        Bitmap res = null;

        if (mime.startsWith("audio")) {
            // If it's an audio file, we use the
            // generic audio icon as the thumbnail.
            res = getAudioIcon(activity);
        }
        else if (mime.startsWith("daltetro/pdf")) {
            res = getDaltetroPdfIcon(activity);
        }
        else if (NoteResourceHelper.isImageMime(mime)) {
            // If it's an image, use the cached thumbnail.
            res = null != noteGuid ? getCache().get(noteGuid) : null;
        }
        else {
            // It must be something else, so use the generic file icon.
            res = getFileIcon(activity);
        }

        return res;
    }

    /**
     * A miss returns null and queues a text load; the text arrives later through onResult with
     * MSG_LOAD_TEXT, and later calls find it in the cache.
     */
    public String getCachedText(String noteGuid) {
        String content = null;
        if (noteGuid != null) {
            content = getTextCache().get(noteGuid);
            if (content == null) {
                enqueue(MSG_LOAD_TEXT, noteGuid, null, null, 0, -1, null);
            }
        }
        return content;
    }

    /**
     * @return true if the guid is empty or the thumbnail was dropped, false otherwise
     */
    public boolean onBroadcast(String guid, String action) {
        // THUMBNAIL_DONE evicts the bitmap and queues MSG_LOAD_ALL, which reloads both text and
        // thumbnail. The three text actions evict only the snippet and reload the text. The text
        // actions and any unknown action return false.
        if (TextUtils.isEmpty(guid)) {
            return true;
        }
        if ("com.obnevio.action.THUMBNAIL_DONE".equals(action)) {
            LOG.debug("mSyncBroadcastReceiver= removing thumbnail", null);
            getCache().remove(guid);
            enqueue(MSG_LOAD_ALL, guid, null, null, 0, -1, null);
        } else {
            if ("com.obnevio.action.CONTENT_DONE".equals(action) || "com.obnevio.action.SAVE_NOTE_DONE".equals(action) ||
                    "com.obnevio.action.ACTION_SNIPPET_UPDATED".equals(action)) {
                getTextCache().remove(guid);
                enqueue(MSG_LOAD_TEXT, guid, null, null, 0, -1, null);
            }
            return false;
        }
        return true;
    }

    public boolean hasCachedThumbnail(String guid) {
        return getCache().contains(guid);
    }

    // Drops the pending loads and takes the uri of the given cursor list, which
    // decides whether notes are loaded as linked notes.
    public void setSource(AbstractCursorList c) {
        // c must be a NoteListCursor, since any other AbstractCursorList makes the cast throw
        // ClassCastException. A null c keeps the old uri but still cancels the pending messages.
        handler.removeMessages(MSG_LOAD_RESOURCE);
        handler.removeMessages(MSG_LOAD_TEXT);
        handler.removeMessages(MSG_LOAD_ALL);
        callbackHandler.removeMessages(MSG_TIMEOUT);
        synchronized (cacheLock) {
            if (c != null) {
                uri = ((NoteListCursor) c).baseUri;
            }
        }
    }

    public interface ResultListener {

        /**
         * Called on the callback handler when the text or thumbnail of a note has been loaded.
         */
        public void onResult(String guid, int action, Object payload);
    }

    /**
     * Requests go into pendingMessages, not the handler's queue; obtainMessage only carries type
     * as what and the request as obj. A type of 3 (MSG_LOAD_ALL) asks for text and thumbnail, 2
     * for text only and 1 for the thumbnail only.
     */
    public void enqueue(int type, String guid, String path, String mime, int thumbnailIsMiniature, int size, Object payload) {
        ThumbnailRequest request = new ThumbnailRequest();
        request.guid = guid;
        request.path = path;
        request.mime = mime;
        request.payload = payload;
        request.size = size;
        Message msg = handler.obtainMessage(type, request);

        synchronized (queueLock) {
            // Adding at the head and trimming the tail drops the oldest request: with maxQueueSize
            // 7, adding to six queued items makes seven, and the oldest is removed.
            pendingMessages.addFirst(msg);
            if (pendingMessages.size() >= maxQueueSize) {
                pendingMessages.removeLast();
            }
        }

        handler.sendEmptyMessageDelayed(MSG_PROCESS_QUEUE, 50);
    }

    /**
     * Re-obtains the caches after trimMemory or clear; activity and callbackHandler are not
     * restored, so loads stay off after clear.
     */
    public void reset() {
        synchronized (cacheLock) {
            cache = getCache();
            textCache = getTextCache();
        }
    }

    /**
     * pendingMessages and the queued wake-ups are left in place, so queued loads still run and
     * fill the freshly obtained caches.
     */
    public void trimMemory() {
        handler.removeMessages(MSG_LOAD_RESOURCE);
        handler.removeMessages(MSG_LOAD_TEXT);
        handler.removeMessages(MSG_LOAD_ALL);
        synchronized (cacheLock) {
            cache = null;
            textCache = null;
        }
        System.gc();
    }

    /**
     * Returns true when there is something to report: text newly read from the snippet table, or a
     * thumbnail that was newly loaded or already cached. It returns false without doing any work
     * after clear or for an empty guid. It also returns false for a text-only request whose text
     * is already cached.
     */
    public boolean processMessage(Message msg) {
        if (activity == null || callbackHandler == null) {
            return false;
        }
        ThumbnailCache localCache = getCache();
        String noteGuid;
        String path = null, mime = null;
        Object payload = null;
        int size = -1;
        // obj is either a ThumbnailRequest from enqueue or a bare guid string; a bare guid leaves
        // path and mime null and size at -1.
        if (msg.obj instanceof ThumbnailRequest) {
            ThumbnailRequest request = (ThumbnailRequest) msg.obj;
            noteGuid = request.guid;
            path = request.path;
            mime = request.mime;
            payload = request.payload;
            size = request.size;
        } else {
            noteGuid = (String) msg.obj;
        }

        if (TextUtils.isEmpty(noteGuid)) {
            return false;
        }

        boolean hasThumbnail = false;
        // what is tested as bit flags below: MSG_LOAD_ALL is 3, so 3 & 2 selects the text load and
        // 3 & 1 the thumbnail load, while MSG_LOAD_TEXT skips the thumbnail because 2 & 1 is 0.
        String text = getTextCache().get(noteGuid);
        // isLinked follows the uri set by the constructor or setSource and is passed on to the
        // thumbnail read.
        boolean isLinked = this.uri.equals(ProviderContract.LinkedNotesContract.CONTENT_URI);

        // Load the note text
        if ((msg.what == MSG_LOAD_TEXT || (msg.what & MSG_LOAD_TEXT) == MSG_LOAD_TEXT) && text == null) {
            // the snippet table holds the note's text as plain text
            if (account != null) {
                text = account.getUiHelper().getSnippet(noteGuid);
            }

            if (text != null) {
                hasThumbnail = true;
                getTextCache().put(noteGuid, text);
            }
        }

        // Load the thumbnail
        if ((msg.what == MSG_LOAD_RESOURCE || (msg.what & MSG_LOAD_RESOURCE) == MSG_LOAD_RESOURCE)
                && NoteResourceHelper.isImageMime(path)) {
            if (!localCache.contains(noteGuid)) // if the guid is not already in the cache
            {
                // request.path, which isImageMime just checked, goes in the argument position
                // where createThumbnail passes the mime, and request.mime goes in the resource
                // guid position.
                Bitmap image = NoteResourceHelper.getThumbnail(activity, noteGuid, isLinked, -1, -1, path, mime, size, false, account);
                if (image != null) {
                    localCache.put(noteGuid, image);
                    hasThumbnail = true;
                }
            } else {
                // A thumbnail that is already cached still counts, so the listener is told again.
                hasThumbnail = true;
            }
        }

        if (hasThumbnail) {
            if (listener != null) {
                Handler handler = callbackHandler;
                int what = msg.what;
                // what is passed on unchanged, so the listener can tell a text result from a
                // thumbnail result.
                handler.post(new LoadCompleteRunnable(this, noteGuid, what, payload));
            } else if (!this.handler.hasMessages(MSG_LOAD_RESOURCE) || !this.handler.hasMessages(MSG_LOAD_ALL) || !this.handler.hasMessages(MSG_LOAD_TEXT)) {
                // Without a listener, the callback handler gets MSG_TIMEOUT after 50 ms instead of
                // a per-note result; this is skipped only when all three load types have messages
                // on the background handler.
                callbackHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 50);
            }
            return true;
        }

        return false;
    }

    // Message types of the background handler and the callback handler
    protected static final int MSG_LOAD_RESOURCE = 1;
    /**
     * The load types are bit flags: MSG_LOAD_ALL equals MSG_LOAD_RESOURCE | MSG_LOAD_TEXT, which
     * processMessage relies on.
     */
    protected static final int MSG_LOAD_TEXT = 2;
    protected static final int MSG_LOAD_ALL = 3;
    /**
     * Sent only to callbackHandler.
     */
    protected static final int MSG_TIMEOUT = 100;
    /**
     * The wake-up that enqueue posts to the background handler; handleMessage cancels the
     * remaining ones when the list is empty.
     */
    protected static final int MSG_PROCESS_QUEUE = 10;
}
