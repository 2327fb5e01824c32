/*
 * Binds a list section title row made of a String label and an optional add button. The add button
 * is shown or hidden by one binder-wide switch. A tap on it is routed through
 * TaskListTitleClickListener to the AddClickListener given here.
 */
package com.evernote.task.ui.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;

import me.drakeet.multitype.ItemViewBinder;
import app.util.CommonUtils;

public class TaskListTitleBinder extends ItemViewBinder<String, TaskListTitleBinder.TaskListTitleHolder> {

    /**
     * Package-private so that TaskListTitleClickListener can read it; that listener does nothing
     * while it is null.
     */
    AddClickListener listener;

    /**
     * Starts true, so the add button shows unless setShowAddButton(false) is called.
     */
    private boolean showAddButton = true;

    public TaskListTitleBinder(AddClickListener listener){
        this.listener = listener;
    }



    @Override
    @NonNull
    protected TaskListTitleHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new TaskListTitleHolder(CommonUtils.inflateView(parent, R.layout.task_list_title_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull TaskListTitleHolder holder, @NonNull String s) {
        holder.titleView.setText(s);
        // GONE removes the button from layout entirely instead of leaving blank space.
        holder.addButton.setVisibility(showAddButton?View.VISIBLE:View.GONE);
        // The click listener is set even while the button is hidden, so the button works as soon
        // as it is shown again.
        holder.addButton.setOnClickListener(new TaskListTitleClickListener(this));
    }

    /**
     * Only affects rows bound afterwards; rows already on screen keep their state until they are
     * rebound.
     */
    public void setShowAddButton(boolean showAddButton){
        this.showAddButton = showAddButton;
    }

    public interface AddClickListener{
        void onAddClick();
    }

    public static class TaskListTitleHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView addButton;

        public TaskListTitleHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            addButton = itemView.findViewById(R.id.iv_add_task_list);
        }
    }

}
