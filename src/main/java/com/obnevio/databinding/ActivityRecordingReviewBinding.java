package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout activity_recording_review, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class ActivityRecordingReviewBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout headerLayout;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ProgressBar loadProgress;

    @NonNull
    public final WebView webView;

    @NonNull
    public final LinearLayout errorContainer;

    @NonNull
    public final ImageView errorImage;

    protected ActivityRecordingReviewBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout headerLayout, ImageView backButton, TextView titleText, ProgressBar loadProgress, WebView webView, LinearLayout errorContainer, ImageView errorImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerLayout = headerLayout;
        this.backButton = backButton;
        this.titleText = titleText;
        this.loadProgress = loadProgress;
        this.webView = webView;
        this.errorContainer = errorContainer;
        this.errorImage = errorImage;
    }

    @NonNull
    public static ActivityRecordingReviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRecordingReviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        return inflate(inflater, root, root != null);
    }

    @NonNull
    public static ActivityRecordingReviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityRecordingReviewBinding>inflateInternal(inflater, R.layout.activity_recording_review, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityRecordingReviewBinding bind(@NonNull View view) {
        return (ActivityRecordingReviewBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_recording_review);
    }
}
