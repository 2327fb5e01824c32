/*
 * Wraps one of two key-based lookups in a Callable so it can run later, for example on an
 * executor. The constructor used fixes mode, and call() dispatches on it, casting the shared
 * target field to a WorkspaceDao or a CtdidLoginManager.
 */
package com.evernote.database.dao;

import java.util.concurrent.Callable;

import org.json.JSONException;

import com.obnevio.login.ctdid.CtdidLoginManager;

public final class LookupCallable implements Callable {

    /** 0 runs the workspace lookup, any other value the login manager call. */
    public final int mode;

    /**
     * Holds either a WorkspaceDao or a CtdidLoginManager; the cast in call() is only valid because
     * each constructor pairs its target type with the matching mode.
     */
    public final Object target;

    public final String key;

    public LookupCallable(CtdidLoginManager ctdidLoginManager, String key) {
        this.mode = 1;
        this.target = ctdidLoginManager;
        this.key = key;
    }

    @Override
    public final Object call() throws JSONException {
        switch (this.mode) {
            case 0:
                return WorkspaceDao.lookupByKey(this.key, (WorkspaceDao) this.target);
            default:
                return CtdidLoginManager.requestForKey((CtdidLoginManager) this.target, this.key);
        }
    }

    public LookupCallable(String key, WorkspaceDao workspaceDao) {
        this.mode = 0;
        this.key = key;
        this.target = workspaceDao;
    }
}
