package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import listeners.CheckChangeListener;

public abstract class CheckableGroupViewHolder extends GroupViewHolder {
    private Checkable checkable;
    private CheckChangeListener listener;

    public CheckableGroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public abstract Checkable getCheckable();

    public void setChecked2(boolean isChecked) {
        checkable = getCheckable();
        checkable.setChecked(isChecked);
    }

    public void setCheckChangeListener(CheckChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onCheckChanged(v, !checkable.isChecked(), getAdapterPosition());
        } else {
            checkable.toggle();
        }
    }
}
