// Stand-in for thoughtbot expandable-recycler-view (built on the old support library): com.thoughtbot.expandablecheckrecyclerview.viewholders
// .CheckableChildViewHolder: a child row with a check mark. A tap asks the listener to change it, or toggles it when
// no listener is set.
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;
import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildCheckChangedListener;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public abstract class CheckableChildViewHolder extends ChildViewHolder implements View.OnClickListener {
    private OnChildCheckChangedListener listener;

    public CheckableChildViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public abstract Checkable getCheckable();

    public void setChecked(boolean checked) {
        getCheckable().setChecked(checked);
    }

    public void setCheckChangeListener(OnChildCheckChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Checkable checkable = getCheckable();
        if (listener != null) {
            listener.onChildCheckChanged(v, !checkable.isChecked(), getAdapterPosition());
        } else {
            checkable.toggle();
        }
    }
}
