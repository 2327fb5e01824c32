package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout activity_everreccard_ai_summary_template, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class ActivityEverreccardAiSummaryTemplateBinding extends ViewDataBinding {
    @NonNull
    public final ImageView btnClose;

    @NonNull
    public final TextView btnGenerate;

    @NonNull
    public final LinearLayout llSceneTypes;

    @NonNull
    public final LinearLayout llSpeakerLanguage;

    @NonNull
    public final RecyclerView rvTemplates;

    @NonNull
    public final NestedScrollView scrollContent;

    @NonNull
    public final TextView tvSpeakerLanguage;

    protected ActivityEverreccardAiSummaryTemplateBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView btnClose, TextView btnGenerate, LinearLayout llSceneTypes, LinearLayout llSpeakerLanguage, RecyclerView rvTemplates, NestedScrollView scrollContent, TextView tvSpeakerLanguage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnClose = btnClose;
        this.btnGenerate = btnGenerate;
        this.llSceneTypes = llSceneTypes;
        this.llSpeakerLanguage = llSpeakerLanguage;
        this.rvTemplates = rvTemplates;
        this.scrollContent = scrollContent;
        this.tvSpeakerLanguage = tvSpeakerLanguage;
    }

    @NonNull
    public static ActivityEverreccardAiSummaryTemplateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityEverreccardAiSummaryTemplateBinding>inflateInternal(inflater, R.layout.activity_everreccard_ai_summary_template, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityEverreccardAiSummaryTemplateBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ActivityEverreccardAiSummaryTemplateBinding>inflateInternal(inflater, R.layout.activity_everreccard_ai_summary_template, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityEverreccardAiSummaryTemplateBinding bind(@NonNull View view) {
        return (ActivityEverreccardAiSummaryTemplateBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_everreccard_ai_summary_template);
    }
}
