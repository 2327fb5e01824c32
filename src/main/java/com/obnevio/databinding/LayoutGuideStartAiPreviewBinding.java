/*
 * Gives typed access to seven views of the layout_guide_start_ai_preview layout: a root, a
 * progress overlay, two entry texts, an error tip, a guide tip and a decor view. The subclass
 * supplies them through the protected constructor in a fixed positional order. inflate creates the
 * layout and returns the filled binding.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public abstract class LayoutGuideStartAiPreviewBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final FrameLayout layoutProgress;

  @NonNull
  public final AppCompatTextView tvEntryDetailPreview;

  @NonNull
  public final AppCompatTextView tvEntryStartAiPreview;

  @NonNull
  public final AppCompatTextView tvTipError;

  @NonNull
  public final AppCompatTextView tvTipGuideAi;

  @NonNull
  public final View guideDecor;

  /**
   * Every parameter after _localFieldCount is stored in its field, and all of them are required.
   * Since five parameters share the type AppCompatTextView, the position of each argument alone
   * decides which field it fills.
   */
  protected LayoutGuideStartAiPreviewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout root, FrameLayout layoutProgress,
      AppCompatTextView tvEntryDetailPreview, AppCompatTextView tvEntryStartAiPreview,
      AppCompatTextView tvTipError, AppCompatTextView tvTipGuideAi, View guideDecor) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.layoutProgress = layoutProgress;
    this.tvEntryDetailPreview = tvEntryDetailPreview;
    this.tvEntryStartAiPreview = tvEntryStartAiPreview;
    this.tvTipError = tvTipError;
    this.tvTipGuideAi = tvTipGuideAi;
    this.guideDecor = guideDecor;
  }

  @NonNull
  public static LayoutGuideStartAiPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates layout_guide_start_ai_preview with the default binding component. root is optional,
    // and attachToRoot controls whether the views join it.
    return ViewDataBinding.<LayoutGuideStartAiPreviewBinding>inflateInternal(inflater, R.layout.layout_guide_start_ai_preview, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
