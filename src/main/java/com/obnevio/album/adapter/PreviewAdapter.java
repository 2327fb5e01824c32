/*
 * Pages through album files in a ViewPager, one zoomable preview per file. Each page is inflated,
 * loaded from the file's path, given a PhotoViewAttacher whose taps and long presses come back to
 * this adapter, and added to the container. The page view itself is the key object, which is why
 * isViewFromObject compares identity and destroyItem removes it as a view. Taps and long presses
 * are forwarded to the caller's click listeners.
 */
package com.obnevio.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.obnevio.R;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.widget.AttacherImageView;

import java.util.List;

import imaging.AvatarLoader;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewAdapter extends PagerAdapter implements PhotoViewAttacher.OnViewTapListener, View.OnLongClickListener {

    private Context context;

    private List<AlbumFile> files;

    private View.OnClickListener clickListener;

    /**
     * Although it has a click listener type, it receives long presses through onLongClick.
     */
    private View.OnClickListener longClickListener;

    public PreviewAdapter(Context context, List<AlbumFile> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        if (clickListener != null)
            clickListener.onClick(view);
    }

    /**
     * Set click.
     *
     * @param clickListener click listener.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Set long click.
     *
     * @param longClickListener long click listener.
     */
    public void setLongClickListener(View.OnClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
        return view == obj;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list yields no pages.
        return files == null ? 0 : files.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.layout_album_preview_item, null);

        AttacherImageView albumPreviewImage = view.findViewById(R.id.album_preview_image);
        AvatarLoader.load(albumPreviewImage, files.get(position).getPath());
        PhotoViewAttacher mAttacher = new PhotoViewAttacher(albumPreviewImage);
        mAttacher.setOnViewTapListener(this);
        mAttacher.setOnLongClickListener(this);
        // 设置给AttacherImageView， 用于处理触摸事件
        albumPreviewImage.setAttacher(mAttacher);

        ImageView previewVideoMark = view.findViewById(R.id.album_preview_video_mark);
        // The mark is only made visible here; each page is freshly inflated, so non-video pages
        // keep the layout's default visibility.
        if (files.get(position).isVideo()) {
            previewVideoMark.setVisibility(View.VISIBLE);
        }
        container.addView(view);
        return view;
    }


    @Override
    public boolean onLongClick(View v) {
        // Returns true only when a listener ran, so an unhandled long press is not consumed.
        if (longClickListener != null) {
            longClickListener.onClick(v);
            return true;
        }
        return false;
    }

}
