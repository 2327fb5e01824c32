/*
 * Passes folder row clicks to whatever item click listener the adapter holds at click time,
 * ignoring clicks while none is set.
 */
package com.obnevio.album.adapter;

import listeners.OnItemClickListener;

import android.view.View;

class FolderClickForwarder implements OnItemClickListener {
    final AlbumFolderAdapter adapter;

    FolderClickForwarder(AlbumFolderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(View v, int position) {
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(v, position);
        }
    }
}
