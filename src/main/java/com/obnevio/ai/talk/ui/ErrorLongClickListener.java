/*
 * Long-click listener for an error row that holds the adapter, view holder and chat item from bind
 * time. It hands them, with the pressed view, to the adapter's error handler in that order.
 */
package com.obnevio.ai.talk.ui;

import android.view.View;

import com.obnevio.ai.talk.model.TalkAIChatItem;

public final class ErrorLongClickListener implements View.OnLongClickListener {
    public final TalkAIChatAdapter adapter;
    public final TalkAIChatAdapter.ErrorViewHolder holder;
    public final TalkAIChatItem item;

    public ErrorLongClickListener(TalkAIChatAdapter talkAIChatAdapter, TalkAIChatAdapter.ErrorViewHolder errorViewHolder, TalkAIChatItem talkAIChatItem) {
        this.adapter = talkAIChatAdapter;
        this.holder = errorViewHolder;
        this.item = talkAIChatItem;
    }

    @Override
    public final boolean onLongClick(View view) {
        TalkAIChatAdapter.onErrorLongClick(this.adapter, this.holder, this.item, view);
        // True marks the long press as handled, so no click follows it.
        return true;
    }
}
