/*
 * Item decoration that draws nothing and clears the offsets of every item except the one at
 * adapter position 0, whose rect it leaves as passed in.
 */
package com.obnevio.discoveryinxiang.ui.flexbox;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class FlexboxItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
    }

    @Override
    public void getItemOffsets(@NonNull Rect rect, @NonNull View view, RecyclerView recyclerView, @NonNull RecyclerView.State state) {
        // An item with no adapter position, reported as -1, is cleared too.
        if (recyclerView.getChildAdapterPosition(view) != 0) {
            rect.set(0, 0, 0, 0);
        }
    }
}
