/*
 * Connects the Content Editor page in a WebView with the native note editor in both directions.
 * Java sends commands through two JsExecutors, one for media-note commands and one for everything
 * else. Each command's callback is registered under its command id in one of four
 * CallbackRegistries, chosen by reply type, and the @JavascriptInterface methods resolve those ids
 * when the page answers. Events and notifications from JavaScript are parsed, mapped to handlers
 * and run on the Handler's thread. loadCe builds the note HTML in the background and hands it to
 * the ready executor, the onReady callbacks report page readiness to each executor, and
 * shutdownBridge stops both executors and marks the bridge inactive.
 */
package com.evernote.note.composer.richtext.ce;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.ce.event.CeEvent;
import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.event.CeNotification;
import com.evernote.android.ce.event.MediaPageReady;
import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.AuthTokenProvider;
import com.evernote.note.composer.GoogleDriveAuth;
import com.evernote.note.composer.AuthTokenProvider.ResultCallback;
import com.evernote.note.composer.richtext.EditorResourceCache;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AttributeMap;
import com.evernote.util.CrashReporter;
import androidx.core.util.Consumer;
import app.lanlevel.MediaHelper;
import logging2.Logger2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bidirectional bridge to Content Editor javascript
 */
public class CeJavascriptBridge {

    /**
     * The note editor; nearly every notification handler casts it to RichTextComposerCe before
     * calling it.
     */
    protected final CeEditor editor;

    private final CeJavascriptEventParser eventParser;

    /**
     * Shared with the four callback registries and used to post notification handling and executor
     * readiness onto its own thread.
     */
    private final Handler handler;

    protected final Activity activity;

    protected final Account2 accountInfo;

    /**
     * Four registries keyed by command id, one per reply type: strings from sendData, booleans
     * from sendState, command ids from commandExecuted and enabled flags from commandEnabled.
     */
    private final CallbackRegistry<String> stringCallbacks;

    private final CallbackRegistry<Boolean> boolCallbacks;

    private final CallbackRegistry<Integer> intCallbacks;

    private final CallbackRegistry<Boolean> enabledCallbacks;

    /**
     * Takes every command that is not a media-note command (see dispatchCommand); readyRunnable
     * reports page readiness to it.
     */
    protected final JsExecutor readyExecutor;

    /**
     * Takes media-note commands only; mediaReadyRunnable reports the media page's readiness to it.
     */
    protected final JsExecutor mediaExecutor;

    protected final ClipboardHandler clipboardHandler;

    /**
     * When null, template analytics go straight to Tracker; otherwise they go through this
     * listener, used as a RichTextComposerCe.
     */
    private final EditorCallbacks analyticsListener;

    /**
     * Cleared by shutdownBridge; while false, queryCommandValue answers null at once instead of
     * sending the command.
     */
    public boolean active = true;

    /**
     * Its availability check decides whether links that look like Drive URLs open through
     * GoogleDriveAuth.
     */
    private final PlayServicesChecker remoteConfig;

    public static final Logger2 LOG = Logger2.forClass(CeJavascriptBridge.class);

    /**
     * Set only through setActive; while true, onWebViewLoaded does not start loadCe.
     */
    private boolean webViewLoaded;

    public interface EditorCallbacks {

    }

    /**
     * Only wires collaborators and creates the registries and executors; loading the page begins
     * later with loadCe or onWebViewLoaded.
     */
    public CeJavascriptBridge(CeEditor ceEditor,
            CeJavascriptEventParser eventParser,
            Handler handler,
            CeWebView webView,
            ClipboardHandler clipboardHandler,
            Activity activity,
            Account2 accountInfo,
            PlayServicesChecker playServicesChecker, EditorCallbacks analyticsListener) {
        this.editor = ceEditor;
        this.eventParser = eventParser;
        this.handler = handler;
        this.stringCallbacks = new CallbackRegistry<>(handler);
        this.boolCallbacks = new CallbackRegistry<>(handler);
        this.intCallbacks = new CallbackRegistry<>(handler);
        this.enabledCallbacks = new CallbackRegistry<>(handler);
        // Both executors share one WebView, each with the JavaScript expression for its own page's
        // ready hook.
        this.readyExecutor = new JsExecutor(webView, "noteEditor.onReady()");
        this.mediaExecutor = new JsExecutor(webView, "noteEditor.onMediaPageReady()");
        this.clipboardHandler = clipboardHandler;
        this.activity = activity;
        this.accountInfo = accountInfo;
        this.remoteConfig = playServicesChecker;
        this.analyticsListener = analyticsListener;
    }

