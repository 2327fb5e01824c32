/*
 * RecyclerView decoration that leaves a fixed gap below every item except the one at adapter
 * position 0 and paints each gap as a divider. The constructor resolves the two colour resources,
 * converts the spacing and insets from dp to pixels, and builds one anti-aliased paint per colour.
 * getItemOffsets reserves the space, and onDrawOver paints into it after the children are drawn.
 */
package com.evernote.task.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.helper.DisplayUtils;

public class TaskNoteSearchItemDecoration extends RecyclerView.ItemDecoration {

    @ColorInt
    private int startColor;
    @ColorInt
    private int endColor;
    private int itemSpacing;
    private int startInset;
    private int endInset;

    private Paint startPaint;
    private Paint endPaint;

    /**
     * inset is the gap height; paddingStart and paddingEnd shrink the start-coloured line from the
     * left and right. All three are in dp.
     */
    public TaskNoteSearchItemDecoration(Context context, @ColorRes int start, @ColorRes int end,
                              float inset, float paddingStart, float paddingEnd) {

        startColor = ContextCompat.getColor(context, start);
        endColor = ContextCompat.getColor(context, end);

        itemSpacing = DisplayUtils.dpToPx(inset);
        startInset = DisplayUtils.dpToPx(paddingStart);
        endInset = DisplayUtils.dpToPx(paddingEnd);

        startPaint = new Paint();
        startPaint.setAntiAlias(true);
        startPaint.setColor(startColor);

        endPaint = new Paint();
        endPaint.setAntiAlias(true);
        endPaint.setColor(endColor);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        //第一个item不需要间距
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            // The gap is added below the item, so each divider sits under its item.
            outRect.set(0, 0, 0, itemSpacing);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The divider spans the parent's width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // The loop begins at child index 1; indexes count attached views, not adapter positions.
        for (int i = 1; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts below the child's bottom margin and is itemSpacing pixels tall.
            int top = child.getBottom() + layoutParams.bottomMargin;
            int bottom = top + itemSpacing;
            // With any inset, the full width is first painted in the end colour, and the
            // start-coloured line is drawn on top between the insets. Example: width 1080, no
            // padding, startInset 48 and endInset 0 give an end-coloured strip from 0 to 1080 and
            // a start-coloured one from 48 to 1080.
            if (startInset > 0 || endInset > 0) {
                c.drawRect(left, top, right, bottom, endPaint);
            }
            c.drawRect(left + startInset, top, right - endInset, bottom, startPaint);
        }
    }
}
