/*
 * Sends a view click by kind. Kind 0 calls an action handler on the target fragment with a card
 * type, and every other kind calls a static task-list click handler with the target adapter and a
 * task list.
 */
package com.evernote.messages.card;

import com.evernote.messages.MessageCard;

public final class CardClickListener implements android.view.View.OnClickListener {

    public final int kind;
    public final Object target, argument;

    public CardClickListener(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
        case 0: ((com.evernote.messages.card.HvaCarouselPageFragment) target).onActionClicked((MessageCard.CardType) argument, v); break;
        // Any kind other than 0 lands here, so the stored target and argument must match this
        // handler's types or the casts throw on click.
        default: task.ui.adapter.TaskListAdapter2.onTaskListClick((task.ui.adapter.TaskListAdapter2)target, (com.evernote.task.model.TaskList)argument, v); break;
        }
    }
}
