package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.flexbox.FlexboxLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout activity_everreccard_common_words, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class ActivityEverreccardCommonWordsBinding extends ViewDataBinding {
    @NonNull
    public final TextView btnAddWord;

    @NonNull
    public final ImageView btnBack;

    @NonNull
    public final TextView btnSave;

    @NonNull
    public final EditText etInput;

    @NonNull
    public final FlexboxLayout flowLayoutCommonWords;

    @NonNull
    public final LinearLayout layoutInput;

    @NonNull
    public final TextView tvMyWords;

    protected ActivityEverreccardCommonWordsBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView btnAddWord, ImageView btnBack, TextView btnSave, EditText etInput, FlexboxLayout flowLayoutCommonWords, LinearLayout layoutInput, TextView tvMyWords) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnAddWord = btnAddWord;
        this.btnBack = btnBack;
        this.btnSave = btnSave;
        this.etInput = etInput;
        this.flowLayoutCommonWords = flowLayoutCommonWords;
        this.layoutInput = layoutInput;
        this.tvMyWords = tvMyWords;
    }

    @NonNull
    public static ActivityEverreccardCommonWordsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityEverreccardCommonWordsBinding>inflateInternal(inflater, R.layout.activity_everreccard_common_words, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityEverreccardCommonWordsBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ActivityEverreccardCommonWordsBinding>inflateInternal(inflater, R.layout.activity_everreccard_common_words, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityEverreccardCommonWordsBinding bind(@NonNull View view) {
        return (ActivityEverreccardCommonWordsBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_everreccard_common_words);
    }
}
