package com.obnevio.album.widget.divider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces a RecyclerView's items: width pixels between neighbouring columns (or items of a
 * horizontal list) and height pixels between rows (or items of a vertical list), none at the outer
 * edges; the gaps are filled with color (0: left transparent).
 */
public class Api21ItemDivider extends RecyclerView.ItemDecoration {

    private final int width;
    private final int height;
    private final Paint paint;

    public Api21ItemDivider(@ColorInt int color, int width, int height) {
        this.width = width;
        this.height = height;
        this.paint = new Paint();
        this.paint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            int spans = ((GridLayoutManager) manager).getSpanCount();
            int column = position % spans;
            // Each column gives up the same share of the gaps, so the cells keep one width.
            outRect.left = column * width / spans;
            outRect.right = width - (column + 1) * width / spans;
            int lastRowStart = count - 1 - (count - 1) % spans;
            outRect.bottom = position < lastRowStart ? height : 0;
        } else if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL) {
            outRect.right = position < count - 1 ? width : 0;
        } else {
            outRect.bottom = position < count - 1 ? height : 0;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (paint.getColor() == 0) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            manager.calculateItemDecorationsForChild(child, offsets);
            if (offsets.right > 0) {
                canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + offsets.right, child.getBottom() + offsets.bottom, paint);
            }
            if (offsets.bottom > 0) {
                canvas.drawRect(child.getLeft() - offsets.left, child.getBottom(), child.getRight() + offsets.right, child.getBottom() + offsets.bottom, paint);
            }
        }
    }
}
