package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;

/**
 * The full-screen first-launch card of magic mode, shown once per user over the camera preview
 * (until {@link MagicPref#onLogout} resets it). While it shows, the preview counts as hidden; "got
 * it" or back dismisses it for good.
 */
public class FleMagicModeFragment extends BaseMagicFragment {

    private static final String EXTRA_SHOWING = "EXTRA_SHOWING";

    private boolean mShowing = true;

    /**
     * @return whether the card was never dismissed
     */
    public static boolean shouldShow(@NonNull Context context) {
        return !MagicPref.getBoolean(context, MagicPref.FLE_MAGIC_MODE_SHOWN, false);
    }

    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mShowing = savedInstanceState.getBoolean(EXTRA_SHOWING, mShowing);
        } else if (mShowing) {
            // the activity keeps the hidden count across recreation, so it is raised only once
            mActivity.onPreviewHidden(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_fle_magic_mode, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.amsc_fle_magic_mode_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.setVisibility(mShowing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_SHOWING, mShowing);
    }

    @Override
    public boolean onBackPressed() {
        if (mShowing) {
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * Remembers that the card was seen, gives the preview back and removes the card.
     */
    public void dismiss() {
        if (!mShowing || mActivity == null) {
            return;
        }
        mShowing = false;
        MagicPref.setBoolean(mActivity, MagicPref.FLE_MAGIC_MODE_SHOWN, true);
        mActivity.onPreviewHidden(false);
        ActivityVisibilityHelper.get(mActivity).removeFragment(this, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    }
}
