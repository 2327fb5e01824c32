package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obnevio.R;

/**
 * View binding of layout layout_guide_ai_preview_end (part P21: written from StartEndAIPreviewGuideFragment, the
 * shape the view binding generator makes). Ids are the field names.
 */
public final class LayoutGuideAiPreviewEndBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAcknowledge;

  private LayoutGuideAiPreviewEndBinding(@NonNull LinearLayout rootView, @NonNull TextView tvAcknowledge) {
    this.rootView = rootView;
    this.tvAcknowledge = tvAcknowledge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGuideAiPreviewEndBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGuideAiPreviewEndBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_guide_ai_preview_end, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGuideAiPreviewEndBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_acknowledge;
      TextView tvAcknowledge = ViewBindings.findChildViewById(rootView, id);
      if (tvAcknowledge == null) {
        break missingId;
      }
      return new LayoutGuideAiPreviewEndBinding((LinearLayout) rootView, tvAcknowledge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
