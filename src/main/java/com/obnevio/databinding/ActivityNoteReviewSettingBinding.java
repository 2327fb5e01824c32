package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout activity_note_review_setting, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class ActivityNoteReviewSettingBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout nrsToolbar;

    @NonNull
    public final FrameLayout nrsBannerLayout;

    @NonNull
    public final ImageView nrsBannerImage;

    @NonNull
    public final TextView nrsBannerPrev;

    @NonNull
    public final TextView nrsBannerNext;

    @NonNull
    public final TextView nrsOneTimeTip;

    @NonNull
    public final RadioButton nrsSetRgAllNotes;

    @NonNull
    public final RadioButton nrsSetRgNb;

    @NonNull
    public final TextView nrsSetRgNbSelect;

    @NonNull
    public final TextView nrsNotebookSummary;

    @NonNull
    public final RadioButton nrsSetRgTag;

    @NonNull
    public final TextView nrsSetRgTagSelect;

    @NonNull
    public final TextView nrsTagSummary;

    @NonNull
    public final LinearLayout nrsSetRange;

    @NonNull
    public final TextView nrsSetRangeLabel;

    @NonNull
    public final TextView nrsSetRangeValue;

    @NonNull
    public final LinearLayout nrsSetCount;

    @NonNull
    public final TextView nrsSetCountLabel;

    @NonNull
    public final TextView nrsSetCountValue;

    @NonNull
    public final LinearLayout nrsSetPushTime;

    @NonNull
    public final TextView nrsSetPushTimeLabel;

    @NonNull
    public final SwitchCompat nrsPushSwitch;

    @NonNull
    public final SwitchCompat nrsMpSwitch;

    protected ActivityNoteReviewSettingBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout nrsToolbar, FrameLayout nrsBannerLayout, ImageView nrsBannerImage, TextView nrsBannerPrev, TextView nrsBannerNext, TextView nrsOneTimeTip, RadioButton nrsSetRgAllNotes, RadioButton nrsSetRgNb, TextView nrsSetRgNbSelect, TextView nrsNotebookSummary, RadioButton nrsSetRgTag, TextView nrsSetRgTagSelect, TextView nrsTagSummary, LinearLayout nrsSetRange, TextView nrsSetRangeLabel, TextView nrsSetRangeValue, LinearLayout nrsSetCount, TextView nrsSetCountLabel, TextView nrsSetCountValue, LinearLayout nrsSetPushTime, TextView nrsSetPushTimeLabel, SwitchCompat nrsPushSwitch, SwitchCompat nrsMpSwitch) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nrsToolbar = nrsToolbar;
        this.nrsBannerLayout = nrsBannerLayout;
        this.nrsBannerImage = nrsBannerImage;
        this.nrsBannerPrev = nrsBannerPrev;
        this.nrsBannerNext = nrsBannerNext;
        this.nrsOneTimeTip = nrsOneTimeTip;
        this.nrsSetRgAllNotes = nrsSetRgAllNotes;
        this.nrsSetRgNb = nrsSetRgNb;
        this.nrsSetRgNbSelect = nrsSetRgNbSelect;
        this.nrsNotebookSummary = nrsNotebookSummary;
        this.nrsSetRgTag = nrsSetRgTag;
        this.nrsSetRgTagSelect = nrsSetRgTagSelect;
        this.nrsTagSummary = nrsTagSummary;
        this.nrsSetRange = nrsSetRange;
        this.nrsSetRangeLabel = nrsSetRangeLabel;
        this.nrsSetRangeValue = nrsSetRangeValue;
        this.nrsSetCount = nrsSetCount;
        this.nrsSetCountLabel = nrsSetCountLabel;
        this.nrsSetCountValue = nrsSetCountValue;
        this.nrsSetPushTime = nrsSetPushTime;
        this.nrsSetPushTimeLabel = nrsSetPushTimeLabel;
        this.nrsPushSwitch = nrsPushSwitch;
        this.nrsMpSwitch = nrsMpSwitch;
    }

    @NonNull
    public static ActivityNoteReviewSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityNoteReviewSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        return inflate(inflater, root, root != null);
    }

    @NonNull
    public static ActivityNoteReviewSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityNoteReviewSettingBinding>inflateInternal(inflater, R.layout.activity_note_review_setting, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityNoteReviewSettingBinding bind(@NonNull View view) {
        return (ActivityNoteReviewSettingBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_note_review_setting);
    }
}
