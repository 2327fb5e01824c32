/*
 * Binds category header rows for a multitype RecyclerView list. Each row shows a name, a child
 * count and an arrow that sits at 0 degrees when expanded and -90 when collapsed. Binding sets the
 * arrow angle at once and attaches a fresh CategoryClickListener. On a tap, that listener calls
 * animateRotation and then reports to the CategoryExpandListener passed in here.
 */
package com.evernote.task.ui.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.task.model.TaskCategoryInfo;
import com.obnevio.R;

import logging2.Logger2;
import me.drakeet.multitype.ItemViewBinder;
import app.util.CommonUtils;

/**
 * 任务列表组式列表type中间的数据绑定的地方
 */

public class TaskCategoryBinder extends ItemViewBinder<TaskCategoryInfo, TaskCategoryBinder.TaskGroupHolder> {
    /**
     * Logs failures from the arrow animation; there is one logger for the whole class.
     */
    private static final Logger2 logger = Logger2.forTag(TaskCategoryBinder.class.getSimpleName());
    /**
     * Package-private so that CategoryClickListener can call it directly.
     */
    CategoryExpandListener listener;

    public TaskCategoryBinder(CategoryExpandListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the rotation only when the view is not already at the target, so repeated calls at one
     * angle start no animation.
     */
    static void animateRotation(TaskCategoryBinder binder, View view, int rotation) {
        try {
            float currentRotation = view.getRotation();
            float target = rotation;
            if (currentRotation != target) {
                // The duration is the platform's short animation time, read from the view's own
                // resources.
                view.animate().rotation(target)
                        .setDuration(view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .start();
            }
        } catch (Exception e) {
            // Any exception from the animation is logged as a warning and swallowed, so a tap
            // never crashes on it.
            logger.warn("Animate view got an exception : " + e, null);
        }
    }

    @Override
    @NonNull
    protected TaskGroupHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflates the row with attachToRoot false, as RecyclerView requires; the list adds the
        // view itself.
        View view = CommonUtils.inflateView(parent, R.layout.task_navi_layout, parent, false);
        TaskGroupHolder holder = new TaskGroupHolder(view);
        return holder;
    }

    @Override
    protected void onBindViewHolder(@NonNull TaskGroupHolder holder, @NonNull TaskCategoryInfo categoryInfo) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Both branches set the text, because holders are recycled; an empty name would otherwise
        // show the previous row's title.
        if (!TextUtils.isEmpty(categoryInfo.categoryName)) {
            holder.titleView.setText(categoryInfo.categoryName);
        } else {
            holder.titleView.setText("");
        }
        // A count of zero shows blank rather than "0", and it also clears a stale count left on a
        // recycled holder.
        if (categoryInfo.getChildCount() > 0) {
            holder.sizeView.setText(String.valueOf(categoryInfo.getChildCount()));
        } else {
            holder.sizeView.setText("");
        }
        int rotation = categoryInfo.isExpanded ? 0 : -90;
        // The angle is set directly instead of animated, so a rebound or recycled row shows the
        // right state at once.
        holder.arrowView.setRotation(rotation);
        // A new listener is made on every bind so that it refers to the current info and holder.
        holder.itemView.setOnClickListener(new CategoryClickListener(this, categoryInfo, holder));
    }

    public interface CategoryExpandListener {
        /**
         * wasExpand receives the state held before the tap, not the new state.
         */
        void onExpandChanged(TaskCategoryInfo info, boolean wasExpand);
    }

    public static class TaskGroupHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView sizeView;
        /**
         * Package-private so that CategoryClickListener can rotate it.
         */
        ImageView arrowView;

        public TaskGroupHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup container = itemView.findViewById(R.id.container);
            titleView = itemView.findViewById(R.id.task_list_title);
            sizeView = itemView.findViewById(R.id.task_list_size);
            arrowView = itemView.findViewById(R.id.task_list_arrow);
        }
    }

}
