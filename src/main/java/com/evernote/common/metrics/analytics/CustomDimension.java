package com.evernote.common.metrics.analytics;

/**
 * The custom dimensions an analytics hit can carry, each under its slot index.
 */
public enum CustomDimension {
    USER_ID(1),
    DATA_WAREHOUSE_EVENT(2),
    CONTEXT_SOURCE(3),
    CONTEXT_DATA_TYPE(4),
    CONTEXT_RESULT_RANK(5);

    private final int index;

    CustomDimension(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
