/*
 * Binds section header rows for the note search list. Each row's item is a string resource id held
 * as an Object, and the header text is loaded from that id.
 */
package com.evernote.task.ui.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Items are typed as Object, so the multitype adapter can register this binder for boxed Integer
 * ids.
 */
public class TaskNoteSearchTitleBinder extends ItemViewBinder<Object, TaskNoteSearchTitleBinder.TaskNoteTitleViewHolder> {

    @Override
    @NonNull
    protected TaskNoteTitleViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.task_note_search_title, parent, false);
        return new TaskNoteTitleViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull TaskNoteTitleViewHolder holder, @NonNull @StringRes Object titleId) {
        // The item must be an Integer, because casting any other type to int throws
        // ClassCastException. The value is then used as a string resource id, not as literal text.
        holder.titleView.setText((int)titleId);
    }

    public static class TaskNoteTitleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Public so the binder can set the header text directly.
         */
        public TextView titleView;

        public TaskNoteTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_task_note_title);
        }
    }

}
