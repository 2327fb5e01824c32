/*
 * A WebView that routes touch events through a pinch-zoom helper and reports scroll changes to an
 * optional listener, with the vertical position clamped at zero. It also tells a scroll-aware
 * client whenever the vertical scroll extent is computed for loaded content. Long clicks are
 * blocked by default and reach WebView only through passOnLongClick. Installing the client also
 * creates the gesture helper and requests software layer rendering.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.evernote.ui.helper.WebViewPinchZoomHelper;
import logging2.Logger2;

public class EvernoteWebView extends WebView {
  protected static final Logger2 LOG =
    Logger2.forClass(EvernoteWebView.class);
  private ScrollAwareWebViewClient client;
  private WebViewPinchZoomHelper gestureHelper;
  private ScrollListener scrollListener;
  /**
   * Reset to false at the start of every touch event. If it is true once the gesture helper has
   * handled the event, the event counts as consumed and WebView never sees it.
   */
  public boolean touchHandled = false;

  public EvernoteWebView(Context context) {
    super(context);
  }

  public EvernoteWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EvernoteWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public interface ScrollListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);
  }

  @Override
  public boolean performLongClick() {
    // The WebView itself never handles long clicks; see passOnLongClick().
    return false;
  }

  public final void passOnLongClick() {
    try {
      // Runs WebView's own long-click handling, bypassing the override above; any exception is
      // logged and swallowed.
      super.performLongClick();
    } catch (Exception e) {
      LOG.error("passOnLongClick()::error", e);
    }
  }

  @Override
  protected int computeVerticalScrollExtent() {
    // Notifies the client on every extent computation once content has height, so
    // onContentScrolled can fire often and before any actual scroll.
    if ((this.getContentHeight() > 0) && (client != null)) {
      client.onContentScrolled();
    }
    return super.computeVerticalScrollExtent();
  }

  @Override
  public int computeVerticalScrollRange() {
    return super.computeVerticalScrollRange();
  }

  @Override
  protected void onScrollChanged(final int l, int t, final int oldl, final int oldt) {
    // clamp a negative scroll y to 0
    t = t < 0 ? 0 : t;

    // The note view's listener gets the clamped scroll position.
    if (scrollListener != null) {
      scrollListener.onScrollChanged(l, t, oldl, oldt);
    }

    super.onScrollChanged(l, t, oldl, oldt);
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    try {
      touchHandled = false;
      if (gestureHelper != null) {
        gestureHelper.handleTouchEvent(event);
        if (touchHandled) {
          return true;
        }
      }
      return super.onTouchEvent(event);
    } catch (Exception e) {
      // Exceptions from the helper or from WebView are logged, and the event is then reported as
      // not consumed.
      LOG.error("onTouchEvent()::", e);
    }

    return false;
  }

  public void setOnScrollListener(ScrollListener listener) {
    this.scrollListener = listener;
  }

  public void setWebViewClient(final ScrollAwareWebViewClient client) {
    // A new gesture helper is made on each call, so touch gestures reach a helper only after a
    // client has been set.
    gestureHelper = new WebViewPinchZoomHelper(getContext(), this);
    super.setWebViewClient(client);
    this.client = client;

    try {
      // Software layer rendering is requested, and any failure to set it is ignored.
      setLayerType(LAYER_TYPE_SOFTWARE, null);
    } catch (final Throwable ignored) {
    }
  }

  public abstract static class ScrollAwareWebViewClient extends EvernoteWebViewClient {

    public abstract void onContentScrolled();
  }
}
