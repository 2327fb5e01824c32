package com.evernote.ui.helper;

// Posted to the callback handler: lowers the pending count and hands the
// loaded result to the listener.
class LoadCompleteRunnable implements Runnable {

    final String key;
    final int what;
    final Object payload;
    final ThumbnailLoader owner;

    LoadCompleteRunnable(ThumbnailLoader owner, String k, int w, Object payload) {
        this.owner = owner;
        key = k;
        what = w;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Balances the raise in handleMessage. It is posted only when listener is set, so listener
        // is non-null here.
        synchronized (owner.countLock) {
            --owner.pendingCount;
        }

        owner.listener.onResult(key, what, payload);
    }
}
