/*
 * Long-click listener for an answer row that keeps the view holder, adapter and chat item captured
 * at bind time. It passes them, with the pressed view, to the adapter's static handler.
 */
package com.obnevio.ai.talk.ui;

import android.view.View;

import com.obnevio.ai.talk.model.TalkAIChatItem;

public final class AnswerLongClickListener implements View.OnLongClickListener {
    public final TalkAIChatAdapter.AnswerViewHolder holder;
    public final TalkAIChatAdapter adapter;
    public final TalkAIChatItem item;

    public AnswerLongClickListener(TalkAIChatAdapter.AnswerViewHolder answerViewHolder, TalkAIChatAdapter talkAIChatAdapter, TalkAIChatItem talkAIChatItem) {
        this.holder = answerViewHolder;
        this.adapter = talkAIChatAdapter;
        this.item = talkAIChatItem;
    }

    @Override
    public final boolean onLongClick(View view) {
        TalkAIChatAdapter.onAnswerLongClick(this.holder, this.adapter, this.item, view);
        // Returning true consumes the press, so no click fires on release.
        return true;
    }
}
