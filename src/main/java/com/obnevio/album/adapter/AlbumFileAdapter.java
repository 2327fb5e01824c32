/*
 * Feeds a RecyclerView grid of album files, with an optional camera cell first. Setting a camera
 * click listener turns that cell on: it adds one to the count, makes position 0 the camera type
 * and shifts every file index down by one when binding. Each file cell is sized square from a
 * total width and the column count. It shows the thumbnail, a video mark and a check box whose
 * clicks go to a CheckBoxClickListener holding the file and holder.
 */
package com.obnevio.album.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;
import com.obnevio.album.bean.AlbumFile;

import java.util.ArrayList;
import java.util.List;

import imaging.AvatarLoader;
import listeners.CheckListener;
import logging2.Logger2;
import app.helper.CommonUtils;
import app.helper.CommonUtils;

public class AlbumFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static {
        Logger2.forClass(AlbumFileAdapter.class);
    }

    private Context context;

    private List<AlbumFile> files;

    private View.OnClickListener cameraClickListener = null;

    private int columnCount;

    public static final int CAMERA_VIEW_TYPE = 0;

    private float itemSize;

    CheckListener checkListener;

    public AlbumFileAdapter(Context context, int columnCount) {
        this.context = context;
        this.files = new ArrayList<>();
        this.columnCount = columnCount;
        // The default width is the screen width in dp passed through dpToPx; setItemSize can
        // replace it.
        itemSize = CommonUtils.dpToPx(context, context.getResources().getConfiguration().screenWidthDp);
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not show here; a null argument throws.
     */
    public void setFiles(List<AlbumFile> files) {
        this.files.clear();
        this.files.addAll(files);
    }

    @Override
    public int getItemCount() {
        int fileCount = files == null ? 0 : files.size();
        // 显示相机入口时
        if(null != cameraClickListener){
            return fileCount + 1;
        }
        return fileCount;
    }

    @Override
    public int getItemViewType(int position) {
        // 显示相机入口时
        if(null != cameraClickListener && position == 0){
            return CAMERA_VIEW_TYPE;
        }
        return 1;
    }

    /**
     * Changes the count, the view types and the position shift, and the camera view captures the
     * listener when it is created, so set it before the list is shown.
     */
    public void setCameraClickListener(View.OnClickListener onClickListener){
        this.cameraClickListener = onClickListener;
    }
    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setItemSize(float itemSize) {
        this.itemSize = itemSize;
        Log.d("AlbumFileAdapter_set", itemSize+" ");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 显示相机入口时
        if(null != cameraClickListener){
            if(getItemViewType(position) == CAMERA_VIEW_TYPE){
                return;
            }
            // Turns the adapter position into a file index: position 3 binds files.get(2).
            position--;
        }
        AlbumFile albumFile = files.get(position);
        // 异常处理
        if (albumFile == null) return;
        float itemSize = this.itemSize;
        int totalSpace = context.getResources().getDimensionPixelSize(R.dimen.album_4_dp);
        // The cast applies to the difference before integer division. A width of 1080, 4 columns
        // and 12 px spacing give (1080 - 5 * 12) / 4 = 255, leaving a gap left of each column and
        // one at the right.
        int itemWidth = (int) (itemSize - (columnCount + 1) * totalSpace) / columnCount;
        int itemHeight = itemWidth;
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        ViewGroup.LayoutParams layoutParams = itemHolder.itemLayout.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        itemHolder.itemLayout.setLayoutParams(layoutParams);
        AvatarLoader.load(itemHolder.itemImage, albumFile.getThumbPath());
        // 是否选中选框
        int checkDrawableInt = albumFile.isChecked() ? R.drawable.vd_album_select : R.drawable.vd_album_unselect;
        itemHolder.checkBox.setImageResource(checkDrawableInt);
        // A new listener on each bind ties the click to this file and holder, so a recycled holder
        // never acts on the file it showed before.
        itemHolder.checkBox.setOnClickListener(new CheckBoxClickListener(this, albumFile, holder));
        if (albumFile.isVideo()) {
            itemHolder.videoMark.setVisibility(View.VISIBLE);
        } else {
            itemHolder.videoMark.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View item;
        if (viewType == CAMERA_VIEW_TYPE) {
            // The camera cell also gets an ItemViewHolder; its view fields are never read, since
            // binding returns early for this type.
            item = app.util.CommonUtils.INSTANCE.inflateView(parent, R.layout.layout_album_item_camera, parent, false);
            // 设置拍摄照片点击时监听事件
            item.setOnClickListener(cameraClickListener);
        } else {
            item = app.util.CommonUtils.INSTANCE.inflateView(parent, R.layout.album_item_all_files, parent, false);
        }
        return new ItemViewHolder(item);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemLayout;
        private ImageView itemImage;
        ImageView checkBox;
        private ImageView videoMark;

        public ItemViewHolder(@NonNull View root) {
            super(root);
            itemLayout = root.findViewById(R.id.album_item_layout);
            itemImage = root.findViewById(R.id.album_item_imge);
            checkBox = root.findViewById(R.id.album_item_check_box);
            videoMark = root.findViewById(R.id.album_item_video_mark);
        }

    }
}
