/*
 * Binds note search result rows. Each row shows the note title and a tick when the note's guid is
 * in the selected-guid list passed in. A tap on the row's container goes through
 * NoteSearchClickListener, which casts the listener to the search fragment to return the note.
 */
package com.evernote.task.ui.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.task.model.TaskNoteSearchInfo;
import com.obnevio.R;

import java.util.ArrayList;

import me.drakeet.multitype.ItemViewBinder;

public class TaskNoteSearchItemBinder extends ItemViewBinder<TaskNoteSearchInfo, TaskNoteSearchItemBinder.TaskNoteSearchItemViewHolder> {


    /**
     * Package-private so that NoteSearchClickListener can read it; a null listener makes taps do
     * nothing.
     */
    SelectionListener listener;

    /**
     * Holds the caller's own list object, so guids the caller adds or removes later appear on the
     * next bind.
     */
    private ArrayList<String> selectedGuids;
    /**
     * Declares no methods; it serves only as the listener's type.
     */
    public interface SelectionListener{
    }

    public TaskNoteSearchItemBinder(SelectionListener listener, ArrayList<String> selectedGuids){
        this.listener = listener;
        this.selectedGuids = selectedGuids;
    }

    @Override
    @NonNull
    protected TaskNoteSearchItemViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new TaskNoteSearchItemViewHolder(inflater.inflate(R.layout.task_note_search_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull TaskNoteSearchItemViewHolder holder, @NonNull TaskNoteSearchInfo title) {
        holder.titleView.setText(title.noteTitle);

        // A null list or an absent guid hides the tick. contains compares guids with equals, so an
        // equal string counts as selected.
        if(selectedGuids!=null && selectedGuids.contains(title.noteGuid)){
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }else {
            // Hiding the tick explicitly stops a recycled holder from keeping a tick from an
            // earlier row.
            holder.selectedIcon.setVisibility(View.GONE);
        }

        // The listener goes on the container layout, not the whole item view, so only that
        // layout's area takes the tap.
        holder.container.setOnClickListener(new NoteSearchClickListener(this, title));
    }

    public static class TaskNoteSearchItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView selectedIcon;
        public TextView titleView;
        public LinearLayout container;

        public TaskNoteSearchItemViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_task_note_search_item);
            titleView = itemView.findViewById(R.id.tv_note_title);
            selectedIcon = itemView.findViewById(R.id.iv_task_note_selected);
        }
    }

}