    public boolean debugMode = false;

    /**
     * Routes by the command's CeCommand, so a command and its readiness always go to the same
     * executor.
     */
    private void dispatchCommand(CeJavascriptCommand command) {
    JsExecutor executor = command.ceCommand.isMediaNoteCommand() ? mediaExecutor : readyExecutor;
            executor.submit(command);
    }

    /**
     * Acts only on the thread named JavaBridge and only when the blockJavascriptCallbacks
     * preference is on; it then parks that thread forever, so calls queued behind it on that
     * thread never run.
     */
    private void blockIfBridgeThread() {
        if (Thread.currentThread().getName().equals("JavaBridge")) {
            if (AppPrefs.TestPrefs.blockJavascriptCallbacks.getValue()) {
                LOG.warn("Blocking the JavaScript forever", null);
                //noinspection InfiniteLoopStatement
                for (; ; ) {
                    try {
                        // A fresh latch that is never counted down, so await returns only on
                        // interrupt, which is swallowed before the loop waits again.
                        CountDownLatch latch = new CountDownLatch(1);
                        latch.await();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Maps a notification to the handler for its JSON payload; handlers run later on the Handler's
     * thread. Returns null for unmapped notifications, which makes handleJavascriptEvent report
     * the event as unhandled.
     */
    private JsEventHandler createNotificationHandler(CeNotification event) {
        switch (event) {
            case STYLE_CHANGED: {
                return new JsEventHandler() {
                    @Override
                    public void handle(JSONObject object) throws Exception {
                        ((RichTextComposerCe) editor).onStyleChange(object);
                    }
                };
            }
            case OPEN_LINK: {
                return new JsEventHandler() {
                    @Override
                    public void handle(JSONObject object) throws Exception {
                        // Three-way choice: a payload with hash opens an attachment; a
                        // google-drive module, or a Drive URL while Play Services are supported,
                        // opens through GoogleDriveAuth; anything else opens as a normal link. The
                        // payload must carry module, since getString throws when it is absent.
                        if (object.has("hash")) {
                            ((RichTextComposerCe) editor).openAttachment(object);
                        } else if ("google-drive".equals(object.getString("module")) ||
                                (remoteConfig.getAvailability().getSupported() && GoogleDriveAuth.isDriveUrl(object.getString("href")))) {
                            try {
                                // If opening through Drive throws, the same payload falls back to
                                // openLink.
                                GoogleDriveAuth.openDriveDoc(activity, accountInfo, object.getString("href"));
                            } catch (Exception e) {
                                LOG.error("Error opening link", e);
                                ((RichTextComposerCe) editor).openLink(object);
                            }
                        } else {
                            LOG.info("Opening link in system", null);
                            ((RichTextComposerCe) editor).openLink(object);
                        }
                    }
                };
            }
            case SHOW_OPTIONS: {
                return new JsEventHandler() {
                    @Override
                    public void handle(JSONObject object) throws Exception {
                        ((RichTextComposerCe) editor).onMoreOptions(object);
                    }
                };
            }
            case FOCUS_CHANGED: {
                return new JsEventHandler() {
                    @Override
                    public void handle(JSONObject object) throws Exception {
                        // focus is required, since getBoolean throws when it is absent; showInput
                        // defaults to false.
                        boolean focus = object.getBoolean("focus");
                        boolean showInput = object.has("showInput") && object.getBoolean("showInput");
                        ((RichTextComposerCe) editor).onFocusChanged(focus, showInput);
                    }
                };
            }
            case RESOURCES_CHANGED: {
                return new JsEventHandler() {
                    @Override
                    public void handle(JSONObject object) throws Exception {
                        ((RichTextComposerCe) editor).onResourcesChanged(object);
                    }
                };
            }
            case PASTE_REQUESTED: {
                // Paste is delegated to ClipboardHandler through PasteRequestHandler, which gets
                // this bridge for access to the clipboard handler and editor.
                return new PasteRequestHandler(this);
            }
            case DECRYPT: {
                return new JsEventHandler() {
                    @Override
                    public void handle(JSONObject object) throws Exception {
                        ((RichTextComposerCe) editor).decryptNote(object);
                    }
                };
            }
            case REQUEST_AUTH: {
                return new JsEventHandler() {
                    @Override
                    public void handle(JSONObject object) throws Exception {
                        LOG.debug("requestAuth: " + object, null);
                        // The payload must hold serviceName, refresh and askUserForPermission. The
                        // result, with or without a token, goes back to the page as an AUTH_TOKEN
                        // command with no Java callback.
                        AuthTokenProvider.INSTANCE.getAuthToken(activity, accountInfo, object.getString("serviceName"), object.getBoolean("refresh"), object.getBoolean("askUserForPermission"), new ResultCallback() {
                            @Override
                            public void onResult(AuthTokenProvider.AuthResult result) {
                                // Logs only whether a token came back, never the token itself.
                                LOG.debug("onAuthResult - success: " + (result.getToken() != null), null);

                                CeJavascriptCommand.CommandBuilder builder =
                                        new CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.AUTH_TOKEN);
                                builder.setData(result.toJson());
                                execCommand(builder, true, null);
                            }
                        });
                    }
                };
            }
            case GET_FROM_CACHE: {
                return new JsEventHandler() {
                    @Override
                    public void handle(JSONObject object) throws Exception {
                        // data stays null on a cache miss or when the cached text is not valid
                        // JSON; the reply is still sent either way.
                        JSONObject data = null;
                        try {
                            String cached = EditorResourceCache.INSTANCE.get(object.getString("href"));
                            if (cached != null) {
                                data = new JSONObject(cached);
                            }
                        } catch (Exception e) {
                            LOG.error("Error getting data from cache", e);
                        }
                        CeJavascriptCommand.CommandBuilder builder =
                                new CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.CACHED_DATA);
                        AttributeMap cacheResponse = AttributeMap.create();
                        // The request object is echoed next to the data, so the page gets both in
                        // one CACHED_DATA reply.
                        cacheResponse.put("cacheRequest", object);
                        cacheResponse.put("data", data);
                        builder.setData(cacheResponse);
                        execCommand(builder, true, null);
                    }
                };
            }
            case SAVE_IN_CACHE: {
                return new JsEventHandler() {
                    @Override
                    public void handle(JSONObject object) throws Exception {
                        try {
                            // Stores the whole payload, href included, under its href; a later
                            // GET_FROM_CACHE for that href returns this object as data.
                            EditorResourceCache.INSTANCE.set(object.getString("href"), object.toString());
                        } catch (Exception e) {
                            LOG.error("Error putting data in cache", e);
                        }
                    }
                };
            }
            case LINK_INSERT_RESULT: {
                return new JsEventHandler() {
                    @Override
                    public void handle(JSONObject object) throws Exception {
                        ((RichTextComposerCe) editor).onLinkInsertResult(object);
                    }
                };
            }
            case TEMPLATE_ANALYTICS: {
                return new JsEventHandler() {
                    @Override
                    public void handle(JSONObject object) throws Exception {
                        // optString returns an empty string for missing keys, so category, action
                        // and label are never null here.
                        if (object != null) {
                            String category = object.optString("category");
                            String action = object.optString("action");
                            String label = object.optString("label");
                            JSONObject jsonSegments = object.optJSONObject("segments");
                            HashMap<String, String> segments = new HashMap<>();
                            // A failure while copying segments is logged, and tracking continues
                            // with the keys copied so far.
                            if (jsonSegments != null) {
                                try {
                                    Iterator<String> keys = jsonSegments.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        segments.put(key, jsonSegments.optString(key));
                                    }
                                } catch (Exception e) {
                                    Logger2.logError(e, "TEMPLATE_ANALYTICS consume failed!");
                                }
                            }
                            // Nothing is tracked without a category. With segments, the event is
                            // sent with them; without, a plain event or action is tracked. E.g.
                            // {category: "t", action: "a"} with no segments and no listener ends
                            // in Tracker.trackEvent("t", "a", "", null).
                            if (!TextUtils.isEmpty(category)) {
                                if (!segments.isEmpty()) {
                                    if (analyticsListener == null) {
                                        Tracker.trackEvent(TextUtils.isEmpty(category) ? "" : category,
                                                TextUtils.isEmpty(action) ? "" : action,
                                                TextUtils.isEmpty(label) ? "" : label,
                                                Collections.emptyMap(), segments);
                                    } else {
                                        ((RichTextComposerCe) analyticsListener).trackEvent(
                                                TextUtils.isEmpty(category) ? "" : category,
                                                TextUtils.isEmpty(action) ? "" : action,
                                                TextUtils.isEmpty(label) ? "" : label, segments
                                        );
                                    }
                                } else {
                                    if (analyticsListener == null) {
                                        Tracker.trackEvent(TextUtils.isEmpty(category) ? "" : category,
                                                TextUtils.isEmpty(action) ? "" : action,
                                                TextUtils.isEmpty(label) ? "" : label, null);
                                    } else {
                                        ((RichTextComposerCe) analyticsListener).trackAction(
                                                TextUtils.isEmpty(category) ? "" : category,
                                                TextUtils.isEmpty(action) ? "" : action,
                                                TextUtils.isEmpty(label) ? "" : label
                                        );
                                    }
                                }
                            }
                        }
                    }
                };
            }
            case LOAD_THIRD_PARTY_FONT_VIEW: {
                return new JsEventHandler() {
                    @Override
                    public void handle(JSONObject object) throws Exception {
                        ((RichTextComposerCe) editor).insertSmartTable();
                    }
                };
            }
            case THIRD_PARTY_FONT_PAY_WALL: {
                return new JsEventHandler() {
                    @Override
                    public void handle(JSONObject object) throws Exception {
                        ((RichTextComposerCe) editor).checkPelteLio();
                    }
                };
            }
            // requireNonNull throws when editor is null; handleJavascriptEvent's outer catch then
            // returns false.
            case SNAPSHOT_READY:
                return new CeObjectListener(Objects.requireNonNull(editor));
            case VOICE_TRANSCRIPTION_UPGRADE:
                return new CeFinishListener(this);
            case HEADING_STATE_CHANGED:
                return new CeDataListener(this);
            // Logs and falls through to return null.
            default:
                LOG.warn("Unhandled CE notification " + event, null);
        }

        return null;
    }

    /* Javascript -> Java Bridge Method */
    @JavascriptInterface
    public void commandEnabled(int callId, boolean enabled) {

        blockIfBridgeThread();

        // Resolves the consumer that queryCommandEnabled registered under this id.
        enabledCallbacks.resolve(callId, enabled);
    }

    /* Javascript -> Java Bridge Method */
    @JavascriptInterface
    public void commandExecuted(int callId) {

        blockIfBridgeThread();

        LOG.debug("commandExecuted " + callId, null);
        // The registered consumer receives the command id itself as its value.
        intCallbacks.resolve(callId, callId);
    }

    /**
     * Builds the command, registers the callback, which may be null, under its id before dispatch
     * so a quick commandExecuted reply finds it, then queues the command on the matching executor.
     */
    public void execCommand(CeJavascriptCommand.CommandBuilder builder, boolean useThread, @Nullable Consumer<Integer> callback) {
        CeJavascriptCommand command = builder.build();
        intCallbacks.register(command.getId(),useThread, callback);
        LOG.debug("execCommand(): id:" + command.getId() + " ### " + command, null);

        dispatchCommand(command);
    }

    /**
     * The reply arrives through commandEnabled and is matched by command id in enabledCallbacks.
     */
    public void queryCommandEnabled(CeJavascriptCommand.CommandBuilder builder, boolean useThread, Consumer<Boolean> callback) {
        CeJavascriptCommand command = builder.buildEnabledCommand();
        enabledCallbacks.register(command.getId(), useThread, callback);
        dispatchCommand(command);
    }

    /**
     * The reply arrives through sendState and is matched by command id in boolCallbacks.
     */
    public void queryCommandState(CeJavascriptCommand.CommandBuilder builder, boolean useThread, Consumer<Boolean> callback) {
        CeJavascriptCommand command = builder.buildStateCommand();
        boolCallbacks.register(command.getId(),useThread, callback);
        dispatchCommand(command);
    }

    /* Javascript -> Java Bridge Method */
    @JavascriptInterface
    public boolean handleJavascriptEvent(String eventName, final String payload) {
        // Returns true once an event is taken: parsed CeEvents go straight to the editor on the
        // calling thread, and known notifications are queued on the Handler. Returns false for
        // unknown names, unmapped notifications or any exception before queuing.
        try {
            LOG.debug("event name is " + eventName, null);
            LOG.debug("event info is " + payload, null);
            CeEvent event = eventParser.parse(eventName, payload);
            LOG.debug("event CeEvent is " + event, null);
            if (event != null) {
                // A MediaPageReady event also reports readiness to mediaExecutor before the editor
                // sees the event.
                if (event instanceof MediaPageReady) {
                    MediaHelper.logInfo("receive MediaPageReady, call jsExecutor onReady");
                    blockIfBridgeThread();
                    handler.post(mediaReadyRunnable);
                }
                ((RichTextComposerCe) editor).handleCeEvent(event);
                return true;
            }
            CeNotification mNotification = CeNotification.Companion.fromEventName(eventName);
            if (mNotification == null) {
                LOG.debug("Unhandled CE notification " + eventName, null);
                return false;
            }

            // Sensitive notifications are logged without their payload.
            if (mNotification.isSensitive()) {
                LOG.debug(String.format("Received notification '%s'", eventName), null);
            } else {
                LOG.debug(String.format("Received notification '%s'with JSON payload: %s", eventName, payload), null);
            }
            final JsEventHandler eventHandler = createNotificationHandler(mNotification);

            if (eventHandler == null) {
                return false;
            }

            // The handler runs on the Handler's thread; this method returns true without waiting,
            // even if handling later fails.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A payload starting with [ is a batch: each element is handled as its own
                        // object, and empty elements become {}. E.g. an array of two strings, the
                        // second empty, calls the handler twice, the second time with {}.
                        if (!payload.isEmpty() && payload.startsWith("[")) {
                            JSONArray array = new JSONArray(payload);
                            for (int i = 0; i < array.length(); i++) {
                                String el = array.getString(i);
                                eventHandler.handle(TextUtils.isEmpty(el) ? new JSONObject() : new JSONObject(el));
                            }
                        } else {
                            // An empty payload becomes an empty object, so handlers see absent
                            // keys rather than a parse failure.
                            eventHandler.handle(TextUtils.isEmpty(payload) ? new JSONObject() : new JSONObject(payload));
                        }
                    } catch (Exception e) {
                        // Any handler exception, missing JSON keys included, is logged and sent to
                        // CrashReporter.
                        LOG.error("Failed to handle CE notification", e);
                        CrashReporter.reportException(e);
                    }
                }
            });
            return true;
        } catch (Exception e) {
            // Errors from parsing or handler creation land here and make the method return false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * After shutdown, the callback gets null at once on the caller's thread and nothing is sent;
     * otherwise the reply comes back through sendData into stringCallbacks.
     */
    public void queryCommandValue(CeJavascriptCommand.CommandBuilder builder, boolean useThread, Consumer<String> callback) {
        CeJavascriptCommand command = builder.buildValueCommand();
        if (!this.active) {
            LOG.error("queryCommandValue() called when not active - command: " + command, null);
            callback.accept(null);
        } else {
            stringCallbacks.register(command.getId(), useThread, callback);
            dispatchCommand(command);
        }
    }

    /**
     * Blocks a worker thread until the page answers a value query or the timeout passes. Returns
     * null on a null reply, a timeout or any error. The query is sent from the main thread and
     * answered on the bridge thread, so calling from either would keep the reply from arriving.
     */
    @WorkerThread
    public @Nullable String queryCommandValueSynchronous(final CeJavascriptCommand.CeCommand command, final JSONObject data, long time) throws IllegalStateException, InterruptedException {
        JsExecutor executor = command.isMediaNoteCommand() ? mediaExecutor : readyExecutor;
        // A shut-down executor would never answer, so this fails fast with IllegalStateException.
        if (executor.isShutDown()) {
            throw new IllegalStateException("executor is in shutdown state!");
        }
        if (DisplayUtils.isMainThread() || bridgeThread == Thread.currentThread()) {
            throw new IllegalStateException("queryCommandValueSynchronous can not be called on the main or bridge thread, because it causes a deadlock");
        }

        // A non-positive timeout means 10000 ms; e.g. time 0 gives a 10-second wait.
        if (time <= 0) {
            time = 10000;
        }

        final long timeoutMillis = time;

        // Subscribed on the main thread by the chain below, so registration and dispatch in
        // queryCommandValue happen there.
        io.reactivex.MaybeOnSubscribe<String> onSubscribe = new io.reactivex.MaybeOnSubscribe<String>() {
            @Override
            public void subscribe(final io.reactivex.MaybeEmitter<String> emitter) throws Exception {
                CeJavascriptCommand.CommandBuilder builder = new CeJavascriptCommand.CommandBuilder(command);
                builder.setData(data);
                // useThread is false; a null result completes the Maybe empty, and anything else
                // is emitted.
                queryCommandValue(builder, false, new Consumer<String>() {
                    @Override
                    public void accept(String result) {
                        if (result == null) {
                            emitter.onComplete();
                        } else {
                            emitter.onSuccess(result);
                        }
                    }
                });
            }
        };

        //@formatter:off
        String result = (String) io.reactivex.Maybe.create(onSubscribe)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .timeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .onErrorComplete(new io.reactivex.functions.Predicate() {
                    @Override
                    public boolean test(Object error) throws Exception {
                        // Every error, a timeout included, is reported and turned into empty
                        // completion, so blockingGet returns null instead of throwing. E.g. a
                        // 10000 ms timeout is reported as 10 seconds.
                        Throwable t = (Throwable) error;
                        String message = String.format(Locale.US, "queryCommandValueSynchronous() command didn't complete within %d seconds %s", TimeUnit.MILLISECONDS.toSeconds(timeoutMillis), command);
                        CrashReporter.reportException(new Exception(message));
                        LOG.error(message, t);
                        return true;
                    }
                })
                .blockingGet();
        //@formatter:on
        return result;
    }

    /**
     * Puts ENML content into the editor (rte.content), scrolled to the top when asked; then, when
     * requestFocus, focuses the editor, with the soft keyboard shown when showKeyboard.
     */
    public void loadContent(@Nullable String content, boolean scrollToTop, boolean requestFocus, boolean showKeyboard) {
        // A null content is sent as an empty string.
        AttributeMap data = AttributeMap.create()
                .put("type", "enml")
                .put("content", content == null ? "" : content)
                .put("scrollToTop", scrollToTop);
        execCommand(new CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.RTE_CONTENT).setData(data), true, null);
        // showKeyboard matters only when requestFocus is true.
        if (requestFocus) {
            AttributeMap focus = AttributeMap.create().put("focus", true).put("showInput", showKeyboard);
            execCommand(new CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.FOCUS).setData(focus), true, null);
        }
    }

    /** Runs the commands both executors still hold, where their page is loaded (see JsExecutor.flush). */
    public void flushPendingCommands() {
        readyExecutor.flush();
        mediaExecutor.flush();
    }

    public void resetExecutors() {
        this.readyExecutor.reset();
        this.mediaExecutor.reset();
    }

    public void setActive(boolean active) {
        this.webViewLoaded = active;
    }

    /**
     * Shows loading state 1, builds the note content on an IO thread, then passes the HTML and
     * updateCE to readyExecutor.init on the main thread.
     */
    public void loadCe(@NonNull final String reason, final boolean updateCE, final boolean ignoreModel, final boolean isCreation) {

        blockIfBridgeThread();

        // The first thread to call loadCe is kept as the bridge thread that
        // queryCommandValueSynchronous refuses to block.
        if (bridgeThread == null) {
            bridgeThread = Thread.currentThread();
        }

        LOG.debug("loadCe " + reason + " initialize()", null);
        ((RichTextComposerCe) editor).switchLoadingState(1);

        // When this preference is on, content building is delayed 5 seconds and a toast announces
        // the pause.
        boolean useTalroLinPause = AppPrefs.TestPrefs.useTalroLinPause.getValue();

        Callable<String> contentCallable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                return editor.buildContent(updateCE, ignoreModel, isCreation);
            }
        };

        // An error from buildContent skips init and is passed to RxJavaPlugins as unhandled.
        io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleFromCallable<>(contentCallable))
                .delay(useTalroLinPause ? 5 : 0, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object value) throws Exception {
                        String html = (String) value;
                        readyExecutor.init(html, updateCE);
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);

        if (useTalroLinPause) {
            Toast.makeText(Evernote.getAppContext(), "You have 5s to open the Chrome DevTools console", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Null until the first loadCe, so until then queryCommandValueSynchronous guards only the main
     * thread.
     */
    private Thread bridgeThread = null;

    /**
     * Queues the shutdown command on both executors, then marks the bridge inactive so value
     * queries get null at once.
     */
    public void shutdownBridge() {
        LOG.error("SHUTTING DOWN BRIDGE ", null);
        readyExecutor.submit(JsExecutor.SHUTDOWN_COMMAND);
        mediaExecutor.submit(JsExecutor.SHUTDOWN_COMMAND);
        this.active = false;
    }

    /**
     * Posted by onReady so readiness reaches readyExecutor on the Handler's thread.
     */
    private final Runnable readyRunnable = new Runnable() {
        @Override
        public void run() {
            readyExecutor.onReady();
        }
    };

    /**
     * Posted by onMediaPageReady and by handleJavascriptEvent for a MediaPageReady event.
     */
    private final Runnable mediaReadyRunnable = new Runnable() {
        @Override
        public void run() {
            mediaExecutor.onReady();
        }
    };


    /* Javascript -> Java Bridge Method */
    @JavascriptInterface
    public void onMediaPageReady() {
        LOG.debug("loadCe onMediaPageReady", null);
        blockIfBridgeThread();
        handler.post(mediaReadyRunnable);
    }

    /* Javascript -> Java Bridge Method */
    @JavascriptInterface
    public void onReady() {
        LOG.debug("loadCe CeJavascriptBridge onReady", null);
        blockIfBridgeThread();
        handler.post(readyRunnable);
    }

    /* Javascript -> Java Bridge Method */
    @JavascriptInterface
    public void onWebViewLoaded() {
        LOG.debug("loadCe onWebViewLoaded", null);
        // Skipped once setActive(true) has run; otherwise each call starts a fresh loadCe with all
        // flags false.
        if (webViewLoaded){
            return;
        }

        loadCe("onWebViewLoaded", false, false, false);
    }

    /* Javascript -> Java Bridge Method */
    @JavascriptInterface
    public void onWebViewResized() {
        // Calls requireDelegate directly on the calling thread, without posting to the Handler.
        blockIfBridgeThread();
        ((RichTextComposerCe) this.editor).requireDelegate();
    }

    /* Javascript -> Java Bridge Method */
    @JavascriptInterface
    public void sendData(int callId, String data) {
        blockIfBridgeThread();
        // Resolves the string callback that queryCommandValue registered under callId.
        stringCallbacks.resolve(callId, data);
    }

    /* Javascript -> Java Bridge Method */
    @JavascriptInterface
    public void sendState(int callId, boolean flag) {
        blockIfBridgeThread();
        // Resolves the boolean callback that queryCommandState registered under callId.
        boolCallbacks.resolve(callId, flag);
    }

    /* Javascript -> Java Bridge Method */
    @JavascriptInterface
    public void setVersion(String version) {
        // Passes the version string reported by the page straight to the editor.
        this.editor.setCEVersion(version);
    }

    /**
     * Also exposed to JavaScript, where it returns noteEditor.
     */
    @Override
    @JavascriptInterface
    public String toString() {
        return "noteEditor";
    }

    /**
     * Implementations may throw; the Runnable in handleJavascriptEvent catches, logs and reports
     * the exception.
     */
    interface JsEventHandler {

        void handle(JSONObject object) throws Exception;
    }
}
