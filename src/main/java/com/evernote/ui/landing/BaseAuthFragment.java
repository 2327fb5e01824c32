package com.evernote.ui.landing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evernote.client.Account2;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.RefreshCallback;

import app.auth.rpc.ActivityEvent;
import logging2.Logger2;

/**
 * The base of the sign-in pages (login, registration, password reset, captcha, two-factor, SSO) hosted by the
 * landing screen or the pin lock screen, a BetterFragmentActivity of type T kept in activity. A page is either added
 * into the host's layout or shown as a dialog (show(ft, tag)); shown as a dialog it may take the whole screen. The
 * host asks the current page to build the numbered dialogs of its group (getDialogId, buildDialog) and hands it the
 * bootstrap info or error when they arrive.
 */
public abstract class BaseAuthFragment<T extends BetterFragmentActivity> extends DialogFragment implements RefreshCallback {

    protected static final Logger2 logger = Logger2.forClass(BaseAuthFragment.class);

    /**
     * The host activity, set when the page attaches.
     */
    protected T activity;

    private boolean fullScreen;

    /**
     * True between onResume and onPause: a page's dialog can be shown now; otherwise the page flags it for the host
     * (mShouldShowDialog), which shows it when it resumes.
     */
    protected boolean resumed;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (T) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @SuppressWarnings("unchecked")
    public T getHostActivity() {
        return (T) getActivity();
    }

    public Activity getAttachedActivity() {
        return getActivity();
    }

    /**
     * True while the page is added to a host activity that is not finishing.
     */
    public boolean isAttachedToActivity() {
        return activity != null && isAdded() && !activity.isFinishing();
    }

    public Account2 getAccount() {
        return activity.getAccount();
    }

    /**
     * Shown as a dialog, the page covers the whole screen (set before it is shown).
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    protected boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * True when the page is shown as a dialog that is on screen.
     */
    public boolean isShowingDialog() {
        Dialog dialog = getDialog();
        return getShowsDialog() && dialog != null && dialog.isShowing();
    }

    /**
     * An id of this page's dialog group: the host builds the dialogs whose ids fall in the same group through this
     * page (see SharingUtilsKt.isSameGroup). 0 is the group of the ids below 75.
     */
    public int getDialogId() {
        return 0;
    }

    /**
     * Builds the numbered dialog id of this page's group, or null when the page has none of that id.
     */
    public Dialog buildDialog(int id) {
        return null;
    }

    protected Dialog onCreateDialog(int id) {
        return buildDialog(id);
    }

    protected void showDialog(int id) {
        if (activity != null) {
            activity.betterShowDialog(id);
        }
    }

    protected void removeDialog(int id) {
        if (activity != null) {
            activity.betterRemoveDialog(id);
        }
    }

    /**
     * The soft keyboard was shown or hidden; true when the page handled it.
     */
    public boolean onSoftKeyboardStateChanged(boolean visible) {
        return false;
    }

    /**
     * The bootstrap info arrived; pages that show bootstrap-dependent options (sign-in choices, legal links) override
     * this.
     */
    protected void onBootstrapInfoReceived(ActivityEvent event) {
    }

    /**
     * The bootstrap request failed with this message; pages that offer registration override this to show it.
     */
    public void showBootstrapError(String errorMessage) {
    }

    /**
     * The user picked another bootstrap profile (service); pages that depend on it override this.
     */
    public void onBootstrapProfileChanged() {
    }

    /**
     * An event of the host's login (the bootstrap info) arrived: by default the page takes it as bootstrap info.
     */
    public void handleActivityEvent(ActivityEvent event) {
        onBootstrapInfoReceived(event);
    }

    /**
     * The bootstrap profile (service) changed and the host asks the page to show its views afresh; pages whose views
     * depend on it override this.
     */
    public void refreshViews() {
    }

    /**
     * The pager of the landing screen moved to this page.
     */
    public void onFragmentSelected() {
    }

    /**
     * Reloads what the page shows; a page that holds other pages (StateFragment) refreshes its current one.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * Drops the sign-in state the page holds (an attempt in progress); a page that holds other pages
     * (StateFragment) resets its current one.
     */
    public void resetAuthState() {
    }

    /**
     * The title of this page in the landing pager: the pages show no tab strip, so none.
     */
    public CharSequence getTitle(Context context, int position) {
        return null;
    }
}
