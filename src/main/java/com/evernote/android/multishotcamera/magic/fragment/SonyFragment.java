package com.evernote.android.multishotcamera.magic.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.R;
import com.sonymobile.camera.addon.capturingmode.CapturingModeSelector;

import logging2.Logger2;

/**
 * The camera as a Sony camera add-on: on an Xperia phone with Sony's add-on library the preview gets
 * a button that opens Sony's camera-mode picker over the preview; picking another camera mode hands
 * the camera over to it (this screen closes). On every other phone the fragment shows nothing.
 */
public class SonyFragment extends BaseMagicFragment {

    /** The name this camera is listed under in Sony's mode picker. */
    private static final String MODE_NAME = "evernote_document_camera";

    private CapturingModeSelector mModeSelector;
    private FrameLayout mSelectorContainer;
    private ImageButton mModeButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        if (!CapturingModeSelector.isAvailable(inflater.getContext())) {
            root.setVisibility(View.GONE);
            return root;
        }

        mSelectorContainer = new FrameLayout(inflater.getContext());
        mSelectorContainer.setVisibility(View.GONE);
        root.addView(mSelectorContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mModeButton = new ImageButton(inflater.getContext());
        mModeButton.setImageResource(R.drawable.amsc_ic_mode_auto);
        mModeButton.setBackground(null);
        mModeButton.setContentDescription(getString(R.string.amsc_sony_camera_modes));
        mModeButton.setOnClickListener(v -> openModeSelector());
        root.addView(mModeButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        mModeSelector = new CapturingModeSelector(inflater.getContext(), mSelectorContainer);
        mModeSelector.setOnModeSelectListener(modeName -> {
            if (!MODE_NAME.equals(modeName) && getActivity() != null) {
                Logger2.logDebug("Sony camera mode %s picked, leaving the camera", modeName);
                getActivity().finish();
            } else {
                mModeSelector.close();
            }
        });
        mModeSelector.setOnModeFinishListener(() -> {
            mSelectorContainer.setVisibility(View.GONE);
            mModeButton.setVisibility(View.VISIBLE);
        });
        return root;
    }

    private void openModeSelector() {
        if (mModeSelector == null) {
            return;
        }
        mSelectorContainer.setVisibility(View.VISIBLE);
        if (mModeSelector.open(MODE_NAME)) {
            mModeButton.setVisibility(View.GONE);
        } else {
            mSelectorContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back closes an open picker before it leaves the camera.
        if (mModeSelector != null && mModeSelector.isOpen()) {
            mModeSelector.close();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mModeSelector != null) {
            mModeSelector.close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mModeSelector != null) {
            mModeSelector.release();
            mModeSelector = null;
        }
    }
}
