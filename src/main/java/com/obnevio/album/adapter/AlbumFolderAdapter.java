/*
 * Lists album folders in a RecyclerView, each row showing the folder's file count and name, its
 * checked state and the first file as thumbnail. Clicks on the row or its radio button reach the
 * adapter's item click listener through a FolderClickForwarder. The forwarder reads that listener
 * at click time, so it can be set or replaced after rows exist. The folder list is the caller's
 * own object, not a copy.
 */
package com.obnevio.album.adapter;

import listeners.OnItemClickListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;

import java.util.List;

import imaging.AvatarLoader;

public class AlbumFolderAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private List<AlbumFolder> folders;

    OnItemClickListener itemClickListener;

    public AlbumFolderAdapter(Context context, List<AlbumFolder> folders) {
        this.inflater = LayoutInflater.from(context);
        this.folders = folders;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;

        position = folderViewHolder.getAdapterPosition();
        folderViewHolder.bind(folders.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.album_dialog_folder_item, parent, false);
        return new FolderViewHolder(view, new FolderClickForwarder(this), null);
    }

    class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnItemClickListener clickListener;

        private ImageView thumbnail;
        private TextView titleText;
        private AppCompatRadioButton checkButton;

        FolderViewHolder(View itemView, OnItemClickListener clickListener, FolderClickForwarder folderClickForwarder) {
            super(itemView);
            this.clickListener = clickListener;

            thumbnail = itemView.findViewById(R.id.iv_gallery_preview_image);
            titleText = itemView.findViewById(R.id.tv_gallery_preview_title);
            checkButton = itemView.findViewById(R.id.rb_gallery_preview_check);
            // The radio button and the row share this handler, so either reports the same
            // position; only the clicked view differs.
            checkButton.setOnClickListener(this);

            itemView.setOnClickListener(this);
        }

        @SuppressLint("RestrictedApi")
        public void bind(AlbumFolder albumFolderModel) {

            // Reads the first file for the thumbnail, so every folder needs at least one file. A
            // folder of 12 files named Camera shows "(12) Camera".
            List<AlbumFile> albumFiles = albumFolderModel.getAlbumFiles();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("(");
            stringBuilder.append(albumFiles.size());
            stringBuilder.append(") ");
            stringBuilder.append(albumFolderModel.getName());
            titleText.setText(stringBuilder.toString());
            checkButton.setChecked(albumFolderModel.isChecked());
            AvatarLoader.load(thumbnail,albumFiles.get(0).getPath());
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the row is being
                // removed or laid out; it is passed on unchanged.
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
