/*
 * Draws and reports swipe gestures on task list rows, with no drag support. getMovementFlags asks
 * the callbacks which horizontal directions a row allows. On each frame, onChildDraw paints a
 * colored strip and an icon behind the moving row and records an action code in swipeDirection;
 * onSwiped then passes that code, not the ItemTouchHelper direction, to onItemSwiped. Right swipes
 * show the finish icon, and left swipes choose due time or category by distance. The swiping flag
 * is set while drawing and cleared in clearView.
 */
package com.evernote.task.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.util.SvgImageCache;
import com.obnevio.R;

public class TaskItemHelper extends ItemTouchHelper.Callback {
    private Bitmap categorySetIcon;
    private Bitmap categoryUnsetIcon;
    private Bitmap dueTimeSetIcon;
    private Bitmap dueTimeUnsetIcon;
    private Bitmap finishedIcon;
    /**
     * Gap in pixels between the icon and the edge of the moving row.
     */
    private int slideMargin;
    /**
     * Shared paint for the strip and the icon. Its color is reset before every rectangle, so the
     * green set in the constructor is only a starting value.
     */
    private Paint paint = new Paint();
    private int iconSize;
    /**
     * While this is 0, no left-swipe color has been chosen and nothing is drawn on the left side.
     */
    private int backgroundColor = 0;
    private int grayColor;
    private int greenColor;
    private int lightBlueColor;
    private int darkBlueColor;

    // passed to onItemSwiped: 2 finish, 8 due time, 4 category
    private int swipeDirection = 1;
    private SwipeCallbacks callback;
    /**
     * Kept between frames so that, after release, a left swipe keeps drawing the icon chosen while
     * the finger was down.
     */
    private Bitmap currentIcon;
    private boolean swiping = false;// indicate user is dragging the view

    public interface SwipeCallbacks {
        boolean canSwipeLeft(int position);

        boolean canSwipeRight(int position);

        void onItemSwiped(int position, int direction);

        boolean hasCategory(int position);

        boolean hasDueTime(int position);
    }

    public TaskItemHelper(Context ctx, SwipeCallbacks callback) {
        this.callback = callback;
        paint.setColor(ContextCompat.getColor(ctx, R.color.task_green));
        paint.setAntiAlias(true);
        slideMargin = ctx.getResources().getDimensionPixelSize(R.dimen.task_item_slide_margin);
        iconSize = ctx.getResources().getDimensionPixelSize(R.dimen.task_item_slide_size);
        // Each icon is decoded once here at iconSize by iconSize pixels, so drawing frames do no
        // decoding.
        finishedIcon = SvgImageCache.decodeSampledBitmap(ctx.getResources(), R.drawable.task_item_finished, iconSize, iconSize, true);
        categorySetIcon = SvgImageCache.decodeSampledBitmap(ctx.getResources(), R.drawable.task_item_slide_category_setted, iconSize, iconSize, true);
        categoryUnsetIcon = SvgImageCache.decodeSampledBitmap(ctx.getResources(), R.drawable.task_item_slide_category_unset, iconSize, iconSize, true);
        dueTimeUnsetIcon = SvgImageCache.decodeSampledBitmap(ctx.getResources(), R.drawable.task_item_slide_due_time_unset, iconSize, iconSize, true);
        dueTimeSetIcon = SvgImageCache.decodeSampledBitmap(ctx.getResources(), R.drawable.task_item_slide_due_time_setted, iconSize, iconSize, true);
        SvgImageCache.decodeSampledBitmap(ctx.getResources(), R.drawable.task_item_slidle_delete, iconSize, iconSize, true);
        grayColor = ContextCompat.getColor(ctx, R.color.task_item_slide_gray);
        greenColor = ContextCompat.getColor(ctx, R.color.task_green);
        lightBlueColor = ContextCompat.getColor(ctx, R.color.task_item_slide_light_blue);
        darkBlueColor = ContextCompat.getColor(ctx, R.color.task_item_slide_dark_blue);
        ContextCompat.getColor(ctx, R.color.task_item_slide_dark_red);
    }

