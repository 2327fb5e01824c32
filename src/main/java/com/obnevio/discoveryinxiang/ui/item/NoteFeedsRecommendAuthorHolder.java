/*
 * Holds the nested recommended-authors list of a feed and pads its two ends: the first item gets a
 * 4 dp left offset and the last item a 4 dp right offset, so a lone item gets both.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.helper.CommonUtils;

import com.obnevio.R;

public class NoteFeedsRecommendAuthorHolder extends RecyclerView.ViewHolder {
    public RecyclerView authorsRecycler;

    public NoteFeedsRecommendAuthorHolder(@NonNull View itemView) {
        super(itemView);
        this.authorsRecycler = (RecyclerView) itemView.findViewById(R.id.feeds_recommend_author);
        this.authorsRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.left = CommonUtils.dpToPx(view.getContext(), 4.0f);
                }
                if (NoteFeedsRecommendAuthorHolder.this.authorsRecycler != null) {
                    // The last-item check reads the adapter's item count, so an adapter must be
                    // attached before this list lays out items. With four items, layout position 3
                    // gets the right inset.
                    if (parent.getChildLayoutPosition(view) == NoteFeedsRecommendAuthorHolder.this.authorsRecycler.getAdapter().getItemCount() - 1) {
                        outRect.right = CommonUtils.dpToPx(view.getContext(), 4.0f);
                    }
                }
            }
        });
    }
}
