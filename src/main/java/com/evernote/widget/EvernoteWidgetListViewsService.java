package com.evernote.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the widget host the rows of a list widget: the remote adapter that
 * EvernoteWidgetListProvider.updateWidgetViews sets on R.id.widget_list names this service, and its
 * intent carries the widget id, "WIDGET_NOTE_LIST_TYPE" and "WIDGET_NOTE_LIST_KEY" that the factory reads.
 * (EvernoteWidgetListService, which holds the widget list's job id, is the update job, so it can't be this.)
 */
public class EvernoteWidgetListViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new EvernoteWidgetListFactory(getApplicationContext(), intent);
    }
}
