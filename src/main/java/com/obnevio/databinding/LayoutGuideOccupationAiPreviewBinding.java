/*
 * Exposes typed view references for the layout_guide_occupation_ai_preview layout: an occupation
 * entry field, a list entry, a next-step action, an error tip, a progress overlay and a decor
 * view. The concrete subclass supplies the views positionally through the protected constructor.
 * Callers normally obtain an instance from inflate, which inflates the layout and fills these
 * fields in one step.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public abstract class LayoutGuideOccupationAiPreviewBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatEditText etEntrySetOccupation;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final FrameLayout layoutProgress;

  @NonNull
  public final AppCompatTextView tvEntryOccupationList;

  @NonNull
  public final AppCompatTextView tvNextStep;

  @NonNull
  public final AppCompatTextView tvTipError;

  @NonNull
  public final View guideDecor;

  /**
   * Receives all ten views in the order the subclass passes them and keeps seven as public fields.
   * Because several parameters share the type AppCompatTextView, the argument order is what
   * decides which view each field receives.
   */
  protected LayoutGuideOccupationAiPreviewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatEditText etEntrySetOccupation,
      AppCompatImageView ivEntryOccupationList, ConstraintLayout root,
      FrameLayout layoutProgress, AppCompatTextView tvEntryOccupationList,
      AppCompatTextView tvNextStep, AppCompatTextView tvTipError, AppCompatTextView tvTipGuideAi,
      View guideDecor, ProgressBar widgetProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etEntrySetOccupation = etEntrySetOccupation;
    this.root = root;
    this.layoutProgress = layoutProgress;
    this.tvEntryOccupationList = tvEntryOccupationList;
    this.tvNextStep = tvNextStep;
    this.tvTipError = tvTipError;
    // guideDecor is typed as a plain View, so only View methods are available on it without a
    // cast.
    this.guideDecor = guideDecor;
  }

  @NonNull
  public static LayoutGuideOccupationAiPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates the occupation layout through inflateInternal using DataBindingUtil's default
    // component. attachToRoot and root behave as they do for LayoutInflater.
    return ViewDataBinding.<LayoutGuideOccupationAiPreviewBinding>inflateInternal(inflater, R.layout.layout_guide_occupation_ai_preview, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
