package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout item_ai_summary_template, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class ItemAiSummaryTemplateBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout llTags;

    @NonNull
    public final ImageView selectIndicator;

    @NonNull
    public final TextView tvTitle;

    protected ItemAiSummaryTemplateBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout llTags, ImageView selectIndicator, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.llTags = llTags;
        this.selectIndicator = selectIndicator;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static ItemAiSummaryTemplateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ItemAiSummaryTemplateBinding>inflateInternal(inflater, R.layout.item_ai_summary_template, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ItemAiSummaryTemplateBinding bind(@NonNull View view) {
        return (ItemAiSummaryTemplateBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_ai_summary_template);
    }
}
