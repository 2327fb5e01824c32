/*
 * Sends a view click to one of three static handlers, chosen by kind. Each handler gets the stored
 * target and argument, cast to the types it expects, plus the clicked view.
 */
package com.evernote.messages.card;

import com.evernote.messages.MessageCard;

public final class MultiCardClickListener implements android.view.View.OnClickListener {

    public final int kind;
    public final Object target, argument;

    public MultiCardClickListener(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(android.view.View v) {
        // Kind 0 and kind 1 pick the first two handlers, and any other value falls to the third.
        // Because the casts happen only on click, a kind that does not match the stored objects
        // fails with ClassCastException at that point rather than in the constructor.
        switch (kind) {
        case 0: com.evernote.messages.card.HvaCarouselPageFragment.onCloseClicked((com.evernote.messages.card.HvaCarouselPageFragment)target, (MessageCard.CardType)argument, v); break;
        case 1: com.evernote.task.ui.binder.TaskListColorAdapter.onColorClick((com.evernote.task.ui.binder.TaskListColorAdapter)target, (com.evernote.task.ui.presenter.TaskListColor)argument, v); break;
        default: com.evernote.ui.long_image.theme.ThemeTagItemBinder.handleItemClick((com.evernote.ui.long_image.theme.ThemeTagItemBinder)target, (app.vip.group.GroupSelection)argument, v); break;
        }
    }
}
