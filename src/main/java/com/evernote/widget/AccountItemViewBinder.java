/*
 * Binds an account's user name and business name into list row views. createViewHolder looks up
 * the name, business-name and badge views once per row, and bindViewHolder copies an AccountItem's
 * two strings into whichever of the two text views the layout actually contains. The layout id
 * given to the constructor is handed back through getLayoutId.
 */
package com.evernote.widget;

import android.view.View;
import android.widget.TextView;

import com.obnevio.R;

import binder.ViewBinder;

public class AccountItemViewBinder extends ViewBinder {

    int layoutId;

    public static class AccountItem {
        public String userName;
        public String businessName;
    };

    public static class ViewHolder {
        public TextView nameView;
        public TextView businessNameView;
        public View businessBadgeView;
    }

    public AccountItemViewBinder(int layoutId) {
        super();
        this.layoutId = layoutId;
    }

    @Override
    protected Object createViewHolder(View context) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.nameView = context.findViewById(R.id.name);
        viewHolder.businessNameView = context.findViewById(R.id.business_name);
        viewHolder.businessBadgeView = context.findViewById(R.id.business_badge);
        return viewHolder;
    }

    @Override
    public boolean isReusable(View view) {
        // A view is reused only when it is non-null, already tagged with a ViewHolder, and this
        // binder was built with layout id 0. Any nonzero layout id makes every call return false.
        return view != null && view.getTag() instanceof ViewHolder && this.layoutId == 0;
    }

    @Override
    protected void bindViewHolder(Object holder, Object data) {
        ViewHolder h = (ViewHolder) holder;
        AccountItem item = (AccountItem) data;

        if (h.nameView != null) {
            h.nameView.setText(item.userName);
        }
        if (h.businessNameView != null) {
            h.businessNameView.setText(item.businessName);
        }
    }

    @Override
    protected int getLayoutId() {
        return layoutId;
    }

}
