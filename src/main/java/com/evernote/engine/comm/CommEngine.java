package com.evernote.engine.comm;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import deeplink.BaseEngine;
import logging2.Logger2;
import messaging.MessageHost;
import messaging.MessageListener;
import placement.PlacementCallback;
import placement.PlacementType;

/**
 * The communication engine: in-app messages (html) waiting for a placement (a banner or a card of
 * the note list, or a full screen of their own). Screens register a MessageListener while they are
 * on screen and ask for the placements they have room for (requestPlacements); a ready message is
 * offered to the listeners, the last registered first, and else, for the full screen, to the
 * activity as a MessageHost. Also known to callers as message.MessageHandler and
 * commengine.CommEngine.
 */
public class CommEngine extends BaseEngine<MessageListener> {

    protected static final Logger2 log = Logger2.forClass(CommEngine.class);

    private static CommEngine instance;

    /** The message waiting for each placement. */
    private final Map<PlacementType, String> readyMessages = new EnumMap<>(PlacementType.class);

    /** The placements whose message is on screen now. */
    private final Set<PlacementType> showing = EnumSet.noneOf(PlacementType.class);

    public static synchronized CommEngine getInstance() {
        if (instance == null) {
            instance = new CommEngine();
        }
        return instance;
    }

    @Override
    protected Logger2 getLogger() {
        return log;
    }

    @Override
    public void initialize(Context context) {
        if (context == null) {
            log.warn("initialize - context is null; aborting");
            return;
        }
        initialized = true;
    }

    @Override
    public synchronized boolean shutdown() {
        if (!super.shutdown()) {
            return false;
        }
        readyMessages.clear();
        showing.clear();
        initialized = false;
        return true;
    }

    public void registerListener(String key, MessageListener listener) {
        registerCallback(key, listener);
    }

    /**
     * The banner and cards live in the listeners' views: once the last listener is gone, they are
     * no longer on screen.
     */
    public void unregisterListener(String key) {
        unregisterCallback(key);
        if (getCallbacks().isEmpty()) {
            synchronized (this) {
                showing.remove(PlacementType.BANNER);
                showing.remove(PlacementType.CARD);
            }
        }
    }

    /** Makes the html the message waiting for the placement; it shows at the next request for it. */
    public synchronized void showMessage(PlacementType placement, String html) {
        readyMessages.put(placement, html);
    }

    public synchronized boolean hasMessageReady(PlacementType placement) {
        return readyMessages.containsKey(placement);
    }

    public synchronized boolean isShowing(PlacementType placement) {
        return showing.contains(placement);
    }

    /**
     * Offers each requested placement's ready message (one not on screen already) to the
     * listeners, the last registered first, until one shows it; a full-screen message no listener
     * took is shown by the activity when it is a MessageHost.
     */
    public void requestPlacements(Set<PlacementType> placements, Activity activity) {
        List<MessageListener> listeners = getCallbacks();
        Collections.reverse(listeners);
        for (PlacementType placement : placements) {
            String html;
            synchronized (this) {
                html = showing.contains(placement) ? null : readyMessages.get(placement);
            }
            if (html == null) {
                continue;
            }
            PlacementCallback callback = new PlacementCallback() {};
            boolean shown = false;
            for (MessageListener listener : listeners) {
                if (listener.show(placement, html, callback)) {
                    shown = true;
                    break;
                }
            }
            if (!shown && placement == PlacementType.FULLSCREEN && activity instanceof MessageHost) {
                if (((MessageHost) activity).show(placement, html, callback)) {
                    onMessageShown(placement);
                } else {
                    onMessageNotShown(placement);
                }
            }
        }
    }

    public synchronized void onMessageShown(PlacementType placement) {
        log.debug("onMessageShown - " + placement);
        readyMessages.remove(placement);
        showing.add(placement);
    }

    /** The message stays ready for the next request. */
    public void onMessageNotShown(PlacementType placement) {
        log.debug("onMessageNotShown - " + placement);
    }

    /**
     * The screen that held the banner and cards is gone (the note list's onDestroy): their
     * messages are no longer on screen.
     */
    public synchronized void release() {
        showing.remove(PlacementType.BANNER);
        showing.remove(PlacementType.CARD);
    }

    /** Drops every waiting message and forgets the placements on screen (CommEngineStorage.clearAll). */
    public synchronized void clearAll() {
        log.debug("clearAll - dropping " + readyMessages.size() + " ready messages");
        readyMessages.clear();
        showing.clear();
    }

    /** The message of the placement left the screen (the full-screen message closed). */
    public synchronized void onMessageDismissed(PlacementType placement) {
        showing.remove(placement);
    }
}
