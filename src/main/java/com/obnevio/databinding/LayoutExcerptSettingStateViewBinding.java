package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.obnevio.R;

/**
 * View binding of layout layout_excerpt_setting_state_view, as the view binding generator makes it.
 */
public final class LayoutExcerptSettingStateViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivLogoStateSync;

    @NonNull
    public final TextView tvTitleStateSync;

    @NonNull
    public final TextView tvTipStateSync;

    @NonNull
    public final ProgressBar progressState;

    private LayoutExcerptSettingStateViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivLogoStateSync, @NonNull TextView tvTitleStateSync, @NonNull TextView tvTipStateSync, @NonNull ProgressBar progressState) {
        this.rootView = rootView;
        this.ivLogoStateSync = ivLogoStateSync;
        this.tvTitleStateSync = tvTitleStateSync;
        this.tvTipStateSync = tvTipStateSync;
        this.progressState = progressState;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutExcerptSettingStateViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutExcerptSettingStateViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_excerpt_setting_state_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutExcerptSettingStateViewBinding bind(@NonNull View rootView) {
        ImageView ivLogoStateSync = rootView.findViewById(R.id.iv_logo_state_sync);
        if (ivLogoStateSync == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.iv_logo_state_sync));
        }
        TextView tvTitleStateSync = rootView.findViewById(R.id.tv_title_state_sync);
        if (tvTitleStateSync == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_title_state_sync));
        }
        TextView tvTipStateSync = rootView.findViewById(R.id.tv_tip_state_sync);
        if (tvTipStateSync == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_tip_state_sync));
        }
        ProgressBar progressState = rootView.findViewById(R.id.progress_state);
        if (progressState == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.progress_state));
        }
        return new LayoutExcerptSettingStateViewBinding((LinearLayout) rootView, ivLogoStateSync, tvTitleStateSync, tvTipStateSync, progressState);
    }
}
