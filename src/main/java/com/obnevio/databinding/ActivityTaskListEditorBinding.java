package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout activity_task_list_editor, as the data binding compiler makes it: one field for each view with an id (cancel_text, color_list, et_input, outside_view, save_text, tv_ai, tv_title).
 */
public abstract class ActivityTaskListEditorBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView cancelText;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView colorList;

    @NonNull
    public final android.widget.EditText etInput;

    @NonNull
    public final android.view.View outsideView;

    @NonNull
    public final android.widget.TextView saveText;

    @NonNull
    public final android.widget.TextView tvAi;

    @NonNull
    public final android.widget.TextView tvTitle;

    protected ActivityTaskListEditorBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView cancelText, androidx.recyclerview.widget.RecyclerView colorList, android.widget.EditText etInput, android.view.View outsideView, android.widget.TextView saveText, android.widget.TextView tvAi, android.widget.TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelText = cancelText;
        this.colorList = colorList;
        this.etInput = etInput;
        this.outsideView = outsideView;
        this.saveText = saveText;
        this.tvAi = tvAi;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static ActivityTaskListEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityTaskListEditorBinding>inflateInternal(inflater, R.layout.activity_task_list_editor, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityTaskListEditorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityTaskListEditorBinding bind(@NonNull View view) {
        return (ActivityTaskListEditorBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_task_list_editor);
    }
}
