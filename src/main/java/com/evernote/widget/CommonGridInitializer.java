package com.evernote.widget;

import android.view.View;
import android.widget.TextView;

import com.evernote.client.Account2;
import com.obnevio.R;

import binder.ViewBinder;

/** Row binder of a personal account in AccountListAdapter: shows the account's user name. */
public class CommonGridInitializer extends ViewBinder {

    private final int layoutId;

    public static class PlainItem {
        public Account2 account;
        public String userName;
    }

    static class ViewHolder {
        TextView nameView;
    }

    public CommonGridInitializer(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    protected int getLayoutId() {
        return layoutId;
    }

    @Override
    protected Object createViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.nameView = view.findViewById(R.id.name);
        return holder;
    }

    @Override
    public boolean isReusable(View view) {
        return view != null && view.getTag() instanceof ViewHolder;
    }

    @Override
    protected void bindViewHolder(Object holder, Object data) {
        ViewHolder h = (ViewHolder) holder;
        PlainItem item = (PlainItem) data;
        if (h.nameView != null) {
            h.nameView.setText(item.userName);
        }
    }
}
