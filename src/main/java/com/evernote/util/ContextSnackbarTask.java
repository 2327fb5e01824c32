package com.evernote.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.evernote.client.Account2;

/**
 * Keeps the arguments so a delayed post can call showContextSnackbar later, when its checks
 * apply.
 */
class ContextSnackbarTask implements Runnable {

    final Activity activity;
    final Account2 account;
    final ViewGroup group;

    ContextSnackbarTask(final Activity activity, final Account2 account, final ViewGroup group){
        this.activity = activity;
        this.account = account;
        this.group = group;
    }

    @Override
    public void run() {
        SnackbarUtil.showContextSnackbar(activity,account,group);
    }
}
