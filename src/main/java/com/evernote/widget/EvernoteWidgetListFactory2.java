/*
 * Builds the rows of a home-screen note list widget as RemoteViews, reading them from a note
 * cursor. buildTransientInfo must run before rows are read: it reloads settings and view flags,
 * resolves the list label, queries the notes and swaps in the new cursor, or marks the per-widget
 * TransientInfo as error or empty. getCount and getViewAt then read that cursor, and getViewAt
 * moves it to each position so that setupItemClick and populateRow can read columns there. Built
 * rows are kept in remoteViewsCache, which each rebuild clears, and close releases the cursor.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.LruCache;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.android.font.EvernoteFont;
import com.evernote.android.room.types.ItemType;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.WidgetViewOptionsHelper;
import com.evernote.util.AccountUtils;
import com.evernote.client.EvernoteService;
import com.evernote.util.PuckIconCache;
import com.obnevio.R;

import broadcast.ContentClass;
import query.Converter;
import logging2.Logger2;

import java.util.Calendar;
import java.util.Date;

public class EvernoteWidgetListFactory2 extends WidgetRenderer implements EvernoteWidgetListFactory.ViewFactoryDelegate {

    protected static final Logger2 log = Logger2.forClass(EvernoteWidgetListFactory2.class);
    
    /**
     * Replaced by buildTransientInfo and cleared by close, and read by getCount and getViewAt;
     * volatile so a swap or close made on one thread is seen by others, and null means the list
     * has no rows.
     */
    private volatile Cursor cursor;
    /**
     * Guid the list filters by, read as a notebook, tag or saved search according to listType;
     * buildTransientInfo may replace it with an updated notebook guid.
     */
    private String notebookGuid;
    /**
     * Display name resolved from notebookGuid; getTitle returns it for filtered lists.
     */
    private String notebookLabel;
    private int listType;
    /**
     * Fallback icons decoded on first use and then reused for every later row.
     */
    @Nullable
    private Bitmap attachBitmap, audioBitmap;
    /**
     * Created by buildTransientInfo the first time a non-empty cursor arrives, and applied by
     * populateRow to the date prefix.
     */
    protected ForegroundColorSpan dateColorSpan;
    /**
     * Scratch calendar handed to the date formatter, which overwrites its time on each call, so no
     * value carries over between rows.
     */
    private Calendar calendar = Calendar.getInstance();
    private ListDividerHelper dividerHelper;
    /**
     * Decoded from the widget's view-option flags by applyWidgetFlags.
     */
    private boolean showSnippet, showThumbnail, showTags;
    private int flags;
    private RelativeDateFormatter dateFormatter;
    
    public EvernoteWidgetListFactory2(Context context, RelativeDateFormatter relativeDateFormatter, BridgeNotification settings, String notebookGuid) {
        super(context, settings);
        this.dateFormatter = relativeDateFormatter;
        // listType is read only here; buildTransientInfo replaces settings but keeps this value.
        this.listType = settings.listType;
        this.notebookGuid = notebookGuid;
        this.dividerHelper = new ListDividerHelper(this);
        applyWidgetFlags(settings);
    }

    /**
     * Looks up the label for id by list type: the tag name, the notebook or share name, or for
     * saved searches the name column of the first row whose guid matches in the notebook content
     * URI. Returns null when there is no account or the list type is none of these three.
     */
    @Nullable
    private String resolveListName(final String id, int listType) {
        Account2 acc = settings.account;
        if (acc == null) {
            return null;
        }
        if (listType == NoteListType.TAG.getId()) {
            return acc.getDataProvider().getTagName(id, false);
        } else if (listType == NoteListType.NOTEBOOK.getId()) {
            return acc.getNoteStoreProvider().getNotebookNameOrShareName(id, settings.filterByLinked);
        } else if (listType == NoteListType.SAVED_SEARCH.getId()) {
            return ProviderQueries.forUri(ProviderContract.NotebookColumns.CONTENT_URI)
                    .columns("name")
                    .whereEquals("guid", id).execute(acc).first(Converter.STRING).orNull();
        }
        return null;
    }

    /**
     * Fills one row from the cursor's current position, so the caller must move the cursor there
     * first. Column 1 holds the title, columns 2 to 4 hold the reminder time, done and order
     * values, and columns 5 and 6 hold timestamps.
     */
    private void populateRow(RemoteViews row, Account2 account, String noteGuid) {
        Resources res = appContext.getResources();
        // Theme colors
        if(isDarkTheme()){
            row.setInt(R.id.title, "setTextColor", res.getColor(R.color.yxcommon_day_ffffff));
            row.setInt(R.id.content, "setTextColor", res.getColor(R.color.gray_a2));
            row.setInt(R.id.widget_list_divider, "setBackgroundColor", res.getColor(R.color.gray_5A5856));
        } else {
            row.setInt(R.id.title, "setTextColor", res.getColor(R.color.yxcommon_day_212121));
            row.setInt(R.id.content, "setTextColor", res.getColor(R.color.yxcommon_day_757575));
            row.setInt(R.id.widget_list_divider, "setBackgroundColor", res.getColor(R.color.gray_e0));
        }

        String title = cursor.getString(1);
        row.setViewVisibility(R.id.title, View.VISIBLE);
        row.setTextViewText(R.id.title, title);
        long reminderTime = cursor.getLong(2);
        long reminderDone = cursor.getLong(3);
        long reminderOrder = cursor.getLong(4);
        // A reminder counts only while its order is non-zero and its done value is zero, and a
        // non-zero time makes it a dated reminder. For example, order 5, time 0 and done 0 show
        // the reminder icon with empty text.
        boolean hasReminderDate = ((reminderOrder != 0) && (reminderTime != 0) && (reminderDone == 0));
        boolean hasReminderNoTime = ((reminderOrder != 0) && (reminderTime == 0) && (reminderDone == 0));
        boolean hasReminder = hasReminderDate || hasReminderNoTime;
        if (hasReminder) {
            if (hasReminderDate) {
                Date reminderDate = new Date(reminderTime);
                // This is simply the current time; formatDayLabel compares the reminder's day
                // against it.
                Date normalizedDate = new Date();
                row.setTextViewText(R.id.reminder, dateFormatter.formatDayLabel(appContext, normalizedDate, reminderDate, calendar));
            } else {
                row.setTextViewText(R.id.reminder, "");
            }
            row.setImageViewBitmap(R.id.reminder_image_view,
                    PuckIconCache.renderPuckBitmap(appContext,
                            appContext.getResources().getString(R.string.puck_reminder),
                            EvernoteFont.PUCK_LIGHT, 22.0f,
                            appContext.getResources().getColor(R.color.reminder_list_header_blue)));
            row.setViewVisibility(R.id.reminder, View.VISIBLE);
            row.setViewVisibility(R.id.reminder_image_view, View.VISIBLE);
        } else {
            row.setViewVisibility(R.id.reminder, View.GONE);
            row.setViewVisibility(R.id.reminder_image_view, View.GONE);
        }

        // Snippet info is loaded only when text or images are shown; when it stays null, the
        // picture is hidden below.
        NoteSnippets.Info snippetsInfo = null;
        if (showThumbnail || showSnippet) {
            snippetsInfo = NoteSnippets.load(account, hasValidSettings(), noteGuid);
            String snippet = snippetsInfo.text;
            long updated = cursor.getLong(5);
            // Column 6 is used when column 5 is 0; if both are 0, formatTimestamp returns an empty
            // string.
            if (updated == 0) {
                updated = cursor.getLong(6);
            }
            String timeAgo = dateFormatter.formatTimestamp(updated, calendar);
            String snippetTxt = "";
            // Empty or whitespace-only snippets are dropped, and HTML snippets are reduced to
            // plain text.
            if (showSnippet && !TextUtils.isEmpty(snippet) && !(TextUtils.getTrimmedLength(snippet) <= 0)) {
                snippetTxt = Html.fromHtml(snippet).toString();
            }
            if (!TextUtils.isEmpty(snippetTxt) || !TextUtils.isEmpty(timeAgo)) {
                // Date and snippet share one text view, joined by a space. For example, "Monday"
                // and "Buy milk" give "Monday Buy milk", with only the first six characters
                // colored.
                SpannableString dateSnippet = new SpannableString(timeAgo + " " + snippetTxt);
                if (!TextUtils.isEmpty(timeAgo)) {
                    dateSnippet.setSpan(dateColorSpan, 0, timeAgo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // One line fewer is allowed when the tags line is shown.
                row.setInt(R.id.content, "setMaxLines", showTags ? 2 : 3);
                row.setTextViewText(R.id.content, dateSnippet);
                row.setViewVisibility(R.id.content, View.VISIBLE);
            } else {
                row.setViewVisibility(R.id.content, View.GONE);
            }
        }

        if (showThumbnail && snippetsInfo != null && !TextUtils.isEmpty(snippetsInfo.mimeType)) {
            Bitmap bitmap = null;
            // Audio attachments always get the audio icon, with no cache lookup.
            if (snippetsInfo.mimeType.startsWith("audio")) {
                if (audioBitmap == null) {
                    audioBitmap = ((BitmapDrawable) appContext.getResources().getDrawable(
                            R.drawable.ic_attach_audio)).getBitmap();
                }
                bitmap = audioBitmap;
            } else {
                Account2 acc = settings.account;
                // Thumbnails go through a shared cache keyed by note guid. When the manager
                // returns no cache, every row loads its thumbnail again and nothing is stored.
                thumbnailcache.ThumbnailCache cache = thumbnailcache.ThumbnailCacheManager.getInstance();
                if (cache != null) {
                    bitmap = cache.get(noteGuid);
                }
                if (bitmap == null) {
                    // Separates a MIME type that gets no thumbnail, which leaves no picture, from
                    // a thumbnail type whose load gave nothing, which falls back to the file icon.
                    boolean attemptedThumbnail = false;
                    try {
                        String mimeType = snippetsInfo.mimeType;
                        // only types listed as thumbnail prefixes get a thumbnail
                        boolean isThumbnailType = false;
                        if (!TextUtils.isEmpty(mimeType)) {
                            for (String prefix : ProviderContract.THUMBNAIL_MIME_PREFIXES) {
                                if (mimeType.startsWith(prefix)) {
                                    isThumbnailType = true;
                                    break;
                                }
                            }
                        }
                        if (isThumbnailType) {
                            attemptedThumbnail = true;
                            // Requests equal width and height from the snippet image dimension,
                            // and passes whether the UI helper reports no cached thumbnail for
                            // this note.
                            bitmap = NoteSnippets.loadThumbnail(acc, noteGuid,
                                    !acc.getUiHelper().isThumbnailCached(noteGuid),
                                    (int)appContext.getResources().getDimension(R.dimen.image_width_snippet),
                                    (int)appContext.getResources().getDimension(R.dimen.image_width_snippet));
                        }
                    } catch (Exception ex) {
                        // A failure leaves bitmap null; if the load had already started, the row
                        // still gets the file icon.
                        log.error("exception calling getThumbnail", ex);
                    }
                    if (bitmap != null) {
                        if (cache != null) {
                            cache.put(noteGuid, bitmap);
                        }
                    } else if (attemptedThumbnail) {
                        if (attachBitmap == null) {
                            attachBitmap = ((BitmapDrawable) appContext.getResources().getDrawable(
                                    R.drawable.ic_attach_file)).getBitmap();
                        }
                        bitmap = attachBitmap;
                    }
                }
            }
            if (bitmap != null) {
                row.setImageViewBitmap(R.id.picture, bitmap);
                row.setViewVisibility(R.id.picture, View.VISIBLE);
            } else {
                row.setViewVisibility(R.id.picture, View.GONE);
            }
        } else {
            row.setViewVisibility(R.id.picture, View.GONE);
        }

        boolean hasTags = false;
        if (showTags) {
            // Tag names are joined with ", "; a null builder or an empty result hides both the tag
            // icon and the tag text.
            StringBuilder tagStrings = account.getUiHelper().getTagNames(noteGuid, ", ", hasValidSettings());
            String tagsStr = tagStrings != null ? tagStrings.toString() : null;
            if (!TextUtils.isEmpty(tagsStr)) {
                row.setTextViewText(R.id.tags_text_view, tagsStr);
                row.setViewVisibility(R.id.tags_image_view, View.VISIBLE);
                row.setViewVisibility(R.id.tags_text_view, View.VISIBLE);
                hasTags = true;
                int iconColor = 0;
                if(isDarkTheme()){
                    iconColor = res.getColor(R.color.gray_a2) ;
                } else {
                    iconColor = res.getColor(R.color.gray_8a);
                }
                // The tag icon is tinted with the same color as the tag text.
                Bitmap tagIcon = PuckIconCache.getIconBitmap(appContext, ItemType.TAG,
                        iconColor);

                row.setImageViewBitmap(R.id.tags_image_view, tagIcon);
                row.setInt(R.id.tags_text_view, "setTextColor", iconColor);
            } else {
                row.setViewVisibility(R.id.tags_image_view, View.GONE);
                row.setViewVisibility(R.id.tags_text_view, View.GONE);
            }
        }

        // The combined footer is hidden only when the row has neither tags nor a reminder.
        if (hasTags || hasReminder) {
            row.setViewVisibility(R.id.tags_and_reminder_view, View.VISIBLE);
        } else {
            row.setViewVisibility(R.id.tags_and_reminder_view, View.GONE);
        }
    }

    /**
     * Turns the view-option bit flags into the three show switches. It runs in the constructor and
     * on every rebuild, so option changes take effect on the next load.
     */
    private void applyWidgetFlags(BridgeNotification settings) {
        this.flags = settings.viewOption;
        showSnippet = WidgetViewOptionsHelper.hasTextOption(flags);
        showThumbnail = WidgetViewOptionsHelper.hasImagesOption(flags);
        showTags = WidgetViewOptionsHelper.hasTagOption(flags);
    }

    @Override
    public EvernoteWidgetListService.TransientInfo buildTransientInfo(BridgeNotification settings) {
        this.settings = settings;
        // Cached rows belong to the old cursor, so they are dropped before the new query.
        remoteViewsCache.clear();
        applyWidgetFlags(settings);

        EvernoteWidgetListService.TransientInfo transient_ = null;
        Cursor newCursor = null;
        try {
            transient_ = EvernoteWidgetListService.getTransientInfo(settings.widgetId);
            synchronized (transient_) {
                transient_.error = false;
                transient_.empty = false;
            }
            NoteListType type = NoteListType.getNoteListType(listType);
            Account2 account = this.settings.account;
            // When getUpdatedGuid returns a different guid for the notebook, it is stored in
            // settings, saved, and used for this query and later ones.
            if (type == NoteListType.NOTEBOOK) {
                String notebookGuid = this.notebookGuid;
                String unlockedNotebookGuid = EvernoteService.getUpdatedGuid(account, notebookGuid, 0);
                if (!TextUtils.equals(notebookGuid, unlockedNotebookGuid)) {
                    this.settings.filterByGuid = unlockedNotebookGuid;
                    this.settings.save(appContext);
                    this.notebookGuid = unlockedNotebookGuid;
                }
            }
            // Without a guid, no label is resolved and getTitle falls back to the generic type
            // name.
            if (this.notebookGuid != null) {
                this.notebookLabel = resolveListName(this.notebookGuid, listType);
            }

            newCursor = WidgetCursors.queryNotes(account, type, this.notebookGuid, hasValidSettings(), settings.reminderSort);

            if (newCursor == null) {
                log.error("EvernoteWidgetListFactory:cursor is null", null);
                synchronized (transient_) {
                    transient_.error = true;
                }
                close();
                return transient_;
            }

            if (newCursor.getCount() > 0) {
                if (dateColorSpan == null) {
                    dateColorSpan = new ForegroundColorSpan(appContext.getResources()
                            .getColor(R.color.list_note_widget_date_text));
                }

                // The previous cursor is closed before the field is reassigned, so close releases
                // the old cursor and not the new one.
                close();
                this.cursor = newCursor;
                return transient_;
            }

            synchronized (transient_) {
                transient_.empty = true;
            }
            close();
            return transient_;

        } catch (Exception ex) {
            synchronized (transient_) {
                transient_.error = true;
            }
            close();
            log.error("EvernoteWidgetListFactory:refreshCursor", ex);

        } finally {
            // The identity check keeps the adopted cursor open on the success path and closes the
            // new cursor on the empty and error paths.
            if (newCursor != null && !newCursor.isClosed() && newCursor != this.cursor) {
                newCursor.close();
            }
        }

        return transient_;
    }

    @Override
    public void close() {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                //noop
            } finally {
                cursor = null;
            }
        }
    }

    @Override
    public boolean hasItem(int position) {
        return false;
    }

    @Nullable
    @Override
    public String getTitle() {
        // Recent-note lists get fixed strings. Notebook, tag and saved-search lists get the
        // resolved label, or the generic type name when no guid is set. Unknown types give null.
        NoteListType nlt = NoteListType.getNoteListType(listType);
        if (nlt == null) {
            return null;
        }
        switch (nlt) {
            case LAST_VIEWED:
                return appContext.getResources().getString(R.string.recently_viewed);
            case LAST_UPDATED:
                return appContext.getResources().getString(R.string.recently_updated);
            case NOTEBOOK:
                return this.notebookGuid == null ? appContext.getResources().getString(R.string.notebook)
                        : this.notebookLabel;
            case TAG:
                return this.notebookGuid == null ? appContext.getResources().getString(R.string.tag) : this.notebookLabel;
            case SAVED_SEARCH:
                return this.notebookGuid == null ? appContext.getResources().getString(R.string.saved_search) : this.notebookLabel;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // The count is capped at 100. For example, 250 notes give 100, 40 notes give 40, and no
        // cursor gives 0.
        if (this.cursor != null) {
            int count = this.cursor.getCount();
            if (count > 100)
                return 100;
            else
                return count;

        }
        return 0;
    }

    

    @Nullable
    @Override
    public RemoteViews getViewAt(int pos) {

        if (remoteViewsCache.containsKey(pos)) {
            return remoteViewsCache.get(pos);
        }
        RemoteViews row = null;
        try {
            row = new RemoteViews(appContext.getPackageName(), R.layout.app_widget_list_item_layout);
            if (this.cursor == null) {
                log.error("cursor is null", null);
                return row;
            }
            if (!this.cursor.moveToPosition(pos)) {
                log.error("cursor could not be moved to positon:" + pos, null);
                return row;
            }
            setupItemClick(row);
            dividerHelper.updateDivider(pos, row);
        } catch (Exception ex) {
            log.error("getViewAt pos = " + pos + ex, ex);
            return row;
        }
        remoteViewsCache.put(pos, row);
        return row;
    }


    /**
     * Reads column 0 as the note guid and column 7 as the content class. It builds a view-note
     * intent carrying the guid, note name, linked notebook guid for linked notes, account info and
     * content class, wraps it as EXTRA_ORIGINAL_INTENT in the row's fill-in intent, and then
     * populates the row.
     */
    protected void setupItemClick(RemoteViews row) {

        try {

            final String noteGuid = this.cursor.getString(0);
            ContentClass c = ContentClass.of(this.cursor.getString(7));
            Account2 account = this.settings.account;
            boolean linked = account.getUiHelper().isLinkedNote(noteGuid);
            Intent onClickIntent = new Intent();
            onClickIntent.setAction("com.obnevio.action.VIEW_NOTE");
            onClickIntent.putExtra("GUID",noteGuid);
            String name = account.getUiHelper().getNoteName(noteGuid, linked);
            onClickIntent.putExtra("NAME",name);
            if(linked){
                onClickIntent.putExtra("LINKED_NB", account.getUiHelper().getLinkedNotebookGuid(noteGuid));
            }
            AccountUtils.accountManager().putAccountInfo(onClickIntent,settings.account);
            onClickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.writeToIntent(onClickIntent);
            final Intent fillInIntent = new Intent();
            fillInIntent.putExtra("EXTRA_ORIGINAL_INTENT", onClickIntent);
            
            row.setOnClickFillInIntent(R.id.root_listitem_layout, fillInIntent);
            populateRow(row, account, noteGuid);
        } catch (Exception ex) {
            // Any failure is rethrown unchecked; getViewAt catches it and returns the row
            // uncached.
            throw new RuntimeException(ex);
        }
    }

    @Nullable
    @Override
    public RemoteViews getHeaderView() {
        return null;
    }

}
