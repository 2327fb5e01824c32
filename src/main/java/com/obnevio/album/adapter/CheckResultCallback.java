/*
 * Redraws a file cell's check box after a check attempt reports success, choosing the selected or
 * unselected drawable from the file's current checked flag; on failure the box keeps its old
 * image.
 */
package com.obnevio.album.adapter;

import com.obnevio.R;
import com.obnevio.album.bean.AlbumFile;

import listeners.ResultCallback;

class CheckResultCallback implements ResultCallback {
    final CheckBoxClickListener outer;

    CheckResultCallback(CheckBoxClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(boolean isSuccess) {
        if (isSuccess) {
            AlbumFile file = outer.file;
            AlbumFileAdapter.ItemViewHolder itemHolder = (AlbumFileAdapter.ItemViewHolder) outer.holder;
            int checkDrawableInt = file.isChecked() ? R.drawable.vd_album_select : R.drawable.vd_album_unselect;
            itemHolder.checkBox.setImageResource(checkDrawableInt);
        }
    }
}
