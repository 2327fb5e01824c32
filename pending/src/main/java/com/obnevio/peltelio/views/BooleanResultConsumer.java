package com.obnevio.peltelio.views;

public final class BooleanResultConsumer implements qb.a_2 {
    public final InsertVideoDialog owner;
    public final String key;

    public BooleanResultConsumer(InsertVideoDialog owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void accept(Object value) {
        // The cast expects the producer to pass a Boolean; any other type throws
        // ClassCastException here.
        InsertVideoDialog.onLinkCheckResult(owner, key, (Boolean) value);
    }
}
