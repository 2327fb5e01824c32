/*
 * Concrete binding for the live transcription layout. It resolves 20 view ids into array slots,
 * casts each slot to its widget type, and hands the views to the base constructor. The only state
 * is a dirty-flag word: set at construction, cleared by executeBindings, and read by
 * hasPendingBindings. The layout binds no variables.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;
import com.obnevio.everscan.ui.audio.AudioNoteWaveView;

public class ActivityEvereeccardLiveTranscribeBindingImpl extends ActivityEvereeccardLiveTranscribeBinding {
    @Nullable
    private static final SparseIntArray idMap;
    private long dirtyFlags;

    static {
        // Ids take slots 1 to 20. Slot 0 is the root ConstraintLayout, whose tag the private
        // constructor clears.
        SparseIntArray sparseIntArray = new SparseIntArray();
        idMap = sparseIntArray;
        sparseIntArray.put(R.id.top_background_area, 1);
        sparseIntArray.put(R.id.status_bar_area, 2);
        sparseIntArray.put(R.id.bottom_gradient_bg, 3);
        sparseIntArray.put(R.id.content_background, 4);
        sparseIntArray.put(R.id.toolbar, 5);
        sparseIntArray.put(R.id.iv_minimum, 6);
        sparseIntArray.put(R.id.scroll_content, 7);
        sparseIntArray.put(R.id.ll_model_not_downloaded_hint, 8);
        sparseIntArray.put(R.id.tv_transcribe_not_enabled, 9);
        sparseIntArray.put(R.id.tv_transcribe_not_enabled_hint, 10);
        sparseIntArray.put(R.id.tv_transcribe_not_enabled_desc, 11);
        sparseIntArray.put(R.id.btn_go_download, 12);
        sparseIntArray.put(R.id.tv_transcription_content, 13);
        sparseIntArray.put(R.id.bottom_area, 14);
        sparseIntArray.put(R.id.audio_wave_view, 15);
        sparseIntArray.put(R.id.tv_duration, 16);
        sparseIntArray.put(R.id.btn_cancel, 17);
        sparseIntArray.put(R.id.btn_pause, 18);
        sparseIntArray.put(R.id.pause_icon, 19);
        sparseIntArray.put(R.id.btn_finish, 20);
    }

    public ActivityEvereeccardLiveTranscribeBindingImpl(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view) {
        // 21 is one more than the highest slot in idMap, so every mapped view has a place in the
        // array.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 21, null, idMap));
    }

    @Override
    protected void executeBindings() {
        // No expressions exist to evaluate, so executing bindings only marks the state clean.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings, and again after each
            // invalidateAll.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        // The flag is set under the lock, then requestRebind asks the framework to run
        // executeBindings later.
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int i10, Object obj, int i11) {
        // Returning false means no field change ever triggers a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int i10, @Nullable Object obj) {
        // Reports every id as accepted without keeping the value.
        return true;
    }

    private ActivityEvereeccardLiveTranscribeBindingImpl(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view, Object[] objArr) {
        // Arguments follow the base constructor's order, not slot order. Slot 15 (audio_wave_view)
        // comes first as AudioNoteWaveView, and slot 13 (tv_transcription_content) is last,
        // becoming tvTranscriptionContent. Slot 5 (toolbar) is cast to RelativeLayout and slot 14
        // (bottom_area) to LinearLayout. A cast that doesn't match the layout's widget throws
        // ClassCastException here.
        super(dataBindingComponent, view, 0, (AudioNoteWaveView) objArr[15], (LinearLayout) objArr[14], (View) objArr[3], (ImageView) objArr[17], (ImageView) objArr[20], (TextView) objArr[12], (FrameLayout) objArr[18], (View) objArr[4], (ImageView) objArr[6], (LinearLayout) objArr[8], (ImageView) objArr[19], (NestedScrollView) objArr[7], (View) objArr[2], (RelativeLayout) objArr[5], (View) objArr[1], (TextView) objArr[16], (TextView) objArr[9], (TextView) objArr[11], (TextView) objArr[10], (TextView) objArr[13]);
        // -1 sets every bit, so bindings are pending before invalidateAll sets the word to 1.
        this.dirtyFlags = -1;
        ((ConstraintLayout) objArr[0]).setTag((Object) null);
        // Stores this binding on the root view so the framework can find it from the view.
        setRootTag(view);
        // Schedules the first binding pass.
        invalidateAll();
    }
}
