/*
 * Holds the rounded background frame and cropped image view of one ad banner item, both found by
 * id once when the holder is created so each later bind reuses them.
 */
package com.obnevio.mine.ad;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.widget.RoundedFrameLayout;
import com.obnevio.R;
import com.obnevio.mine.view.FixedYCropXImageView;

public class AdViewHolder extends RecyclerView.ViewHolder {

    public RoundedFrameLayout imageBgLayout;
    public FixedYCropXImageView imageView;

    public AdViewHolder(@NonNull View itemView) {
        super(itemView);
        imageBgLayout = itemView.findViewById(R.id.mine_area_ad_image_bg);
        imageView = itemView.findViewById(R.id.mine_area_ad_image);
    }
}
