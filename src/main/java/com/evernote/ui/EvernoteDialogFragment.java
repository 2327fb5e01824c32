package com.evernote.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * The base of the app's dialog fragments. Its host screen is kept in activity. A click on the
 * dialog goes to the DialogResultListener that shows it (the parent fragment, the target fragment
 * or the host screen, in this order) when there is one, else to the dialog's own onClick.
 */
public abstract class EvernoteDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Gets the result of a dialog that it showed: the button pressed and the dialog fragment.
     */
    public interface DialogResultListener {
        void onDialogResult(DialogInterface dialog, int value, EvernoteDialogFragment fragment);
    }

    protected BetterFragmentActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof BetterFragmentActivity) {
            activity = (BetterFragmentActivity) context;
        }
    }

    /**
     * The name of the dialog for tracking.
     */
    public String getGAName() {
        return getClass().getSimpleName();
    }

    /**
     * The tag the dialog is shown under by BetterFragmentActivity.showDialogFragment: one dialog of
     * a kind at a time.
     */
    public String getDialogTag() {
        return getGAName();
    }

    /**
     * The tag the dialog was shown under.
     */
    public String getFragmentTag() {
        return getTag();
    }

    protected DialogResultListener getResultListener() {
        Fragment parent = getParentFragment();
        if (parent instanceof DialogResultListener) {
            return (DialogResultListener) parent;
        }
        Fragment target = getTargetFragment();
        if (target instanceof DialogResultListener) {
            return (DialogResultListener) target;
        }
        if (getActivity() instanceof DialogResultListener) {
            return (DialogResultListener) getActivity();
        }
        return null;
    }

    /**
     * True when a listener takes the dialog's clicks.
     */
    protected boolean shouldHandleClick() {
        return getResultListener() != null;
    }

    protected void handleClick(DialogInterface dialog, int which) {
        DialogResultListener listener = getResultListener();
        if (listener != null) {
            listener.onDialogResult(dialog, which, this);
        }
    }
}
