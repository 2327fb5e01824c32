package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout dialog_language_select, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class DialogLanguageSelectBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerLanguages;

    @NonNull
    public final TextView tvTitle;

    protected DialogLanguageSelectBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerLanguages, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerLanguages = recyclerLanguages;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static DialogLanguageSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<DialogLanguageSelectBinding>inflateInternal(inflater, R.layout.dialog_language_select, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DialogLanguageSelectBinding bind(@NonNull View view) {
        return (DialogLanguageSelectBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_language_select);
    }
}
