/*
 * Exposes typed references to a bottom bar: a root ConstraintLayout, previous, next, list and edit
 * image actions, and an index text. The subclass passes the six views to the protected
 * constructor, which stores each one in its field. This class offers no inflate method.
 */
package com.obnevio.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class LayoutNoteReviewBottomBarBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView actionEdit;

  @NonNull
  public final TextView actionIndexText;

  @NonNull
  public final ImageView actionList;

  @NonNull
  public final ImageView actionNext;

  @NonNull
  public final ImageView actionPrevious;

  /**
   * Four parameters are ImageViews, so only their position tells actionEdit, actionList,
   * actionNext and actionPrevious apart.
   */
  protected LayoutNoteReviewBottomBarBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout root, ImageView actionEdit, TextView actionIndexText,
      ImageView actionList, ImageView actionNext, ImageView actionPrevious) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.actionEdit = actionEdit;
    this.actionIndexText = actionIndexText;
    this.actionList = actionList;
    this.actionNext = actionNext;
    this.actionPrevious = actionPrevious;
  }
}
