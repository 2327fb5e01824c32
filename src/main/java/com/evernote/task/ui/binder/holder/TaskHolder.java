/*
 * Holds the child views, colours and two pixel sizes of one task row, so that a RecyclerView
 * adapter can bind a Task to the row. The constructor looks everything up once and exposes it as
 * public fields for the binding code to read and change. The nested TaskActionListener lets a row
 * report a selection or a finish toggle, each with the adapter position and the task.
 */
package com.evernote.task.ui.binder.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.task.model.Task;
import com.obnevio.R;
import com.obnevio.task.main.view.SwipeMenuLayout;

public class TaskHolder extends RecyclerView.ViewHolder {

    /**
     * Context of the inflated row. The constructor uses it to resolve the colours and dimensions
     * below.
     */
    public Context context;

    public ImageView swipeStateIcon;
    public ImageView swipeCategoryIcon;
    public ImageView swipeDueIcon;
    public ImageView swipeDeleteIcon;
    public SwipeMenuLayout swipeMenuLayout;
    public ConstraintLayout itemContainer;
    public TextView titleView;
    public TextView dueTimeView;
    public TextView listView;
    public int colorRed;
    public int colorGreen;
    public int colorGray;
    public int colorDark;
    public ImageView stateIcon;
    public ImageView selectorStateIcon;
    public ImageView syncStatusIcon;
    public ImageView reminderTimeFlag;
    public ImageView noteFlag;
    public ImageView repeatFlag;
    public View divider;

    public int fullSize;
    public int simplifiedSize;

    /**
     * Each child view is found once here, so binding a recycled row does not repeat the
     * findViewById lookups.
     */
    public TaskHolder(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        swipeCategoryIcon = itemView.findViewById(R.id.swipe_task_menu_category);
        swipeStateIcon = itemView.findViewById(R.id.swipe_task_menu_state);
        swipeDueIcon = itemView.findViewById(R.id.swipe_task_menu_due);
        swipeDeleteIcon = itemView.findViewById(R.id.swipe_task_menu_delete);
        swipeMenuLayout = itemView.findViewById(R.id.swipe_task_menu_layout);
        itemContainer = itemView.findViewById(R.id.cl_task_item_container);
        titleView = itemView.findViewById(R.id.tv_task_title);
        dueTimeView = itemView.findViewById(R.id.tv_due_time);
        listView = itemView.findViewById(R.id.tv_task_list);
        // The colours are resolved against the row's own context, so they follow that context's
        // theme and configuration.
        colorRed = ContextCompat.getColor(context, R.color.evertime_color_red);
        colorGreen = ContextCompat.getColor(context, R.color.evertime_color_green);
        colorGray = ContextCompat.getColor(context, R.color.evertime_color_a0a0af);
        colorDark = ContextCompat.getColor(context, R.color.evertime_color_1f1f26);
        ContextCompat.getColor(context, R.color.evertime_color_blue);
        ContextCompat.getColor(context, R.color.evertime_color_orange);
        stateIcon = itemView.findViewById(R.id.iv_task_state);
        selectorStateIcon = itemView.findViewById(R.id.iv_task_selector_state);
        reminderTimeFlag = itemView.findViewById(R.id.iv_task_reminder_time_flag);
        noteFlag = itemView.findViewById(R.id.iv_task_note_flag);
        repeatFlag = itemView.findViewById(R.id.iv_task_repeat_flag);
        ImageView mMark = itemView.findViewById(R.id.iv_check_mark);
        syncStatusIcon = itemView.findViewById(R.id.iv_sync_status);
        divider = itemView.findViewById(R.id.v_divider);

        // getDimensionPixelOffset converts the dimension to whole pixels by truncating any
        // fraction, so both sizes are ready to use as pixel values.
        fullSize = context.getResources().getDimensionPixelOffset(R.dimen.task_item_view_full_size);
        simplifiedSize = context.getResources().getDimensionPixelOffset(R.dimen.task_item_view_simplified_size);
        context.getResources().getDimensionPixelOffset(R.dimen.task_img_margin_top);
    }

    /**
     * Both callbacks receive the row's position together with its Task, so an implementer can act
     * on the item without looking it up again.
     */
    public interface TaskActionListener {
        void onTaskSelected(int position, Task data);

        void onTaskFinishToggled(int position, Task data);
    }

}
