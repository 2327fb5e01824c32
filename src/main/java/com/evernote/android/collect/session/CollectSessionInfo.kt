package com.evernote.android.collect.session

/**
 * The application's side of collect. The application class supplies it (CollectManager.create asks the
 * application for it through Provider); collect's callers check that it is the app's CollectSessionInfoImpl.
 */
interface CollectSessionInfo {

    /** Implemented by the application class. */
    interface Provider {
        fun createCollectSessionInfo(): CollectSessionInfo
    }
}
