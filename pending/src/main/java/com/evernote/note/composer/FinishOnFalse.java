package com.evernote.note.composer;

import app.functional.UnaryFunction;

/**
 * Closes the owning activity when the lock check reports false. It expects a Boolean and always
 * returns null.
 */
class FinishOnFalse implements UnaryFunction {
    final PrivateLockConsumer owner;

    @Override // app.functional.UnaryFunction
    public Object invoke(Object obj) {
        if (!((Boolean) obj).booleanValue()) {
            this.owner.activity.finish();
            return null;
        }
        return null;
    }

    FinishOnFalse(PrivateLockConsumer privateLockConsumer) {
        this.owner = privateLockConsumer;
    }
}
