package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evernote.client.Account2;

import logging2.Logger2;

/**
 * The base of the app's fragments, hosted by a BetterFragmentActivity of type T. It keeps its
 * host in mActivity, has its own account (see AppAccountProviderPlugin), builds the numbered
 * dialogs of its dialog id group for the host, and tells whether it is still attached.
 */
public abstract class BetterFragment<T extends BetterFragmentActivity> extends Fragment
        implements AppAccountProviderPlugin.AccountHost, ActivityHost {

    public static final Logger2 LOGGER = Logger2.forClass(BetterFragment.class);

    /**
     * The host activity, set when the fragment attaches.
     */
    public T mActivity;

    /**
     * Set when the fragment is destroyed; subclasses clear it when a new view is made.
     */
    public boolean mbIsExited = false;

    public final Handler mHandler = new Handler(Looper.getMainLooper());

    private final AppAccountProviderPlugin<BetterFragment<T>> mAccountProviderPlugin = new AppAccountProviderPlugin<>(this);

    @SuppressWarnings("unchecked")
    public T getHostActivity() {
        return (T) getActivity();
    }

    /** The host activity as a Context, for inflating and starting screens (null while detached). */
    public Context getHostContext() {
        return getHostActivity();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getHostActivity();
    }

    @Override
    public void onDestroy() {
        mbIsExited = true;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * True while the fragment is added to a host activity that is not finishing.
     */
    public boolean isAttachedToActivity() {
        return mActivity != null && isAdded() && !mActivity.isFinishing();
    }

    /**
     * An id of this fragment's dialog group: the host asks this fragment to build the dialogs whose
     * ids fall in the same group of 75 (see SharingUtilsKt.isSameGroup). A fragment with dialogs of
     * its own returns an id of their group; 0 is the group of the ids below 75.
     */
    public int getDialogId() {
        return 0;
    }

    /**
     * The name of the fragment for tracking.
     */
    protected abstract String getFragmentName();

    public Dialog buildDialog(int id, int arg) {
        BetterFragmentActivity.checkNonDefaultArg(id, arg, this);
        return buildDialog(id);
    }

    public Dialog buildDialog(int id) {
        return null;
    }

    /**
     * The base has no dialogs of its own: the fragments' buildDialog asks here first and builds its ids when this is null.
     */
    public Dialog onCreateDialog(int id) {
        return null;
    }

    /**
     * Called by the host before one of this fragment's dialogs is shown again; a fragment whose
     * dialogs show changing content refreshes them here.
     */
    public void onPrepareDialog(int id, Dialog dialog) {
    }

    public void betterShowDialog(int id) {
        if (mActivity != null) {
            mActivity.betterShowDialog(id);
        }
    }

    public void betterShowDialog(int id, int arg) {
        if (mActivity != null) {
            mActivity.betterShowDialog(id, arg);
        }
    }

    public void betterRemoveDialog(int id) {
        if (mActivity != null) {
            mActivity.betterRemoveDialog(id);
        }
    }

    /** True while the host shows the dialog of this id. */
    public boolean isDialogShowing(int id) {
        return mActivity != null && mActivity.isDialogShowing(id);
    }

    public void betterRemoveAllDialogs() {
        if (mActivity != null) {
            mActivity.betterRemoveAllDialogs();
        }
    }

    public void finishActivity() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    @NonNull
    @Override
    public Account2 getAccount() {
        return mAccountProviderPlugin.getAccount();
    }

    public final void setAccount(@NonNull Account2 account, boolean changeActive) {
        mAccountProviderPlugin.setAccount(account, changeActive);
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return true;
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account2 account) {
    }

    @Override
    public Activity self() {
        return getActivity();
    }

    @Override
    public boolean isExited() {
        return mbIsExited;
    }

    @Override
    public void startActivity(Intent intent) {
        mAccountProviderPlugin.attachAccount(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        mAccountProviderPlugin.attachAccount(intent);
        super.startActivityForResult(intent, requestCode);
    }
}
