/*
 * Holds typed references to two views of a note review layout for the binding subclass to fill in.
 * The constructor passes the binding component, root and local field count to ViewDataBinding and
 * stores the stub proxy and root layout as fields.
 */
package com.obnevio.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.ce.FakeScrollbar;
import com.evernote.ui.InterceptableRelativeLayout;

public abstract class LayoutNoteReviewCeBinding extends ViewDataBinding {
  /**
   * Wraps a ViewStub, so the view it stands for exists only after inflation.
   */
  @NonNull
  public final ViewStubProxy reviewStub;

  @NonNull
  public final InterceptableRelativeLayout rootLayout;

  protected LayoutNoteReviewCeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewStubProxy reviewStub, FakeScrollbar fakeScrollbar, RichTextComposerCe noteContent,
      LinearLayout noteHeaderContainer, FrameLayout noteToolbarHolder,
      InterceptableRelativeLayout rootLayout, FrameLayout scrollViewLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.reviewStub = reviewStub;
    this.rootLayout = rootLayout;
  }

}
