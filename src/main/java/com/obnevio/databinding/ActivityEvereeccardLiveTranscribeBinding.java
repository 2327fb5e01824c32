/*
 * Holds typed, non-null references to the live transcription screen's views. These include the
 * audio wave view and duration text, the cancel, pause and finish controls, and the scrolling
 * transcript. They also include a hint row about a model not being downloaded, with its
 * go-download button, plus background, gradient and status-bar areas. The constructor copies the
 * views it receives into these fields. inflate() creates an instance through the data binding
 * library with no parent.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;
import com.obnevio.everscan.ui.audio.AudioNoteWaveView;

public abstract class ActivityEvereeccardLiveTranscribeBinding extends ViewDataBinding {
    /**
     * Custom wave view. The subclass casts its mapped view to this type, so the layout element
     * must be an AudioNoteWaveView.
     */
    @NonNull
    public final AudioNoteWaveView audioWaveView;
    @NonNull
    public final View bottomGradientBg;
    @NonNull
    public final ImageView btnCancel;
    @NonNull
    public final ImageView btnFinish;
    @NonNull
    public final TextView btnGoDownload;
    /**
     * A FrameLayout rather than a button. pauseIcon is a separate ImageView reference.
     */
    @NonNull
    public final FrameLayout btnPause;
    @NonNull
    public final View contentBackground;
    @NonNull
    public final ImageView ivMinimum;
    /**
     * Hint row grouped with btnGoDownload.
     */
    @NonNull
    public final LinearLayout llModelNotDownloadedHint;
    @NonNull
    public final ImageView pauseIcon;
    @NonNull
    public final NestedScrollView scrollContent;
    @NonNull
    public final View statusBarArea;
    @NonNull
    public final View topBackgroundArea;
    @NonNull
    public final TextView tvDuration;
    @NonNull
    public final TextView tvTranscriptionContent;

    /**
     * Parameters arrive in the order the subclass passes them, which differs from field order. For
     * example, textView2 becomes tvDuration and textView6 becomes tvTranscriptionContent.
     * Reordering parameters means changing the subclass's argument list in step.
     */
    protected ActivityEvereeccardLiveTranscribeBinding(Object obj, View view, int i10, AudioNoteWaveView audioNoteWaveView, LinearLayout linearLayout, View view2, ImageView imageView, ImageView imageView2, TextView textView, FrameLayout frameLayout, View view3, ImageView imageView3, LinearLayout linearLayout2, ImageView imageView4, NestedScrollView nestedScrollView, View view4, RelativeLayout relativeLayout, View view5, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6) {
        super(obj, view, i10);
        this.audioWaveView = audioNoteWaveView;
        this.bottomGradientBg = view2;
        this.btnCancel = imageView;
        this.btnFinish = imageView2;
        this.btnGoDownload = textView;
        this.btnPause = frameLayout;
        this.contentBackground = view3;
        this.ivMinimum = imageView3;
        this.llModelNotDownloadedHint = linearLayout2;
        this.pauseIcon = imageView4;
        this.scrollContent = nestedScrollView;
        this.statusBarArea = view4;
        this.topBackgroundArea = view5;
        this.tvDuration = textView2;
        this.tvTranscriptionContent = textView6;
    }

    @NonNull
    public static ActivityEvereeccardLiveTranscribeBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // The layout resource must be bound to this binding class for the cast to succeed. With no
        // parent, the caller attaches the root view.
        return (ActivityEvereeccardLiveTranscribeBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.activity_evereeccard_live_transcribe, null, false, DataBindingUtil.getDefaultComponent());
    }
}
