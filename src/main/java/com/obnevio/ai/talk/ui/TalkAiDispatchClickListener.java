/*
 * Click listener that carries three untyped objects and an id. On each click it casts the objects
 * for one of three handlers selected by the id.
 */
package com.obnevio.ai.talk.ui;

import android.view.View;
import android.widget.PopupWindow;

import com.obnevio.ai.talk.model.TalkAIChatItem;
import com.obnevio.ralverix.bean.FavoriteInfo;
import com.obnevio.ralverix.view.adapter.RalveRixFavoriteSelectAdapter;
import com.obnevio.ralverix.view.adapter.RalveRixFavoriteSelectViewHolder;
import com.obnevio.peltelio.voice.MeetingNoteTimeWarningDialog;

public final class TalkAiDispatchClickListener implements View.OnClickListener {
    public final int id;
    public final Object first;
    public final Object second;
    public final Object third;

    public TalkAiDispatchClickListener(Object first, Object second, Object third, int id) {
        this.id = id;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
        // Id 0 expects a PopupWindow, TalkAIChatAdapter and TalkAIChatItem, and id 1 a favorite
        // view holder, its adapter and a FavoriteInfo. Any other id expects a
        // MeetingNoteTimeWarningDialog with two Strings and calls onContinueClick on that dialog
        // instance rather than a static method.
        switch (this.id) {
            case 0:
                TalkAIChatAdapter.onPopupItemClick((PopupWindow) this.first, (TalkAIChatAdapter) this.second, (TalkAIChatItem) this.third, view);
                return;
            case 1:
                RalveRixFavoriteSelectAdapter.onFavoriteItemClick((RalveRixFavoriteSelectViewHolder) this.first, (RalveRixFavoriteSelectAdapter) this.second, (FavoriteInfo) this.third, view);
                return;
            default:
                ((MeetingNoteTimeWarningDialog) this.first).onContinueClick((String) this.second, (String) this.third, view);
                return;
        }
    }
}
