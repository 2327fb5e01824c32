package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.obnevio.R;

/**
 * View binding of layout activity_task_list_editor, as the view binding generator makes it.
 */
public final class ActivityTaskListEditorBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView cancelText;

    @NonNull
    public final RecyclerView colorList;

    @NonNull
    public final EditText etInput;

    @NonNull
    public final View outsideView;

    @NonNull
    public final TextView saveText;

    @NonNull
    public final TextView tvAi;

    @NonNull
    public final TextView tvTitle;

    private ActivityTaskListEditorBinding(@NonNull FrameLayout rootView, @NonNull TextView cancelText, @NonNull RecyclerView colorList, @NonNull EditText etInput, @NonNull View outsideView, @NonNull TextView saveText, @NonNull TextView tvAi, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.cancelText = cancelText;
        this.colorList = colorList;
        this.etInput = etInput;
        this.outsideView = outsideView;
        this.saveText = saveText;
        this.tvAi = tvAi;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTaskListEditorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTaskListEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_task_list_editor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first view the layout lacks.
     */
    @NonNull
    public static ActivityTaskListEditorBinding bind(@NonNull View rootView) {
        TextView cancelText = rootView.findViewById(R.id.cancel_text);
        if (cancelText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.cancel_text));
        }
        RecyclerView colorList = rootView.findViewById(R.id.color_list);
        if (colorList == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.color_list));
        }
        EditText etInput = rootView.findViewById(R.id.et_input);
        if (etInput == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.et_input));
        }
        View outsideView = rootView.findViewById(R.id.outside_view);
        if (outsideView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.outside_view));
        }
        TextView saveText = rootView.findViewById(R.id.save_text);
        if (saveText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.save_text));
        }
        TextView tvAi = rootView.findViewById(R.id.tv_ai);
        if (tvAi == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_ai));
        }
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        if (tvTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_title));
        }
        return new ActivityTaskListEditorBinding((FrameLayout) rootView, cancelText, colorList, etInput, outsideView, saveText, tvAi, tvTitle);
    }
}
