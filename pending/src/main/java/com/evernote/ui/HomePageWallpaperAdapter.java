/*
 * Feeds a RecyclerView with wallpaper image sources and tracks a single selected row. Each bind
 * loads the source at that position through Glide, with 4 dp rounded corners, into the row's
 * background image. It also marks the row's dot as selected when the row's position equals the
 * stored selection. Tapping an image stores that position and rebinds all rows.
 */
package com.evernote.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import inflater.ViewInflater;
import app.helper.CommonUtils;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.List;

public class HomePageWallpaperAdapter extends RecyclerView.Adapter {

    /**
     * One entry per row, and its size is the item count; each entry is passed to Glide's load for
     * the row at the same index.
     */
    private List<String> wallpapers = new ArrayList<>();
    /**
     * -1 means no row is selected, because no adapter position is negative.
     */
    private int selectedPosition = -1;

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final HomePageWallpaperViewHolder vh = (HomePageWallpaperViewHolder) holder;
        // The corner radius is converted from 4 dp to pixels using the image view's own context,
        // so it scales with screen density.
        com.bumptech.glide.request.h_2 transform = new com.bumptech.glide.request.h_2()
                .e0(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(CommonUtils.dpToPx(vh.wallpaperBg.getContext(), 4.0F)));
        com.bumptech.glide.j_2<Drawable> request = com.bumptech.glide.c_2.
                q(vh.wallpaperBg).
                u(wallpapers.get(position)).l0_3(transform);
        com.bumptech.glide.l_2<m1.c_2, Drawable> transition = new m1.c_2();
        transition.d(new u1.a_2.a_3().a());
        request.F0(transition).s0(vh.wallpaperBg);
        vh.dot.setSelected(selectedPosition == position);
        vh.wallpaperBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind-time position is stored and every row is rebound, because the
                // previously selected dot sits in another row and must be cleared as well.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.home_page_wallpaper_item, parent, false);
        return new HomePageWallpaperViewHolder(view);
    }

    public static class HomePageWallpaperViewHolder extends RecyclerView.ViewHolder {
        public ImageView wallpaperBg;
        public ImageView dot;

        public HomePageWallpaperViewHolder(@NonNull View itemView) {
            super(itemView);
            wallpaperBg = itemView.findViewById(R.id.wallpaper_bg);
            dot = itemView.findViewById(R.id.dot);
        }
    }
}
