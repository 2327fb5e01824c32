/*
 * Callback interface for item clicks and typed item actions, each passing a url.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, String url);
    void onItemAction(View view, int type, String url);
}
