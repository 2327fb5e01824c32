package com.evernote.client.revoke;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a revoke of linked notebooks may do: {@link #getRevokableGuids()} are the linked notebooks whose local data
 * is removed; {@link #getRemoveFromListGuids()} those of them that are left on the server by taking them out of
 * the user's list (recipient settings) instead of unlinking them.
 */
public final class RevokeResult {
    private final List<String> revokableGuids;
    private final List<String> removeFromListGuids;

    public RevokeResult(List<String> revokableGuids, List<String> removeFromListGuids) {
        this.revokableGuids = new ArrayList<>(revokableGuids);
        this.removeFromListGuids = new ArrayList<>(removeFromListGuids);
    }

    public List<String> getRevokableGuids() {
        return Collections.unmodifiableList(revokableGuids);
    }

    public List<String> getRemoveFromListGuids() {
        return Collections.unmodifiableList(removeFromListGuids);
    }

    @Override
    public String toString() {
        return "RevokeResult{revokable=" + revokableGuids + ", removeFromList=" + removeFromListGuids + "}";
    }
}
