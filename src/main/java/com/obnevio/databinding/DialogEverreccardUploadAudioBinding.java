package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout dialog_everreccard_upload_audio, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class DialogEverreccardUploadAudioBinding extends ViewDataBinding {
    @NonNull
    public final TextView optionImportFiles;

    @NonNull
    public final TextView optionImportOtherApp;

    @NonNull
    public final TextView tvDetails;

    @NonNull
    public final TextView tvTitle;

    protected DialogEverreccardUploadAudioBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView optionImportFiles, TextView optionImportOtherApp, TextView tvDetails, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.optionImportFiles = optionImportFiles;
        this.optionImportOtherApp = optionImportOtherApp;
        this.tvDetails = tvDetails;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static DialogEverreccardUploadAudioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<DialogEverreccardUploadAudioBinding>inflateInternal(inflater, R.layout.dialog_everreccard_upload_audio, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DialogEverreccardUploadAudioBinding bind(@NonNull View view) {
        return (DialogEverreccardUploadAudioBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_everreccard_upload_audio);
    }
}
