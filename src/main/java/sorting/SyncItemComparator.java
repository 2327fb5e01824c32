package sorting;

import java.util.Comparator;

import bridge.CeJsBridge;

/**
 * Orders synced items by their update time, oldest first unless descending is set.
 */
public class SyncItemComparator implements Comparator<CeJsBridge> {
    private final boolean descending;

    public SyncItemComparator(boolean descending) {
        this.descending = descending;
    }

    @Override
    public int compare(CeJsBridge first, CeJsBridge second) {
        int result = Long.compare(first.getUpdateTime(), second.getUpdateTime());
        return descending ? -result : result;
    }
}
