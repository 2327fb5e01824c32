/*
 * RecyclerView decoration for the SKU list. Every item gets a left gap of
 * item_sku_margin_left_width_for_free pixels, the last item gets the same gap on its right, and no
 * vertical spacing is added.
 */
package com.evernote.payment;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;

class SkuItemDecoration extends RecyclerView.ItemDecoration{

    final NewPaymentFragment fragment;

    SkuItemDecoration(NewPaymentFragment fragment1){
        fragment = fragment1;
    }

    @Override
    public void getItemOffsets(
            @NonNull Rect outRect,
            @NonNull View view,
            @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state){
        super.getItemOffsets(outRect, view, parent, state);
        // A view with no adapter position gives -1, which never equals count - 1 while count > 0.
        // For example, with 3 items only position 2 gets the right gap.
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        int width = fragment.getResources().getDimensionPixelSize(R.dimen.item_sku_margin_left_width_for_free);
        int rightOffset = 0;
        int verticalOffset = 0;
        // 最后一项右侧也留出间距
        if (count > 0 && position == count - 1) {
            rightOffset = width;
        }
        outRect.set(width, verticalOffset, rightOffset, verticalOffset);
    }
}
