/*
 * Blocks its thread on HomeActivity.ADS_LOCK until another thread notifies it, then posts
 * goToMainActivity to the UI thread. Running it on the UI thread would freeze that thread. An
 * interrupt also ends the wait and leads to the same navigation.
 */
package com.evernote.ui;

class HomeActivityWaiter implements Runnable {
    final HomeActivity activity;

    HomeActivityWaiter(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Object notifyLock = HomeActivity.ADS_LOCK;
        synchronized (notifyLock) {
            try {
                notifyLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.goToMainActivity();
                }
            });
        }
    }
}
