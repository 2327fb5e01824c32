package com.obnevio.peltelio.views;

public final class BooleanResultConsumer implements androidx.core.util.Consumer<Boolean> {
    public final InsertVideoDialog owner;
    public final String key;

    public BooleanResultConsumer(InsertVideoDialog owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void accept(Boolean value) {
        // The producer passes the link check's result; null when it could not tell.
        owner.onLinkCheckResult(key, value);
    }
}
