package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout item_language_select, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class ItemLanguageSelectBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivDialectsInfo;

    @NonNull
    public final ImageView ivSelected;

    @NonNull
    public final TextView tvLanguage;

    protected ItemLanguageSelectBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivDialectsInfo, ImageView ivSelected, TextView tvLanguage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivDialectsInfo = ivDialectsInfo;
        this.ivSelected = ivSelected;
        this.tvLanguage = tvLanguage;
    }

    @NonNull
    public static ItemLanguageSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ItemLanguageSelectBinding>inflateInternal(inflater, R.layout.item_language_select, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ItemLanguageSelectBinding bind(@NonNull View view) {
        return (ItemLanguageSelectBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_language_select);
    }
}
