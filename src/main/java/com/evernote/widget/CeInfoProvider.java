package com.evernote.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account2;
import com.evernote.ui.helper.ShortcutCursorHelper;
import com.evernote.util.AccountUtils;
import com.evernote.util.PuckIconCache;
import com.obnevio.R;

import logging2.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * The list widget's shortcuts list (EvernoteWidgetListFactory, NoteListType.SHORTCUTS): the
 * account's shortcuts in their order (a stack's run of rows as one), each as a row with its type's
 * icon and its name; a click opens it as the shortcuts screen does (ShortcutCursorHelper's intent).
 */
public class CeInfoProvider extends WidgetRenderer implements EvernoteWidgetListFactory.ViewFactoryDelegate {

    protected static final Logger2 LOG = Logger2.forClass(CeInfoProvider.class);

    /** The widget shows at most this many rows, as the note lists do. */
    private static final int MAX_ROWS = 100;

    @Nullable
    private ShortcutCursorHelper shortcuts;
    private List<ShortcutCursorHelper.ShortcutItem> items = new ArrayList<>();
    private final ListDividerHelper dividerHelper;

    public CeInfoProvider(Context context, BridgeNotification settings) {
        super(context, settings);
        this.dividerHelper = new ListDividerHelper(this);
    }

    @Override
    public boolean hasItem(int position) {
        // No section rows: the divider is hidden only after the last row.
        return false;
    }

    @Nullable
    @Override
    public RemoteViews getViewAt(int position) {
        if (remoteViewsCache.containsKey(position)) {
            return remoteViewsCache.get(position);
        }
        RemoteViews row = new RemoteViews(appContext.getPackageName(), R.layout.app_widget_list_item_layout);
        if (shortcuts == null || position < 0 || position >= items.size()) {
            // Not cached, so a later call retries once the list is loaded.
            return row;
        }
        try {
            int cursorRow = items.get(position).position;
            populateRow(row, cursorRow);
            Intent open = shortcuts.createShortcutIntent(cursorRow);
            AccountUtils.accountManager().putAccountInfo(open, settings.account);
            // Started from outside an activity, which requires a new task.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent fillIn = new Intent();
            fillIn.putExtra(EvernoteWidgetListProvider.EXTRA_ORIGINAL_INTENT, open);
            row.setOnClickFillInIntent(R.id.root_listitem_layout, fillIn);
            dividerHelper.updateDivider(position, row);
        } catch (Exception e) {
            LOG.error("getViewAt pos = " + position, e);
        }
        remoteViewsCache.put(position, row);
        return row;
    }

    private void populateRow(RemoteViews row, int cursorRow) {
        Resources res = appContext.getResources();
        boolean dark = isDarkTheme();
        row.setInt(R.id.title, "setTextColor", res.getColor(dark ? R.color.yxcommon_day_ffffff : R.color.yxcommon_day_212121));
        row.setInt(R.id.widget_list_divider, "setBackgroundColor", res.getColor(dark ? R.color.gray_5A5856 : R.color.gray_e0));
        row.setViewVisibility(R.id.title, View.VISIBLE);
        row.setTextViewText(R.id.title, shortcuts.getSubtitle(cursorRow));
        // A shortcut row has no snippet, tags or reminder.
        row.setViewVisibility(R.id.content, View.GONE);
        row.setViewVisibility(R.id.tags_and_reminder_view, View.GONE);
        ItemType type = shortcuts.getShortcutType(cursorRow);
        Bitmap icon = PuckIconCache.getIconBitmap(appContext, type, res.getColor(dark ? R.color.gray_a2 : R.color.gray_8a));
        if (icon != null) {
            row.setImageViewBitmap(R.id.picture, icon);
            row.setViewVisibility(R.id.picture, View.VISIBLE);
        } else {
            row.setViewVisibility(R.id.picture, View.GONE);
        }
    }

    @Override
    public int getCount() {
        return Math.min(items.size(), MAX_ROWS);
    }

    @Override
    public String getTitle() {
        return appContext.getResources().getString(R.string.shortcuts);
    }

    @Nullable
    @Override
    public RemoteViews getHeaderView() {
        // This list has no header view.
        return null;
    }

    @Override
    public EvernoteWidgetListService.TransientInfo buildTransientInfo(BridgeNotification settings) {
        this.settings = settings;
        remoteViewsCache.clear();
        EvernoteWidgetListService.TransientInfo info = EvernoteWidgetListService.getTransientInfo(settings.widgetId);
        synchronized (info) {
            info.error = false;
            info.empty = false;
        }
        close();
        Account2 account = settings.account;
        if (account == null) {
            synchronized (info) {
                info.error = true;
            }
            return info;
        }
        ShortcutCursorHelper helper = new ShortcutCursorHelper(account);
        if (!helper.createList()) {
            LOG.error("shortcuts could not be read", null);
            synchronized (info) {
                info.error = true;
            }
            return info;
        }
        shortcuts = helper;
        items = helper.groupItems();
        if (items.isEmpty()) {
            synchronized (info) {
                info.empty = true;
            }
        }
        return info;
    }

    @Override
    public void close() {
        items = new ArrayList<>();
        if (shortcuts != null) {
            shortcuts.closeCursor();
            shortcuts = null;
        }
    }
}
