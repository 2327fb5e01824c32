/*
 * Typed view holder for the smart_pen_notebook_select layout: the abstract class exposes the
 * layout's views as final fields, and inflate builds an instance through the data binding library
 * so callers never look views up by id. The concrete subclass in SmartPenNotebookSelectBindingImpl
 * finds the views and passes them to the protected constructor, which copies them into the fields
 * once. After that the references never change for the life of the binding.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.obnevio.R;

/**
 * The implementation binds no variables and evaluates no expressions, so instances only hold view
 * references. Any state shown in these views has to be set on the views directly by whoever holds
 * the binding.
 */
public abstract class SmartPenNotebookSelectBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clNoteCard;

  @NonNull
  public final ConstraintLayout clPenInfo;

  @NonNull
  public final View coverEmptyView;

  @NonNull
  public final FrameLayout coverListContainer;

  /**
   * Filled from the view whose id is ever_pen_connect_btn (slot 23 in the implementation's table),
   * so this field name does not match the layout id.
   */
  @NonNull
  public final AppCompatTextView ralveRixConnectBtn;

  @NonNull
  public final LinearLayout ralverixEmpty;

  /**
   * A ConstraintLayout Group: visibility set on it applies to every view it references, so those
   * views can be shown or hidden with one call.
   */
  @NonNull
  public final Group groupConnecting;

  @NonNull
  public final View layoutBannerPen;

  @NonNull
  public final AppBarLayout mAppBarLayout;

  @NonNull
  public final AppCompatTextView penDetailBatteryRemainNum;

  @NonNull
  public final AppCompatImageView penDetailCircle;

  @NonNull
  public final AppCompatTextView penDetailConnectStatus;

  @NonNull
  public final AppCompatImageView penDetailImg;

  @NonNull
  public final AppCompatTextView penDetailName;

  @NonNull
  public final AppCompatImageView penDetailNameEdit;

  @NonNull
  public final AppCompatTextView penDetailReConnect;

  @NonNull
  public final AppCompatTextView penDetailStorageRemainNum;

  @NonNull
  public final SwipeRefreshLayout penNotebookRefresh;

  @NonNull
  public final TabLayout penNotebookSelector;

  @NonNull
  public final ViewPager penNotebookViewpager;

  @NonNull
  public final View selectPenTab;

  @NonNull
  public final TextView tvAddNote;

  @NonNull
  public final TextView tvEmpty;

  /**
   * _localFieldCount is handed to the superclass to size its observable-field tracking, and the
   * implementation passes 0. Arguments arrive in the order the implementation casts its bindings
   * array, so reordering parameters here needs the same change there, or views land in the wrong
   * fields.
   */
  protected SmartPenNotebookSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clNoteCard, ConstraintLayout clPenDetail, ConstraintLayout clPenInfo,
      Barrier connectStatusBarrier, View coverEmptyView, FrameLayout coverListContainer,
      AppCompatTextView ralveRixConnectBtn, LinearLayout ralverixEmpty, Group groupConnecting,
      View layoutBannerPen, AppBarLayout mAppBarLayout, AppCompatTextView penDetailBatteryRemainNum,
      AppCompatTextView penDetailBatteryRemainTitle, AppCompatImageView penDetailCircle,
      AppCompatTextView penDetailConnectStatus, AppCompatTextView penDetailConnecting,
      AppCompatImageView penDetailImg, AppCompatTextView penDetailName,
      AppCompatImageView penDetailNameEdit, AppCompatTextView penDetailReConnect,
      AppCompatTextView penDetailStorageRemainNum, AppCompatTextView penDetailStorageRemainTitle,
      SwipeRefreshLayout penNotebookRefresh, TabLayout penNotebookSelector,
      ViewPager penNotebookViewpager, AppCompatTextView recommendCoverTitle, View selectPenTab,
      TextView tvAddNote, TextView tvEmpty, AppCompatTextView tvMore) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clNoteCard = clNoteCard;
    this.clPenInfo = clPenInfo;
    this.coverEmptyView = coverEmptyView;
    this.coverListContainer = coverListContainer;
    this.ralveRixConnectBtn = ralveRixConnectBtn;
    this.ralverixEmpty = ralverixEmpty;
    this.groupConnecting = groupConnecting;
    this.layoutBannerPen = layoutBannerPen;
    this.mAppBarLayout = mAppBarLayout;
    this.penDetailBatteryRemainNum = penDetailBatteryRemainNum;
    this.penDetailCircle = penDetailCircle;
    this.penDetailConnectStatus = penDetailConnectStatus;
    this.penDetailImg = penDetailImg;
    this.penDetailName = penDetailName;
    this.penDetailNameEdit = penDetailNameEdit;
    this.penDetailReConnect = penDetailReConnect;
    this.penDetailStorageRemainNum = penDetailStorageRemainNum;
    this.penNotebookRefresh = penNotebookRefresh;
    this.penNotebookSelector = penNotebookSelector;
    this.penNotebookViewpager = penNotebookViewpager;
    this.selectPenTab = selectPenTab;
    this.tvAddNote = tvAddNote;
    this.tvEmpty = tvEmpty;
  }

  /**
   * Delegates to ViewDataBinding.inflateInternal with the default binding component from
   * DataBindingUtil. With attachToRoot true the inflated views are added to root; otherwise root
   * only supplies layout params.
   */
  @NonNull
  public static SmartPenNotebookSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // inflateInternal returns a plain ViewDataBinding, and the library picks the concrete class
    // for this layout id, so the cast narrows it to this type.
    return (SmartPenNotebookSelectBinding)ViewDataBinding.inflateInternal(inflater, R.layout.smart_pen_notebook_select, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