    public boolean isSwiping() {
        return swiping;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Reordering is off: there is no long-press drag, and onMove refuses every move.
        return false;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Called when the row's gesture or animation ends, so isSwiping turns false only at that
        // point.
        swiping = false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drag flags are always 0 and swipe flags come only from the callbacks, so with no
        // callback the row cannot be swiped at all.
        int swipeFlags = 0;
        if (callback != null) {
            if (callback.canSwipeLeft(viewHolder.getAdapterPosition())) {
                swipeFlags = swipeFlags | ItemTouchHelper.LEFT;
            }
            if (callback.canSwipeRight(viewHolder.getAdapterPosition())) {
                swipeFlags = swipeFlags | ItemTouchHelper.RIGHT;
            }
        }

        return ItemTouchHelper.Callback.makeMovementFlags(0, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            swiping = true;
            View itemView = viewHolder.itemView;
            //top of the item
            int itemTop = itemView.getBottom() - itemView.getHeight();
            if (dX > 0) {
                // On a right swipe the strip turns green once dX passes 15% of the width, the same
                // fraction getSwipeThreshold uses. For example, width 1000 gives green for dX
                // above 150.
                if (dX > itemView.getWidth() * 0.15F) {
                    backgroundColor = greenColor;
                } else {
                    backgroundColor = grayColor;
                }
                currentIcon = finishedIcon;
                float left = itemView.getLeft();
                paint.setColor(backgroundColor);
                // The strip runs from the row's left edge to dX, which is the area the row has
                // uncovered.
                c.drawRect(left, itemTop, dX, itemView.getBottom(), paint);
                drawSwipeIcon(c, itemView, dX, itemTop, currentIcon);
                swipeDirection = 2;
            } else {
                // Icon, color and direction are recomputed only while the finger is down, so the
                // settle animation after release reuses the last choice. A dX of exactly 0 also
                // lands in this branch.
                if (isCurrentlyActive) {
                    if (dX > -itemView.getWidth() * 0.15F) {
                        //show due time
                        backgroundColor = grayColor;
                        if (callback != null && callback.hasDueTime(viewHolder.getAdapterPosition())) {
                            currentIcon = dueTimeSetIcon;
                        } else {
                            currentIcon = dueTimeUnsetIcon;
                        }

                        swipeDirection = 8;
                    } else {
                        if (callback != null) {
                            boolean hasTag = callback.hasCategory(viewHolder.getAdapterPosition());
                            boolean hasDueTime = callback.hasDueTime(viewHolder.getAdapterPosition());
                            // For width 1000: dX -100 shows the due-time icon on gray and -300
                            // shows it on dark blue, both with code 8, while -600 shows the
                            // category icon on light blue with code 4.
                            if (dX > -itemView.getWidth() * 0.5F) {
                                //show due time
                                if (hasDueTime) {
                                    currentIcon = dueTimeSetIcon;
                                } else {
                                    currentIcon = dueTimeUnsetIcon;
                                }
                                backgroundColor = darkBlueColor;
                                swipeDirection = 8;
                            } else {
                                if (hasTag) {
                                    currentIcon = categoryUnsetIcon;
                                } else {
                                    currentIcon = categorySetIcon;
                                }

                                backgroundColor = lightBlueColor;
                                swipeDirection = 4;
                            }
                        }
                    }
                }

                if (backgroundColor != 0 && currentIcon != null) {
                    // The strip covers the uncovered right part, from width plus dX to width; for
                    // dX -300 that is 700 to 1000.
                    float left = itemView.getWidth() + dX;
                    float right = itemView.getWidth();
                    paint.setColor(backgroundColor);
                    c.drawRect(left, itemTop, right, itemView.getBottom(), paint);
                    drawSwipeIcon(c, itemView, dX, itemTop, currentIcon);
                }
            }
        }

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    private void drawSwipeIcon(Canvas c, View itemView, float dX, int itemTop, Bitmap bitmap) {
        Rect iconBounds = new Rect();
        // Right swipes put the icon just left of the row's leading edge and left swipes just right
        // of its trailing edge. With margin 16, size 48 and dX 200 the icon spans 136 to 184, and
        // with width 1000 and dX -300 it starts at 716.
        int left = dX > 0 ? -slideMargin - iconSize : itemView.getWidth() + slideMargin;

        left += dX;
        iconBounds.left = left;
        // center the icon vertically within the item
        int top = (itemView.getBottom() - itemTop - iconSize) / 2 + itemTop;
        // For example, itemTop 200, bottom 320 and size 48 give a top of 236.
        iconBounds.top = top;
        iconBounds.right = left + iconSize;
        iconBounds.bottom = top + iconSize;
        // A null source rect draws the whole bitmap scaled into iconBounds.
        c.drawBitmap(bitmap, null, iconBounds, paint);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        if (callback != null) {
            // The code recorded during drawing is reported, so the callback sees 2, 8 or 4. If no
            // swipe frame was drawn, it is still the initial 1.
            callback.onItemSwiped(viewHolder.getAdapterPosition(), swipeDirection);
        }
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // Matches the 15% that onChildDraw uses to switch to green.
        return 0.15F;
    }
}
