package com.obnevio.album.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.album.bean.AlbumFile;

/**
 * Check box tap of one album file cell: hands the file to the adapter's check listener, which
 * answers through a CheckResultCallback that redraws this cell's check icon.
 */
class CheckBoxClickListener implements View.OnClickListener {
    final AlbumFileAdapter adapter;
    final AlbumFile file;
    final RecyclerView.ViewHolder holder;

    CheckBoxClickListener(AlbumFileAdapter adapter, AlbumFile file, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.file = file;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.checkListener != null) {
            adapter.checkListener.onCheck(file, new CheckResultCallback(this));
        }
    }
}
