package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout dialog_everreccard_guide, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class DialogEverreccardGuideBinding extends ViewDataBinding {
    @NonNull
    public final TextView btnDownloadModel;

    @NonNull
    public final ImageView guideDialogNavClose;

    @NonNull
    public final View indicator0;

    @NonNull
    public final View indicator1;

    @NonNull
    public final ViewPager2 viewPager;

    protected DialogEverreccardGuideBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView btnDownloadModel, ImageView guideDialogNavClose, View indicator0, View indicator1, ViewPager2 viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnDownloadModel = btnDownloadModel;
        this.guideDialogNavClose = guideDialogNavClose;
        this.indicator0 = indicator0;
        this.indicator1 = indicator1;
        this.viewPager = viewPager;
    }

    @NonNull
    public static DialogEverreccardGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<DialogEverreccardGuideBinding>inflateInternal(inflater, R.layout.dialog_everreccard_guide, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DialogEverreccardGuideBinding bind(@NonNull View view) {
        return (DialogEverreccardGuideBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_everreccard_guide);
    }
}
