package com.evernote.sharing.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The line between the rows of the sharing pages' member and contact lists: the divider drawable after every row
 * but the last, kept startInset pixels from the list's start (past the avatar) and endInset from its end.
 * orientation is DividerItemDecoration.VERTICAL (lines under rows) or HORIZONTAL (lines after columns).
 */
public class ProfileDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int orientation;
    private final int startInset;
    private final int endInset;
    private final Rect bounds = new Rect();

    public ProfileDividerItemDecoration(Context context, int orientation, @DrawableRes int dividerRes,
                                        int startInset, int endInset) {
        this.divider = ContextCompat.getDrawable(context, dividerRes);
        this.orientation = orientation;
        this.startInset = startInset;
        this.endInset = endInset;
    }

    private boolean isVertical() {
        return orientation == DividerItemDecoration.VERTICAL;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (divider == null || position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
            outRect.setEmpty();
        } else if (isVertical()) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int last = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= last) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, bounds);
            if (isVertical()) {
                int bottom = bounds.bottom + Math.round(child.getTranslationY());
                divider.setBounds(parent.getPaddingLeft() + startInset, bottom - divider.getIntrinsicHeight(),
                        parent.getWidth() - parent.getPaddingRight() - endInset, bottom);
            } else {
                int right = bounds.right + Math.round(child.getTranslationX());
                divider.setBounds(right - divider.getIntrinsicWidth(), parent.getPaddingTop() + startInset,
                        right, parent.getHeight() - parent.getPaddingBottom() - endInset);
            }
            divider.draw(canvas);
        }
    }
}
