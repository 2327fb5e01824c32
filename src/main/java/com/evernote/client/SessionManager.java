/*
 * Holds service, web, note-store and user-store URLs, an int sync state and a list of callbacks,
 * as plain fields with no locking. Two independent singletons exist: getInstance creates one
 * without locking and getSynchronizedInstance another with double-checked locking, so values set
 * on one are not seen through the other.
 */
package com.evernote.client;

import java.util.ArrayList;
import java.util.List;

import logging2.Logger2;

public class SessionManager {
    protected static SessionManager sharedInstance = null;
    /**
     * volatile lets the double-checked creation publish a fully built instance to other threads.
     */
    protected static volatile SessionManager synchronizedInstance = null;

    static {
        Logger2.forTag(SessionManager.class.getSimpleName());
    }

    protected List<Listener> listeners = new ArrayList<Listener>();

    private String userStoreUrl;
    private String noteStoreUrl;
    private String serviceUrl;
    private String webUrl;
    /**
     * Starts at 0; setSyncState stores any value and does not call notifyListeners.
     */
    private int syncState = 0;

    public static SessionManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SessionManager();
        }
        return sharedInstance;
    }

    public static SessionManager getSynchronizedInstance() {
        if (synchronizedInstance == null) {
            synchronized (SessionManager.class) {
                if (synchronizedInstance == null) {
                    synchronizedInstance = new SessionManager();
                }
            }
        }
        return synchronizedInstance;
    }

    /**
     * Null is ignored; a listener added twice is called twice, and each removeListener call drops
     * only its first occurrence.
     */
    public void addListener(Listener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getNoteStoreUrl() {
        return noteStoreUrl;
    }

    public int getSyncState() {
        return syncState;
    }

    public String getUserStoreUrl() {
        return userStoreUrl;
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setNoteStoreUrl(String noteStoreUrl) {
        this.noteStoreUrl = noteStoreUrl;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public void setUserStoreUrl(String userStoreUrl) {
        this.userStoreUrl = userStoreUrl;
    }

    /**
     * Calls listeners in the order they were added; a callback that adds or removes a listener
     * makes this for-each throw ConcurrentModificationException.
     */
    public void notifyListeners() {
        for (Listener listener : listeners) {
            listener.callback();
        }
    }

    public interface Listener {
        void callback();
    }

}
