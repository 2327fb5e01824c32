/*
 * Turns one data item into a list row view, reusing a recycled view when the subclass recognises
 * it and otherwise inflating a fresh one, then binding the data to its holder.
 */
package com.evernote.ui.listadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.Evernote;

public abstract class ListItemAdapter<ViewHolder, Data> {
    protected abstract ViewHolder createViewHolder(View view);

    public View getView(View view, ViewGroup viewGroup, Data data) {
        ViewHolder viewHolder;
        if (isViewHolder(view)) {
            // The cast is unchecked, so isViewHolder must only accept views whose tag holds this
            // adapter's holder type.
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(Evernote.getAppContext()).inflate(getLayoutResId(), viewGroup, false);
            viewHolder = createViewHolder(view);
        }
        bindViewHolder(viewHolder, data);
        return view;
    }

    protected abstract int getLayoutResId();

    public abstract boolean isViewHolder(View view);

    protected abstract void bindViewHolder(ViewHolder viewHolder, Data data);
}
