/*
 * Click listener, shared as one instance, that calls WebViewPool.clearAll() and then shows the
 * web-cache-cleared toast.
 */
package com.obnevio.ai.assistant;

import android.view.View;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

public final class WebCacheClearListener implements View.OnClickListener {

  public static final WebCacheClearListener instance = new WebCacheClearListener();

  // 重写 android.view.View$OnClickListener.onClick 方法
  @Override
  public final void onClick(View view) {
    AiAssistantUrlHelper helper = AiAssistantUrlHelper.INSTANCE;
    // The toast comes after clearAll, so it is shown only if clearing returns without throwing.
    WebViewPool.INSTANCE.clearAll();
    ToastUtils.show(R.string.ai_assistant_web_cache_cleared);
  }

  private WebCacheClearListener() {}
}
