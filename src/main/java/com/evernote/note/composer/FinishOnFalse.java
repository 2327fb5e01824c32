/*
 * Receives the password dialog's Boolean outcome and finishes the owner's activity when it is
 * false; a null outcome would fail when unboxed.
 */
package com.evernote.note.composer;


class FinishOnFalse implements kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> {
    final PrivateLockConsumer owner;

    @Override
    public kotlin.Unit invoke(Boolean obj) {
        if (!obj.booleanValue()) {
            this.owner.activity.finish();
        }
        return kotlin.Unit.INSTANCE;
    }

    FinishOnFalse(PrivateLockConsumer privateLockConsumer) {
        this.owner = privateLockConsumer;
    }
}
