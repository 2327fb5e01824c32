/*
 * RxJava mapping function for HomeActivity that logs a Throwable from refreshing Firebase Remote
 * Config and returns Boolean.FALSE in its place.
 */
package com.evernote.ui;

import io.reactivex.functions.Function;

class FirebaseConfigErrorHandler implements Function {

    final HomeActivity activity;

    FirebaseConfigErrorHandler(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object apply(Object o) throws Exception {
        // The input is cast to Throwable, so any other object type throws ClassCastException here.
        Throwable e = (Throwable) o;
        HomeActivity.LOG.error("createTasksBlockingLaunch - error on refreshing Firebase RemoteConfig: ", e);
        return Boolean.FALSE;
    }
}
