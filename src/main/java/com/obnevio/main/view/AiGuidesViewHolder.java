/*
 * Holds one guide item's image view, looked up once by id; the cast fails if that id is not a
 * FixedYCropXImageView.
 */
package com.obnevio.main.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;
import com.obnevio.mine.view.FixedYCropXImageView;

public class AiGuidesViewHolder extends RecyclerView.ViewHolder {
    public FixedYCropXImageView imageView;

    public AiGuidesViewHolder(@NonNull View view) {
        super(view);
        this.imageView = (FixedYCropXImageView) view.findViewById(R.id.ai_guide_area_ad_image);
    }
}
