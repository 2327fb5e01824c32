package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.obnevio.R;

/**
 * View binding of layout item_task_list_color, as the view binding generator makes it.
 */
public final class ItemTaskListColorBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final View vColor;

    private ItemTaskListColorBinding(@NonNull FrameLayout rootView, @NonNull View vColor) {
        this.rootView = rootView;
        this.vColor = vColor;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTaskListColorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTaskListColorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_task_list_color, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first view the layout lacks.
     */
    @NonNull
    public static ItemTaskListColorBinding bind(@NonNull View rootView) {
        View vColor = rootView.findViewById(R.id.v_color);
        if (vColor == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.v_color));
        }
        return new ItemTaskListColorBinding((FrameLayout) rootView, vColor);
    }
}
