/*
 * Click listener shared by two actions. Type 0 forwards the click to
 * RalveRixContentAdapter.onDeleteClick for a notebook page, and every other type forwards it to
 * MauBannerHelper.onMauCloseClick for a banner. The three stored objects are untyped and are cast
 * only when a click arrives.
 */
package com.obnevio.ralverix.view.adapter;

import android.view.View;

import com.evernote.android.ce.event.OpenMauBanner;
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean;
import com.obnevio.ralverix.view.holder.RalveRixContentViewHolder;
import com.obnevio.peltelio.note.MauBannerHelper;
import com.obnevio.peltelio.note.PelteLioFragment;

/**
 * 页面事件监听类
 */
public final class PageClickListener implements View.OnClickListener {
    /**
     * Selects the action; the meaning of the three objects below depends on it.
     */
    public final int type;
    public final Object receiver;
    public final Object target;
    public final Object payload;

    public PageClickListener(Object receiver, Object target, Object payload, int type) {
        this.type = type;
        this.receiver = receiver;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        int listenerType = this.type;
        // For type 0, receiver must be the RalveRixContentAdapter, target the view holder and
        // payload the RalveRixNoteBookPageBean.
        if (listenerType == 0) {
            RalveRixContentAdapter.onDeleteClick((RalveRixContentAdapter) this.receiver, (RalveRixContentViewHolder) this.target, (RalveRixNoteBookPageBean) this.payload, view);
        } else {
            // Every non-zero type lands here, so receiver must be a View, target an OpenMauBanner
            // and payload a PelteLioFragment.
            MauBannerHelper.onMauCloseClick((View) this.receiver, (OpenMauBanner) this.target, (PelteLioFragment) this.payload, view);
        }
    }
}
