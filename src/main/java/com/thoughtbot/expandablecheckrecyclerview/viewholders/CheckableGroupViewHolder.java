/*
 * Group row backed by a subclass-supplied Checkable; a row click goes to the check listener if one
 * is set, else toggles the Checkable.
 */
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildCheckChangedListener;

public abstract class CheckableGroupViewHolder extends GroupViewHolder {
    private Checkable checkable;
    private OnChildCheckChangedListener listener;

    public CheckableGroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public abstract Checkable getCheckable();

    public void setChecked(boolean isChecked) {
        checkable = getCheckable();
        checkable.setChecked(isChecked);
    }

    public void setCheckChangeListener(OnChildCheckChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Needs setChecked to have run first, as that caches checkable; with a listener set the view
     * is not toggled here, and the listener gets the opposite of the current state plus the
     * adapter position.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onChildCheckChanged(v, !checkable.isChecked(), getAdapterPosition());
        } else {
            checkable.toggle();
        }
    }
}
