/*
 * A delayed re-fetch posted by MembershipRequestCallback. It counts one retry on the shared
 * manager, then requests the same membership type again on the main looper.
 */
package com.obnevio.membership;

class RetryFetchRunnable implements Runnable {
    final MembershipRequestCallback requestCallback;

    RetryFetchRunnable(MembershipRequestCallback membershipRequestCallback) {
        this.requestCallback = membershipRequestCallback;
    }

    @Override
    public void run() {
        this.requestCallback.manager.retryCount++;
        MembershipRequestCallback membershipRequestCallback = this.requestCallback;
        membershipRequestCallback.manager.requestMembership(membershipRequestCallback.type);
    }
}
