/*
 * Feeds an Android expandable list of notes. Groups come from the Group2 list of a NoteListCursor,
 * and each child row is either a note card or a compact checkbox row for a reminder section. Rows
 * are bound from the cursor in getChildView. Tag text is looked up on a worker looper into
 * snippetCache. Summary text and thumbnails arrive later from a ThumbnailLoader, which calls
 * onResult to rebind the matching row holder. The worker and the group accessors share one lock,
 * setDataSource swaps the cursor and rebuilds groups and sections, and after releaseResources the
 * callbacks return early.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.evernote.AppPreferences;
import com.evernote.AppPrefs;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.Reminder;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.WidgetViewOptionsHelper;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.search.SearchListCallbacks;
import com.evernote.ui.search.SearchResultsListFragment;
import com.evernote.ui.widget.StringListTextView;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.ui.widget.ViewPresenceLayout;
import com.evernote.util.AccountUtils;
import com.evernote.util.CollectionUtil;
import com.evernote.util.CrashReporter;
import com.evernote.util.FileSizeFormatter;
import com.evernote.util.TabletUtils;
import com.evernote.util.TimeUtils;
import com.evernote.util.ViewUtil2;
import com.mobeta.android.dslv.DragSortListView;
import com.obnevio.R;
import com.obnevio.ai.AiFeatureGate;
import com.obnevio.main.activity.ContentMarginHost;
import com.obnevio.paywall.dialog.AiPayWallHelper;
import com.obnevio.utils.AiStateCache;
import com.obnevio.utils.AiStateUtils;

import app.image.ServiceLevel;
import app.component.ComponentResolver;
import content.ContentUtils;
import app.cyrilin.CyriLinRepository;
import app.ext.ContextExtKt;
import com.evernote.ui.helper.DisplayUtils;
import imaging.BitmapUtils;
import logging2.Logger2;
import broadcast.ContentClass;
import notestate.NoteFlags;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as the SectionIndexer for fast scrolling over groups, and as the listener the
 * ThumbnailLoader reports finished text and thumbnails to.
 */
public class NoteListAdapterSnippet extends BaseExpandableListAdapter implements SectionIndexer, ThumbnailLoader.ResultListener {

    /**
     * Child view types from getChildType: groups flagged as reminder sections get the compact
     * checkbox layout, and every other group gets the card layout.
     */
    private static final int TYPE_NORMAL = 2;
    private static final int TYPE_REMINDER = 3;

    protected static final Logger2 LOG = Logger2.forTag(NoteListAdapterSnippet.class.getSimpleName());

    /**
     * Both placeholders are decoded once in the constructor and drawn with rounded corners while a
     * real thumbnail is missing. releaseResources recycles them, so they must not be drawn after
     * that.
     */
    protected Bitmap thumbnailPlaceholder = null;
    protected Bitmap videoPlaceholder = null;
    protected LayoutInflater inflater;

    protected Account2 account;
    protected Activity activity = null;
    protected SearchListCallbacks listFragment = null;

    /**
     * Current data source. It is set by the constructor and by setDataSource, and nulled by
     * releaseResources, which makes handleWorkerMessage and onResult return at once.
     */
    protected NoteListCursor entityHelper = null;

    protected boolean snippetsEnabled;
    protected FragmentManager fragmentManager;
    protected String searchQuery;

    // lazy thumbnail loaders
    protected ThumbnailLoader snippetLoader = null;

    /**
     * Handler passed in by the caller. It is handed to the ThumbnailLoader and receives message
     * 100 after a tag lookup. setDataSource and releaseResources remove any 100 still pending.
     */
    protected Handler handler;
    /**
     * Maps a note guid to its tag names joined by comma and space. An empty string records a
     * lookup that found no tags, so only a missing key makes getChildView queue a new lookup. It
     * is written on the worker looper and read while binding, hence the concurrent map.
     */
    protected ConcurrentHashMap<String, String> snippetCache = new ConcurrentHashMap<>();
    /**
     * Pixel size read from the snippet image width dimension; the constructor also sets it on the
     * decode options for the placeholders.
     */
    protected int imageWidth = 0;

    /**
     * Guid of the single row drawn as selected; setSelectedGuid rejects anything that is not a
     * String or null.
     */
    protected String selectedGuid = null;
    protected ContentMarginHost mainActivityCallbacks = null;


    /**
     * Section indexer entry holding a title (a single space when built by buildSections) and the
     * flat list position where the section starts. toString supplies the text the indexer shows.
     */
    public static class SectionInfo {
        public String title = "";
        public int position = 0;

        public SectionInfo(String name, int pos) {
            title = name;
            position = pos;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Group layout taken from the cursor: each Group2 carries a startOffset into the cursor, an
     * itemCount, a title and flags. It is null while no data source is set.
     */
    protected List<NoteListCursor.Group2> groups;
    /**
     * Rebuilt from groups by buildSections; it becomes null when setDataSource is given null.
     */
    protected SectionInfo[] sections = new SectionInfo[0];

    /**
     * Guards groups, the worker's tag lookups and teardown. Java monitors are reentrant, so code
     * already holding it may call isValidPosition or getChildrenCount, which lock it again.
     */
    protected final Object lock = new Object();

    /**
     * Span objects created once in the constructor and applied again to the content text on each
     * card bind.
     */
    protected ForegroundColorSpan highlightSpan = null;
    protected StyleSpan boldSpan = null;

    /**
     * Avatar entries per note guid for the presence strip. The constructor stores the caller's map
     * as given, so entries the caller adds appear on the next bind.
     */
    protected Map<String, HashMap<Integer, AvatarEntry>> viewersByGuid;


    /**
     * Cached time formatter handed to the cursor before each date string is read.
     */
    private TimeUtils.TimeFormatter imageConfig;
    /**
     * Bit flags read from preferences (default 6) and refreshed by setDataSource.
     * WidgetViewOptionsHelper decides which bits turn on text, images and tags; bit 16 requests
     * the note size.
     */
    private int viewOptions;
    private PluralFormatter plurals;

    /**
     * In check mode every card shows a checkmark, filled when its guid is in checkedGuids; a
     * checked row is also drawn selected.
     */
    protected boolean checkMode;
    protected Set<String> checkedGuids = new HashSet<>();
    /**
     * Read only by reminder rows, to mark them selected.
     */
    protected Set<String> selectedGuids = new HashSet<>();

    /**
     * Fallback AI state per guid, used for rows whose cursor value is 0; releaseResources clears
     * it.
     */
    private final AiStateCache aiStateCache = new AiStateCache();

    /**
     * Work item for the worker handler: the guid whose tags are wanted, plus the value passed to
     * queryTags as its second argument (a linked guid or null).
     */
    protected class SnippetRequest {

        String guid;
        String query;

        public SnippetRequest(String guid, String query) {
            this.guid = guid;
            this.query = query;
        }
    }

    // handles caching entity tags, if we need them

    protected Handler workerHandler = new Handler(ThreadHelper.getWorkerLooper()) {

        @Override
        public void handleMessage(Message msg) {

            // Each request runs under the adapter lock, so it cannot overlap setDataSource
            // swapping the cursor or releaseResources nulling it. Any exception is logged and that
            // message is dropped.
            synchronized (lock) {
                try {
                    handleWorkerMessage(msg);
                } catch (Exception ex) {
                    LOG.error("mWorkerHandler" + ex.toString(), ex);
                }
            }
        }

    };


    /**
     * Rebuilds section headings.
     */
    public SectionInfo[] buildSections() {
        // Adds one section per group. Each position is the group's startOffset plus the number of
        // groups before it, so one header row is counted per earlier group. For example,
        // startOffsets 0, 4 and 9 give sections starting at 0, 5 and 11. groups must be non-null
        // here.
        ArrayList<SectionInfo> sectionList = new ArrayList<>();

        int pos = 0;

        for (NoteListCursor.Group2 g : groups) {
            sectionList.add(new SectionInfo(" ", pos + g.startOffset));
            pos++;
        }

        SectionInfo[] result = new SectionInfo[sectionList.size()];
        sectionList.toArray(result);

        return result;
    }

    /**
     * Runs on the worker looper for requests queued by getChildView. Tags are looked up only for
     * guids not yet in snippetCache. Only a non-empty result asks the caller's handler to refresh;
     * an empty result is cached silently.
     */
    public void handleWorkerMessage(Message msg) {

        if (msg == null || entityHelper == null) {
            // something's gone wrong
            return;
        }

        boolean sendUpdate = false;

        SnippetRequest request = (SnippetRequest) msg.obj;

        // Tag requests use what 1. A guid already cached, even as an empty string, is skipped, so
        // binding the same row again does not query again.
        if ((msg.what == 1 || (msg.what & 1) == 1) && !snippetCache.containsKey(request.guid)) {
            ArrayList<String> tags = entityHelper.queryTags(request.guid, request.query);

            if (tags.isEmpty()) {
                // cache no tags
                snippetCache.put(request.guid, "");

            } else {

                // Joins the tags as "a, b, c"; getChildView later splits this string on commas for
                // the tag strip.
                StringBuilder sb = new StringBuilder("");
                boolean first = true;

                for (String tag : tags) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(", ");
                    }
                    sb.append(tag);
                }

                // replace with cached tags
                snippetCache.put(request.guid, sb.toString());
                sendUpdate = true;
            }
        }

        // Message 100 goes to the caller's handler after 300 ms. A source change through
        // setDataSource, or teardown, removes it if it has not yet been delivered.
        if (sendUpdate) {
            // ui thread needs to be notified
            handler.sendEmptyMessageDelayed(100, 300);
        }
    }

    /**
     * View handles kept in a header's tag. count is looked up only for the search layout and stays
     * null otherwise.
     */
    private static class GroupHeaderHolder {
        ViewGroup container;
        TextView title;
        TextView count;
    }

    /**
     * Handles for one card row plus the guid it is currently bound to. onResult compares that guid
     * so a result for a row that has since been recycled is dropped. Reminder rows fill only a few
     * of these fields.
     */
    @VisibleForTesting
    static class SnippetHolder {
        String guid;
        /**
         * Date and size text with its spans, as last set by getChildView. bindSnippet resets the
         * content to this before appending a snippet that loaded later.
         */
        Spannable spannableContent;
        ImageView picture;
        ProgressBar progressBar;
        ImageView videoOverlay;
        ImageView reminderIcon;
        TextView reminderDate;
        @VisibleForTesting
        TextView title;
        TextView dateAndSize;
        @VisibleForTesting
        TextView content;
        StringListTextView tagText;
        ImageView syncStatus;
        ImageView checkmark;
        ImageView aiFileIcon;
        LinearLayout itemContainer;
        RelativeLayout itemContainerMask;
        TextView deepSearchButton;
        ViewPresenceLayout viewPresence;
        LinearLayout errorHolder;
        SvgImageView errorIcon;
        TextView errorText;
        View itemSpace;
    }

    /**
     * Recycling compares exact classes, so card rows and reminder rows never reuse each other's
     * views.
     */
    private static class ReminderHolder extends SnippetHolder {

        CheckBox checkBox;
    }

    /**
     * Reads the list's view option bits from app preferences, giving 6 when the key is unset.
     */
    private int getViewOptions() {
        LOG.debug("getViewOptions - called", null);
        return AppPreferences.getAppPreferences(activity).getInt("NoteListFragmentVIEW_OPTIONS", 6);
    }

    /**
     * Shows or hides the error row together with its icon and its text.
     */
    private void setErrorVisibility(SnippetHolder holder, int visibility) {
        holder.errorHolder.setVisibility(visibility);
        holder.errorIcon.setVisibility(visibility);
        holder.errorText.setVisibility(visibility);
    }

    // type bits: 2 = snippet text, 1 = thumbnail
    private void bindSnippet(String guid, int type, SnippetHolder holder, int viewOptions) {
        // Applies loader results to a row already on screen. Both type bits may be set. The text
        // part runs first because its two flags decide, in the image part, whether the title may
        // wrap to two lines once a picture is shown.
        final String snippet;
        final boolean snippetDisplayed;
        final boolean usingSnippet;
        if (type == 2 || (type & 2) == 2) {
            snippet = snippetLoader.getCachedText(guid);
            if (snippet != null) {
                snippetDisplayed = true;
                final String trimmed = snippet.trim();
                // Restores the saved date and size prefix first, so a repeated result does not
                // append the snippet twice.
                holder.content.setText(holder.spannableContent);
                if (WidgetViewOptionsHelper.hasTextOption(viewOptions)) {
                    holder.content.append(trimmed);
                    // The snippet counts as used only when text display is on and the trimmed
                    // snippet is non-empty.
                    usingSnippet = trimmed.length() > 0;
                } else {
                    usingSnippet = false;
                }
            } else {
                snippetDisplayed = false;
                usingSnippet = false;
            }
        } else {
            snippet = null;
            snippetDisplayed = false;
            usingSnippet = false;
        }

        if (type == 1 || (type & 1) == 1) {
            final boolean hasThumbnail;
            final String imageUrl;

            // The note's source app decides the picture source: marker packages may supply a
            // remote cover URL, while other notes use only the loader's cached bitmap.
            final String packageName = account.getUiHelper().getSourceApp(guid, false);
            if (ContentUtils.isMarkerPackage(packageName)) {
                final String coverUrl = CyriLinRepository.getNoteCover(account, holder.guid, snippetsEnabled);
                // An empty cover URL falls back to the loader cache; a non-empty URL counts as a
                // thumbnail without checking the cache.
                hasThumbnail = coverUrl.isEmpty() ? snippetLoader.hasCachedThumbnail(guid) : true;
                imageUrl = coverUrl;
            } else {
                hasThumbnail = snippetLoader.hasCachedThumbnail(guid);
                imageUrl = "";
            }
            if (hasThumbnail) {
                if (!imageUrl.isEmpty()) {
                    // Corner radius is 8 dp converted to pixels. Glide shows the default album
                    // drawable until the URL has loaded.
                    float radius = DisplayUtils.dpToPx(activity, 8);
                    Glide.with(holder.picture)
                            .load(imageUrl)
                            .placeholder(R.drawable.vd_album_default)
                            .transform(new GranularRoundedCorners(radius, radius, radius, radius))
                            .into(holder.picture);
                    // If a snippet arrived but adds no text, the title may use up to two lines.
                    if (snippetDisplayed && !usingSnippet) {
                        holder.title.setSingleLine(false);
                        holder.title.setMaxLines(2);
                    }
                } else {
                    // A null bitmap leaves the current picture unchanged.
                    final Bitmap bitmap = snippetLoader.getCachedBitmap(guid);
                    if (bitmap != null) {
                        holder.picture.setImageBitmap(BitmapUtils.roundCorners(bitmap, DisplayUtils.dpToPx(activity, 8)));
                        if (snippetDisplayed && !usingSnippet) {
                            holder.title.setSingleLine(false);
                            holder.title.setMaxLines(2);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResult(String guid, int type, Object data) {
        if (entityHelper == null || this.snippetLoader == null) {
            // we've closed off, don't bother with a refresh.
            return;
        }

        try {
            // The exact class comparison means a ReminderHolder never matches. A holder whose guid
            // has changed belongs to a recycled row and is skipped.
            if (data != null && data.getClass() == SnippetHolder.class) {
                SnippetHolder holder = (SnippetHolder) data;
                if (!holder.guid.equals(guid)) {
                    return;
                }
                bindSnippet(guid, type, holder, viewOptions);
            } else {
                ViewGroup container = (ViewGroup) listFragment.getListView();

                if (container != null) {
                    // For a DragSortListView the code reads the holder from the first child of
                    // each row group rather than from the row itself.
                    boolean hasTouchListeners = container instanceof DragSortListView;
                    int childCount = container.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = container.getChildAt(i);
                        if (hasTouchListeners && child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
                            child = ((ViewGroup) child).getChildAt(0);
                        }

                        data = child.getTag();
                        if (data != null && data.getClass() == SnippetHolder.class) {
                            SnippetHolder holder = (SnippetHolder) child.getTag();

                            if (holder.guid != null && holder.guid.equals(guid)) {
                                bindSnippet(guid, type, holder, viewOptions);
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure during the rebind is logged and that result is dropped.
            LOG.error("onSnippetLoaded()", ex);
        }
    }

    public Account2 getAccount() {
        return account;
    }

    /**
     * Bits as last read by the constructor or by setDataSource.
     */
    public int getCurrentViewOptions() {
        return viewOptions;
    }

    /**
     * Converts a group index and a child index to a cursor position: startOffset 4 and child 2
     * give 6. Returns -1 when groups is null or the group index is out of range.
     */
    public int getFlatPosition(int groupPosition, int childPosition) {
        if (groups != null && CollectionUtil.isValidIndex(groupPosition, groups)) {
            return groups.get(groupPosition).startOffset + childPosition;
        } else {
            return -1;
        }

    }

    /**
     * Returns the cursor helper that owns the flat position, which may be a nested cursor, or null
     * if none does.
     */
    public Object getItemAt(int position) {
        NoteListCursor.ChildPosition childPos = entityHelper.findChildPosition(position);

        if (childPos == null) {
            return null;
        } else {
            return childPos.helper;
        }
    }

    /**
     * Returns the value the adapter treats as the note guid at that position, not a row object.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        NoteListCursor.Group2 group = groups.get(groupPosition);
        int position = group.startOffset + childPosition;
        return entityHelper.getSectionName(position);
    }

    /**
     * Ids are the child's index within its group. Because hasStableIds returns true, these are the
     * ids the list keys rows by.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * The group's reminderSection flag alone decides the layout; childPosition is not consulted.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        NoteListCursor.Group2 g = groups.get(groupPosition);

        // reminders
        if (g.reminderSection) {
            return TYPE_REMINDER;
        } else {
            return TYPE_NORMAL;
        }
    }

    /**
     * Two child layouts: the card and the reminder row.
     */
    @Override
    public int getChildTypeCount() {
        return 2;
    }

    /**
     * Builds or recycles one child row. A card row is filled from the cursor in this order:
     * selection, title with search highlighting, sync and reminder badges, tags from snippetCache
     * (queuing a worker lookup on a miss), date and size, summary text, thumbnail, then the
     * paywall and AI markers. A reminder row shows a checkbox, title and due date. Both kinds end
     * with the bottom spacer check.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int type = getChildType(groupPosition, childPosition);
        View view;
        if (type == TYPE_NORMAL) {
            int viewOptions = this.viewOptions;

            // inflate or recycle the view
            if (convertView != null && convertView.getTag().getClass() != SnippetHolder.class) {
                // A recycled view whose tag is of any other class, such as a ReminderHolder,
                // forces a fresh inflation.
                view = null;
            } else {
                view = convertView;
            }

            boolean hasImage;
            int position;
            SnippetHolder holder;
            if (view == null) {
                view =
                        inflater.inflate(R.layout.note_list_child_card_snippets, parent, false);
                holder = new SnippetHolder();

                // save handles to children
                holder.picture = view.findViewById(R.id.picture);
                holder.progressBar = view.findViewById(R.id.progress_bar);
                holder.videoOverlay = view.findViewById(R.id.video_overlay);
                holder.title = view.findViewById(R.id.title);
                holder.dateAndSize = view.findViewById(R.id.note_date_and_size);
                holder.content = view.findViewById(R.id.content);
                holder.syncStatus = view.findViewById(R.id.sync_status);
                holder.checkmark = view.findViewById(R.id.multiselect_checkmark_imageview);
                holder.itemContainer = view.findViewById(R.id.item_container);
                holder.itemContainerMask = view.findViewById(R.id.item_container_mask);
                holder.deepSearchButton = view.findViewById(R.id.btn_unlock_deep_search);
                holder.errorHolder = view.findViewById(R.id.error_holder);
                holder.errorIcon = view.findViewById(R.id.error_icon);
                holder.errorText = view.findViewById(R.id.error_text);
                holder.itemSpace = view.findViewById(R.id.item_space);
                holder.reminderDate = view.findViewById(R.id.reminder_date);
                holder.reminderIcon = view.findViewById(R.id.reminder_icon);
                holder.tagText = view.findViewById(R.id.tag_text);
                holder.viewPresence = view.findViewById(R.id.view_presence_layout);
                // The presence strip shows at most two avatars, using the compact list templates.
                holder.viewPresence.setAvatarTemplates(
                        R.layout.view_presence_avatar_notelist, R.layout.view_presence_collapsed_notelist);
                holder.viewPresence.setMaxElementsToShow(2);

                holder.aiFileIcon = view.findViewById(R.id.ai_file_icon);

                view.setTag(holder);

                ViewUtil2.restoreVisibility(view);
            } else {
                holder = (SnippetHolder) view.getTag();
            }

            // compute the position
            position = groups.get(groupPosition).startOffset + childPosition;

            // The guid for check and selection state comes from the adapter's own cursor at the
            // flat position. The title and other data below come from the helper that
            // findChildPosition resolves.
            String guid = entityHelper.getSectionName(position);
            final boolean checked = this.checkedGuids != null && checkedGuids.contains(guid);
            // A row is drawn selected when it matches selectedGuid or when it is checked.
            final boolean selected = (selectedGuid != null && selectedGuid.equals(guid)) | checked;

            if (checkMode) {
                if (checked) {
                    // Checked rows use the theme's filled checkmark, or a fixed drawable on flow
                    // devices, and are drawn pressed.
                    int circleCheckmarkButton = ContextExtKt.resolveThemeAttr(activity, R.attr.circleCheckmarkButton);
                    int resource = CrashReporter.isFlowDevice() ? R.drawable.vd_checkcircle_checked_flow
                            :
                            circleCheckmarkButton;
                    holder.checkmark.setImageResource(resource);
                    holder.itemContainer.setPressed(true);
                } else {
                    int resource = CrashReporter.isFlowDevice()
                            ? R.drawable.checkcircle_empty_flow
                            : R.drawable.checkcircle_empty;
                    holder.checkmark.setImageResource(resource);
                    holder.itemContainer.setPressed(false);
                }
                holder.checkmark.setVisibility(View.VISIBLE);
            } else {
                holder.checkmark.setVisibility(View.GONE);
                holder.itemContainer.setPressed(false);
            }
            // The same 20 dp padding is set on each bind, so recycled rows all match.
            int margin20dp = DisplayUtils.dpToPx(activity, 20);
            holder.itemContainer.setPadding(margin20dp, margin20dp, margin20dp, margin20dp);

            view.setSelected(selected);

            boolean hasTitle;

            hasImage = WidgetViewOptionsHelper.hasImagesOption(viewOptions);
            hasTitle = WidgetViewOptionsHelper.hasTextOption(viewOptions);

            NoteListCursor notesHelper;
            int cursorPosition;

            // query the entity helper at this point and set the views / properties
            NoteListCursor.ChildPosition childPos = entityHelper.findChildPosition(position);

            // If no nested helper owns the position, the failure is reported and the adapter's own
            // cursor is read at the same position, so the row still renders.
            if (childPos != null) {
                notesHelper = childPos.helper;
                cursorPosition = childPos.position;
            } else {
                String message = "NoteListAdapterSnippet.fillChildViewNormal():  failed to get notes helper id: it's null, from pos:" +
                        position + " mEntityHelper of count:" + entityHelper.getCount();
                CrashReporter.reportException(new Exception(message));
                notesHelper = entityHelper;
                cursorPosition = position;
            }

            String noteGuid = notesHelper.getSectionName(cursorPosition);
            holder.guid = noteGuid;

            HashMap<Integer, AvatarEntry> viewers = null;
            // A null guid skips the viewer lookup and is reported, but binding carries on.
            if (noteGuid != null) {
                viewers = viewersByGuid.get(noteGuid);
            }
            if (noteGuid == null) {
                CrashReporter.reportException(new Exception("NoteListAdapterSnippet.fillChildViewNormal(): pos:" +
                        cursorPosition + " is null in mEntityHelper of count:" +
                        entityHelper.getCount() + " entityHelper of count:" + notesHelper.getCount()));
            }
            // fake mode enabled?
            if (viewers != null) {
                // Real viewers take precedence over the test preference that supplies mock
                // viewers; otherwise the strip is cleared.
                holder.viewPresence.setViewers(viewers);
            } else if (AppPrefs.TestPrefs.fakeViewPresence.getValue()) {
                holder.viewPresence.setViewers(TestPreferenceActivity.DebugSettings.mockViewers());
            } else {
                holder.viewPresence.setViewers((Collection) null);
            }

            String coverUrl;
            notesHelper.getContentClass(cursorPosition);
            if (this.snippetsEnabled) {
                notesHelper.getGuid(cursorPosition);
            }

            // Clears the picture's position tags and listeners left from an earlier bind; they are
            // set again only when a thumbnail is shown.
            holder.picture.setTag(R.integer.note_position, null);
            holder.picture.setTag(R.integer.image_position, null);
            holder.picture.setOnClickListener(null);
            holder.picture.setOnHoverListener(null);

            // The title defaults to two lines here; bindSnippet may set this again when a snippet
            // arrives.
            holder.title.setSingleLine(false);
            holder.title.setMaxLines(2);

            // set title
            TextView t = holder.title;
            String subtitle = notesHelper.getSubtitle(cursorPosition);

            // Highlights each space-separated query term in the title, case-sensitively, after
            // removing a trailing "*". For the query "cat* dog" and the title "cat and dog", the
            // spans cover 0 to 3 and 8 to 11.
            if (!TextUtils.isEmpty(searchQuery)) {
                try {
                    SpannableString ssb = new SpannableString(subtitle);

                    String tmp = searchQuery.trim();

                    String[] search = tmp.split(" ");

                    for (String term : search) {

                        if (term.endsWith("*")) {
                            term = term.substring(0, term.length() - 1);
                        }

                        // an empty term would match at the same index forever
                        if (term.isEmpty()) {
                            continue;
                        }

                        int start = subtitle.indexOf(term);
                        int len = term.length();

                        while (start != -1) {
                            Resources res = activity.getResources();

                            int color = res.getColor(R.color.search_high_light);
                            ssb.setSpan(new BackgroundColorSpan(color), start, start + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // next get the next instance
                            start = subtitle.indexOf(term, start + len);
                        }
                    }

                    t.setText(ssb);
                } catch (Exception ex) {
                    // highlighting is best effort; the title is left as it was
                }
            } else {
                t.setText(subtitle);
            }

            holder.title.invalidate();

            // State bits from the cursor; NoteFlags decides whether they mark a sync error.
            int state = notesHelper.getStateMask(cursorPosition);

            // A sync error outranks the reminder icon. The error row is shown only for reminder
            // notes while the account's sync status is 1 and low memory is reported.
            if (NoteFlags.isSyncError(state)) {
                holder.syncStatus.setImageResource(R.drawable.ic_sync_error);
                holder.syncStatus.setVisibility(View.VISIBLE);
                setErrorVisibility(holder, View.GONE);
            } else if (notesHelper.hasReminder(cursorPosition)) {
                holder.syncStatus.setImageResource(R.drawable.ic_note_sync);
                holder.syncStatus.setVisibility(View.VISIBLE);

                final AccountInfo2 info = account.getAccountInfo();
                if (info != null &&
                        info.getSyncStatus().getStatus() == 1 &&
                        info.getSyncStatus().getLowMemory()) {
                    setErrorVisibility(holder, View.VISIBLE);
                } else {
                    setErrorVisibility(holder, View.GONE);
                }
            } else {
                setErrorVisibility(holder, View.GONE);
                holder.syncStatus.setVisibility(View.GONE);
            }

            // if reminders are enabled, fill in the applicable details
            final Reminder r = notesHelper.getReminder(cursorPosition);
            // The reminder date appears only for a reminder that is both set and active; every
            // other case hides the date and the icon.
            if (r.isSet()) {
                if (r.isActive()) {
                    String reminderDate = notesHelper.getReminderDateString(cursorPosition);
                    holder.reminderDate.setVisibility(View.VISIBLE);
                    holder.reminderIcon.setVisibility(View.VISIBLE);
                    holder.reminderDate.setText(reminderDate);
                } else {
                    holder.reminderDate.setVisibility(View.GONE);
                    holder.reminderIcon.setVisibility(View.GONE);
                }
            } else {
                holder.reminderDate.setVisibility(View.GONE);
                holder.reminderIcon.setVisibility(View.GONE);
            }

            // fill in tags if tag snippets are enabled
            if (WidgetViewOptionsHelper.hasTagOption(viewOptions) && noteGuid != null) {
                // Tags are filled only when the tag option is on and the guid is known.
                String tags = snippetCache.get(noteGuid);
                // A missing cache entry means no lookup has run yet. Any cached value, even an
                // empty one, gives -1, so nothing is queued.
                int queryPosition = tags == null ? cursorPosition : -1;

                if (!TextUtils.isEmpty(tags)) {
                    holder.tagText.setVisibility(View.VISIBLE);
                    holder.tagText.setStrings(tags.split(","));
                } else {
                    holder.tagText.setVisibility(View.GONE);
                }

                // linked notebook cursors pass their linked guid along with the tag query
                final String linkedNoteGuid = (notesHelper instanceof LinkedNotebookCursorHelper) ? notesHelper.getGuid(cursorPosition) : null;

                if (queryPosition != -1) {
                    // Queues a what-1 request with the guid and the linked guid.
                    // handleWorkerMessage fills snippetCache and then requests a refresh, so the
                    // tags appear on a later bind.
                    Message msg = workerHandler.obtainMessage(1, new SnippetRequest(notesHelper.getSectionName(queryPosition), linkedNoteGuid));

                    // high priority to the first requested shortcut
                    if (queryPosition == cursorPosition) {
                        workerHandler.sendMessageAtFrontOfQueue(msg);
                    } else {
                        workerHandler.sendMessage(msg);
                    }
                }
            } else {
                holder.tagText.setVisibility(View.GONE);
            }

            // Size is shown only with option bit 16 and snippets disabled. For example, options 22
            // (16 plus 6) with snippets off show it.
            boolean showSize = (viewOptions & 16) == 16 &&
                    !snippetsEnabled;

            // The formatter must be set before getDateString is called.
            notesHelper.setTimeFormatter(imageConfig);
            StringBuilder sb = new StringBuilder();
            StringBuilder date = new StringBuilder();
            String d;
            // Created-date sorts show getDateString field 2. Other sorts show field 3 and fall
            // back to field 2 when it is empty.
            if (notesHelper.getSortCriteria() == NoteListCursor.SortOrder.BY_DATE_CREATED_19 ||
                    notesHelper.getSortCriteria() == NoteListCursor.SortOrder.BY_DATE_CREATED_91) {
                d = notesHelper.getDateString(cursorPosition, 2);
            } else {
                d = notesHelper.getDateString(cursorPosition, 3);

                if (TextUtils.isEmpty(d)) { // fall back to created date
                    d = notesHelper.getDateString(cursorPosition, 2);
                }
            }

            String size = null;
            if (showSize) {
                // Size is looked up by holder.guid, set above from the helper. A size of zero or
                // less shows no size at all.
                long noteSize = account.getUiHelper().getNoteSize(holder.guid);
                if (noteSize > 0) {
                    size = FileSizeFormatter.format(noteSize);
                }
            }

            int start = sb.length();
            if (!TextUtils.isEmpty(size)) {
                // When sorting by size, the size comes first and runs straight into the date with
                // no separator. Otherwise the text is date, " | ", size, for example "D | 12 KB".
                if (notesHelper.getSortCriteria() == NoteListCursor.SortOrder.BY_NOTE_SIZE) {
                    date.append(size).append("").append(d);
                    holder.dateAndSize.setText(date);
                } else {
                    holder.dateAndSize.setText(date.append(d).append(" | ").append(size).toString());
                }
            } else {
                holder.dateAndSize.setText(d);
            }
            int end = sb.length();

            // The content class read from the cursor decides whether a label string is appended
            // and bolded after the date text.
            boolean daltetro = ContentClass.of(notesHelper.getString(cursorPosition, 16)).startsWith(ContentClass.DALTETRO);
            if (daltetro) {
                sb.append(activity.getString(R.string.daltetro));
            }

            holder.content.setText(sb.toString(), TextView.BufferType.SPANNABLE);
            Spannable span = (Spannable) holder.content.getText();
            span.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (daltetro) {
                span.setSpan(boldSpan, end + 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Saved so bindSnippet can restore this prefix before appending a snippet that loaded
            // later.
            holder.spannableContent = span;

            final String cachedSnippet = snippetLoader.getCachedText(noteGuid);
            // Prefers the loader's cached snippet over the summary stored in the cursor. The text
            // is appended only when the text option is on.
            final String summary = (cachedSnippet == null) ? notesHelper.getString(cursorPosition, 30) : cachedSnippet;
            if (summary != null) {
                String trimmed = summary.trim();
                if (trimmed.length() > 0 && hasTitle) {
                    holder.content.append(trimmed);
                }
            }

            if (!checkMode) {
                // Posted to the content view's queue so it runs after this bind; check mode skips
                // it.
                holder.content.post(new SummaryLineUpdater(this, holder));
            }

            holder.content.setEllipsize(TextUtils.TruncateAt.END);

            // thumbnail support
            TextView content = holder.content;
            // Content with no text at all is hidden so it takes no space in the row.
            content.setVisibility(TextUtils.isEmpty(content.getText().toString()) ? View.GONE : View.VISIBLE);

            // A non-empty resourceType is what allows a thumbnail. Marker notes with a cover URL,
            // and preset notes, are forced to an image type.
            String resourceType = notesHelper.getString(cursorPosition, 26);
            if (ContentUtils.isMarkerPackage(notesHelper.getString(cursorPosition, 11))) {
                coverUrl = CyriLinRepository.getNoteCover(account, holder.guid, snippetsEnabled);
                if (!coverUrl.isEmpty()) {
                    resourceType = "image/*";
                    hasImage = true;
                }
            } else {
                coverUrl = "";
            }
            if (entityHelper.getString(cursorPosition, 11) != null &&
                    entityHelper.getString(cursorPosition, 11).contains("preset")) {
                resourceType = "image/*";
            }

            if (hasImage && !TextUtils.isEmpty(resourceType)) {
                // tag the thumbnail view with its note and image positions
                holder.picture.setVisibility(View.VISIBLE);
                // Image rows carry their flat position, image index 0 and their holder as tags,
                // for the click and long-click listeners.
                holder.picture.setTag(R.integer.note_position, position);
                holder.picture.setTag(R.integer.image_position, 0);
                holder.picture.setTag(R.integer.snippet_holder, holder);
                holder.picture.setOnClickListener(new Evernote2(this));
                holder.picture.setOnLongClickListener(new NoteLongClickListener(this));

                if (resourceType.startsWith("image")) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.picture.setOnHoverListener(hoverListener);
                }
                final ContentClass contentclass = ContentClass.of(notesHelper.getString(cursorPosition, 16));

                // Picture sources are tried in this order: AI audio icon, AI meeting icon, the
                // four preset drawables, a remote cover, then the loader's thumbnail for the
                // resource type.
                if (contentclass.equals(ContentClass.PESO_AI_AUDIO)) {
                    final Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.notetype_icon_audio);
                    int dp = DisplayUtils.dpToPx(activity, 4);
                    holder.picture.setImageBitmap(BitmapUtils.roundCorners(bitmap, dp));
                    holder.videoOverlay.setVisibility(View.GONE);
                } else if (contentclass.equals(ContentClass.PESO_AI_MEETING)) {
                    final Bitmap bitmap = BitmapFactory
                            .decodeResource(activity.getResources(), R.drawable.notetype_icon_meeting);
                    int dp = DisplayUtils.dpToPx(activity, 4);
                    holder.picture.setImageBitmap(BitmapUtils.roundCorners(bitmap, dp));
                    holder.videoOverlay.setVisibility(View.GONE);
                } else if ("preset_note_clip".equals(entityHelper.getString(cursorPosition, 11))) {
                    holder.picture.setImageResource(R.drawable.preset_thumbnail_clip);
                } else if ("preset_note_outline".equals(entityHelper.getString(cursorPosition, 11))) {
                    holder.picture.setImageResource(R.drawable.preset_thumbnail_outline);
                } else if ("preset_note_ai".equals(entityHelper.getString(cursorPosition, 11))) {
                    holder.picture.setImageResource(R.drawable.preset_thumbnail_ai);
                } else if ("preset_note_media".equals(entityHelper.getString(cursorPosition, 11))) {
                    holder.picture.setImageResource(R.drawable.preset_thumbnail_media);
                } else if (!coverUrl.isEmpty()) {
                    float radius = DisplayUtils.dpToPx(activity, 8);
                    Glide.with(holder.picture)
                            .load(coverUrl)
                            .placeholder(R.drawable.vd_album_default)
                            .transform(new GranularRoundedCorners(radius, radius, radius, radius))
                            .into(holder.picture);
                } else {

                    // grab the best thumbnail for the resource
                    final Bitmap b = snippetLoader.getThumbnailForType(noteGuid, resourceType);
                    // loadType 1 requests a load. It stays 0 when a cached bitmap already exists,
                    // so nothing is enqueued.
                    int loadType = 0;

                    Bitmap bitmap;

                    // if we have a thumbnail, use it!
                    if (b != null) {
                        bitmap = b;
                        if (resourceType.startsWith("video")) {
                            holder.videoOverlay.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (resourceType.startsWith("video")) {
                            holder.videoOverlay.setVisibility(View.GONE);
                            bitmap = videoPlaceholder;
                        } else {
                            bitmap = thumbnailPlaceholder;
                        }
                        loadType = 1;
                    }
                    // Whatever is drawn, a real thumbnail or a placeholder, gets 8 dp rounded
                    // corners.
                    int dp = DisplayUtils.dpToPx(activity, 8);
                    holder.picture.setImageBitmap(BitmapUtils.roundCorners(bitmap, dp));
                    if (loadType > 0) { // kick off a request for the full size thumb too
                        // The holder is passed along with the request, which gives onResult its
                        // direct path to rebind this row.
                        snippetLoader.enqueue(loadType, noteGuid, resourceType, notesHelper.getString(cursorPosition, 31), notesHelper.getInt3(cursorPosition, 32), notesHelper.getInt3(cursorPosition, 7), holder);
                    }
                }
            } else {

                // Rows without an image hide both the picture and the video overlay.
                holder.picture.setVisibility(View.GONE);
                holder.videoOverlay.setVisibility(View.GONE);
            }

            // Option values below 2 switch the title to the small style.
            if (viewOptions < 2) {
                holder.title.setTextAppearance(this.activity, R.style.snippet_title_small);
            }

            // The deep-search paywall applies only to search results. For one kind of account the
            // paywall helper decides, with its answer inverted; for all others, any service level
            // below premium qualifies.
            boolean showPaywallForDeepSearch =
                    listFragment != null &&
                            listFragment instanceof SearchResultsListFragment &&
                            (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()
                                    ? !AiPayWallHelper.INSTANCE.shouldShowDeepSearchPayWall()
                                    : AccountUtils.accountManager().getAccount().getAccountInfo().getServiceLevel().getValue() < ServiceLevel.PREMIUM.getValue());
            // Only rows in groups flagged ascending get the mask. The unlock button and its
            // tracking event appear only at cursor position 0, so the event is sent again each
            // time that row is bound.
            if (showPaywallForDeepSearch
                    && groups.get(groupPosition).ascending) {
                holder.itemContainerMask.setVisibility(View.VISIBLE);
                String paywallViewTrackingContext = "upgrade_" + account.getPremiumLevel().toStringValue();
                boolean showDeepSearchUpgradeButton = cursorPosition == 0;
                holder.deepSearchButton.setVisibility(showDeepSearchUpgradeButton ? View.VISIBLE : View.GONE);
                if (showDeepSearchUpgradeButton) {
                    Tracker.trackEvent(paywallViewTrackingContext, "saw_upsell", "ctxt_docSearch_searchResults_blur", null);
                }
                holder.deepSearchButton.setOnClickListener(new ActionClickListener(this, paywallViewTrackingContext, 0));
            } else {
                holder.itemContainerMask.setVisibility(View.GONE);
                holder.deepSearchButton.setVisibility(View.GONE);
            }

            // The AI icon needs a positive value in column 27 and the feature gate. A non-zero
            // cursor state is used directly. A zero state falls back to aiStateCache, and a cache
            // miss stores an entry and hides the icon.
            if (notesHelper.getInt3(cursorPosition, 27) > 0 && AiFeatureGate.INSTANCE.shouldShowEntryAi()) {
                long aiState = notesHelper.getLong(cursorPosition, 34);
                if (aiState == 0) {
                    String guidAt = notesHelper.getSectionName(cursorPosition);
                    Long stateFromCache = aiStateCache.get(guidAt);
                    if (stateFromCache == null || stateFromCache == 0) {
                        boolean deepSearchOpen = this.snippetsEnabled;
                        aiStateCache.put(guidAt, deepSearchOpen);
                        holder.aiFileIcon.setVisibility(View.GONE);
                    } else if (AiStateUtils.isAiProcessed(stateFromCache) || AiStateUtils.isAiProcessing(stateFromCache)) {
                        holder.aiFileIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.aiFileIcon.setVisibility(View.GONE);
                    }
                } else if (AiStateUtils.isAiProcessed(aiState) || AiStateUtils.isAiProcessing(aiState)) {
                    holder.aiFileIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.aiFileIcon.setVisibility(View.GONE);
                }
            } else {
                holder.aiFileIcon.setVisibility(View.GONE);
            }

        } else {
            // inflate or recycle the view
            if (convertView != null) {
                // A recycled view must carry a tag here, and it is reused only when that tag is
                // exactly a ReminderHolder.
                Class<?> c = convertView.getTag().getClass();
                view = ReminderHolder.class != c ? null : convertView;
            } else {
                view = null;
            }

            ReminderHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.note_list_child_card_snippets_reminder, parent, false);
                holder = new ReminderHolder();

                // save handles to children
                holder.checkBox = view.findViewById(R.id.checkbox);
                holder.title = view.findViewById(R.id.title);
                holder.dateAndSize = view.findViewById(R.id.note_date_and_size);
                holder.content = view.findViewById(R.id.content);
                holder.itemSpace = view.findViewById(R.id.item_space);
                view.setTag(holder);
            } else {
                holder = (ReminderHolder) view.getTag();
            }

            // get the reminder and fill it in

            // compute the position
            int position = groups.get(groupPosition).startOffset + childPosition;
            // query the reminder cache for the reminder object, as necessary
            int cpos = entityHelper.getReminderCachePosition(position);

            // Reminder rows read their data at the reminder cache position rather than at the flat
            // position.
            String title = entityHelper.getSubtitle(cpos);
            holder.title.setText(title);
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
            holder.title.setMaxLines(1);
            holder.title.setSingleLine(true);

            // grab its guid
            holder.guid = entityHelper.getSectionName(cpos);

            long dueTime = entityHelper.getTaskDueDate(cpos);

            long completeTime = entityHelper.getTaskCompleteDate(cpos);

            // A zero due time hides the date line; otherwise the date is shown in upper case.
            if (dueTime == 0) {
                holder.content.setVisibility(View.GONE);
            } else {
                String date = entityHelper.getReminderDateString(cpos);

                date = date.toUpperCase();

                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(date);
            }

            // reconcile a pending check state reported by the list fragment
            Boolean d = listFragment.lookupQuery(holder.guid);
            if (d != null) {
                // If the pending state already matches the stored completion, it is settled and
                // the fragment is told. Otherwise completeTime is set to 100 or 0 so the row draws
                // the pending state.
                if ((d && completeTime != 0) || (!d && completeTime == 0)) {
                    listFragment.onQuerySubmitted(holder.guid);
                } else {
                    completeTime = d ? 100 : 0;
                }
            }

            // Strike-through is changed only when its bit differs from the wanted state, so the
            // other paint flags stay as they are.
            int strikeFlag = holder.title.getPaintFlags();

            if (completeTime == 0) {
                holder.checkBox.setChecked(false);
                if ((strikeFlag & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG) {
                    holder.title.setPaintFlags(strikeFlag ^ Paint.STRIKE_THRU_TEXT_FLAG);
                }

                holder.title.setTextColor(ContextExtKt.getThemeColor(activity, R.attr.typeSecondary));
            } else {
                holder.checkBox.setChecked(true);
                if ((strikeFlag & Paint.STRIKE_THRU_TEXT_FLAG) != Paint.STRIKE_THRU_TEXT_FLAG) {
                    holder.title.setPaintFlags(strikeFlag | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                holder.title.setTextColor(ContextExtKt.getThemeColor(activity, R.attr.typeTertiary));
            }

            holder.title.setEnabled(entityHelper.canUpdateTitle(cpos));

            // Checkbox clicks go to noteClickListener and date-line clicks to
            // noteBodyClickListener, each with cpos as the position tag.
            if (entityHelper.canUpdateContent(cpos)) {
                // if content update is enabled, make sure clicking on the box updates things
                holder.checkBox.setOnClickListener(noteClickListener);
                holder.checkBox.setTag(R.integer.note_position, Integer.valueOf(cpos));

                holder.content.setOnClickListener(noteBodyClickListener);
                holder.content.setTag(R.integer.note_position, Integer.valueOf(cpos));
            } else {
                holder.checkBox.setEnabled(false);
                holder.content.setEnabled(false);
            }


            // Applied after the branch above, so interactionDisabled has the last word on whether
            // the checkbox and date line are enabled.
            holder.checkBox.setEnabled(!interactionDisabled);
            holder.content.setEnabled(!interactionDisabled);

            // if we're theoretically fading out, do the fade out logic here
            if (listFragment.isQueryValid(holder.guid)) {
                // Slides the row in from 1000 px to the right over 500 ms; fill-after keeps it at
                // its final place.
                TranslateAnimation anim =
                        new TranslateAnimation(1000f, 0f, 0f, 0f);

                anim.setFillAfter(true);
                anim.setDuration(500);
                view.startAnimation(anim);
            }

            if (selectedGuids != null && selectedGuids.contains(entityHelper.getSectionName(cpos))) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }

            ViewUtil2.restoreVisibility(view);

        }
        // With margins on, only the last child of the last group shows the bottom space. The cast
        // holds for both row kinds because ReminderHolder extends SnippetHolder.
        if (mainActivityCallbacks != null && mainActivityCallbacks.isMarginEnabled()) {
            SnippetHolder holder = (SnippetHolder) view.getTag();
            if (groupPosition == getGroupCount() - 1 && childPosition == getChildrenCount(groupPosition) - 1) {
                holder.itemSpace.setVisibility(View.VISIBLE);
            } else {
                holder.itemSpace.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // return the group count
        synchronized (lock) {
            // Returns 0 with no data source. An out-of-range group index is not checked here.
            if (groups == null) {
                return 0;
            }
            return groups.get(groupPosition).itemCount;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's title, or null for an invalid index.
        synchronized (lock) {
            if (isValidPosition(groupPosition)) {
                return groups.get(groupPosition).title;
            }

            return null;
        }
    }

    @Override
    public int getGroupCount() {
        synchronized (lock) {
            if (groups == null) {
                return 0;
            }

            return groups.size();
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Group type 1 is a zero-height spacer; every other group gets a header.
        if (groups.get(groupPosition).type == 1) {
            return 1;
        }

        return 0;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        int type = getGroupType(groupPosition);

        // Builds a new zero-height view on each call; convertView is never reused for spacers.
        if (type == 1) {
            synchronized (lock) {
                // it's a spacer
                View v = new View(activity);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = 0;
                v.setLayoutParams(params);
                return v;
            }
        }

        View v;
        // inflate or recycle the view
        if (convertView != null) {
            Object o = convertView.getTag();

            // Reuses only a view whose tag is a GroupHeaderHolder.
            if (o != null && o.getClass() == GroupHeaderHolder.class) {
                v = convertView;
            } else {
                v = null;
            }
        } else {
            v = null;
        }

        synchronized (lock) {
            NoteListCursor.Group2 group = groups.get(groupPosition);

            String headerText = group.title;
            final boolean searchMode = listFragment instanceof SearchResultsListFragment;

            GroupHeaderHolder holder;
            // initialize the view if it's null
            if (v == null) {
                holder = new GroupHeaderHolder();

                // Search results use a header layout that also has a count view.
                int id = searchMode
                        ? R.layout.search_list_header_note
                        :
                        R.layout.list_header_note;
                v = View.inflate(activity, id, null);

                holder.title = v.findViewById(R.id.list_header_title);
                holder.container = v.findViewById(R.id.list_header);

                if (searchMode) {
                    holder.count = v.findViewById(R.id.list_header_count);
                }

                v.setTag(holder);
            } else {
                holder = (GroupHeaderHolder) v.getTag();
            }

            int width = groups.size();
            int count = getChildrenCount(groupPosition);
            String query = null;

            // search mode
            if (searchMode) {
                // In a search with one or two groups, a "SingleGroup" title is replaced by a
                // results count. With two groups and items in the first, the first header adds the
                // second group's items, so 4 plus 3 shows 7. Other search groups keep their title
                // and put an upper-case count in the count view.
                if ((width == 2 || width == 1) && headerText.equals("SingleGroup")) {
                    String businessName = account.getAccountInfo().getBusinessName();
                    final boolean areBusinessResults = account.isExpired();

                    if (width == 2 && groupPosition == 0 && count > 0) {
                        count += getChildrenCount(groupPosition + 1);
                    }

                    // business results header
                    if (areBusinessResults && businessName != null) {
                        // When the account reports business results and has a business name, the
                        // business plural text is formatted and then filled in with that name.
                        String query2 = plurals.format(R.string.plural_num_results_business, "", Integer.toString(width));
                        headerText = String.format(Locale.getDefault(), query2, businessName);
                    } else {
                        headerText = plurals.format(R.string.plural_num_results, "", Integer.toString(count));
                    }
                } else {
                    // results in notebook
                    query = plurals.format(R.string.plural_num_results_in_notebook, "", Integer.toString(count)).toUpperCase();
                }
            }

            // A missing title is shown as an empty header rather than failing.
            if (headerText == null) {
                headerText = "";
            }

            if (group.reminderSection && headerText.startsWith("")) {
                headerText = "";
            }

            holder.title.setText(headerText);

            // A positive test override sets the size to its value plus 10 sp, so 4 gives 14.
            // Otherwise tablets use 16 sp.
            final AppPrefs.IntPref labelSizePref = AppPrefs.TestPrefs.overrideSectionLabelSize;
            if (labelSizePref.getValue().intValue() > 0) {
                holder.title.setTextSize(labelSizePref.getValue().intValue() + 10);
            } else if (TabletUtils.isTablet()) {
                holder.title.setTextSize(16);
            }

            if (holder.container != null) {
                if (searchMode) {
                    // in search mode, hide headers of empty sections
                    boolean hideHeaders = width == 2 && ((groupPosition == 0 && count == 0) ||
                            (groupPosition == 1 && count == 0 && getChildrenCount(0) == 0) ||
                            (groupPosition == 1 && getChildrenCount(0) > 0));

                    // With two groups, group 0 hides when it is empty. Group 1 hides when both
                    // groups are empty, or when group 0 has items, because group 0's header then
                    // counts both.
                    if (hideHeaders) {
                        // A hidden header also gets a zero-height layout so it takes no space.
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.height = 0;
                        v.setLayoutParams(lp);
                    }

                    holder.container.setVisibility(hideHeaders ? View.GONE : View.VISIBLE);
                    holder.title.setVisibility(hideHeaders ? View.GONE : View.VISIBLE);
                    holder.count.setVisibility(hideHeaders ? View.GONE : View.VISIBLE);
                    if (query != null) {
                        holder.count.setText(query);
                    }
                } else {
                    // Outside search, a header's container shows only when its group has items.
                    holder.container.setVisibility(group.itemCount > 0 ? View.VISIBLE : View.GONE);
                    holder.title.setVisibility(View.VISIBLE);
                }
            }
        }
        v.setOnClickListener(null); // make sure the header buttons can never be clicked

        return v;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain group and child indices (see getChildId).
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Gets the group section position.
     */
    @Override
    public int getPositionForSection(int section) {
        // Past the last section, returns the position just after the list: the last group's
        // startOffset plus its itemCount plus one header per group. With the last group at 9
        // holding 3 items among 3 groups, that gives 15. This case needs at least one group.
        int pos;

        if (section >= sections.length) {
            final NoteListCursor.Group2 lastGroup = groups.get(groups.size() - 1);
            pos = lastGroup.startOffset + lastGroup.itemCount + groups.size();
        } else {
            pos = sections[section].position;
        }

        return pos;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first section, from index 1 on, whose start is at or beyond position, and
        // returns the section before it; past all sections it returns the last one. With starts 0,
        // 5 and 11, position 3 gives 0, 8 gives 1 and 20 gives 2.
        int x;
        for (x = 1; x < sections.length; x++) {
            if (position <= sections[x].position) {
                break;
            }
        }
        return x - 1;
    }

    @Override
    public Object[] getSections() {
        // May be null after setDataSource is given null.
        return sections;
    }

    /**
     * Returns the Group2 itself, where getGroup returns only its title.
     */
    public Object getGroupAt(int position) {
        synchronized (lock) {
            if (isValidPosition(position)) {
                return groups.get(position);
            }

            return null;
        }
    }

    /**
     * A tag-change broadcast drops the note's cached tags, and the refresh answer is true if some
     * were cached. The loader still sees every broadcast, because its call is always made, and its
     * answer is ORed in.
     */
    public boolean shouldRefresh(String noteGuid, Intent broadcastInfo) {

        boolean refresh = false;

        final boolean tagUpdate = broadcastInfo.getBooleanExtra("EXTRA_TAGS_CHANGED", false);
        if (tagUpdate && snippetCache != null) {
            refresh = snippetCache.remove(noteGuid) != null;
        }

        refresh |= snippetLoader.onBroadcast(noteGuid, broadcastInfo.getAction());
        return refresh;
    }

    /**
     * Update a tag.
     */
    public void replaceTagName(String oldName, String newName) {

        // Works on the joined strings, replacing oldName wherever it appears in a cached value.
        // entry.setValue writes the new string back into the concurrent map.
        if (snippetCache != null) {
            // cached tag snippets must follow a renamed tag
            for (Map.Entry<String, String> entry : snippetCache.entrySet()) {
                String tags = entry.getValue();

                if (tags == null) {
                    continue;
                }

                if (TextUtils.indexOf(tags, oldName) >= 0) {
                    // replace the tag name in the cached value
                    entry.setValue(TextUtils.replace(tags, new String[]{oldName}, new String[]{newName}).toString());
                }
            }
        }
    }

    /**
     * True for a valid index whose group is a reminder section.
     */
    public boolean isGroupFlagged(int position) {
        synchronized (lock) {
            return isValidPosition(position) && groups.get(position).reminderSection;
        }
    }

    /**
     * True for a valid index of a spacer group (type 1).
     */
    public boolean isHeaderGroup(int position) {
        synchronized (lock) {
            return isValidPosition(position) && getGroupType(position) == 1;
        }
    }

    protected boolean isValidPosition(int index) {
        synchronized (lock) {
            return groups != null && CollectionUtil.isValidIndex(index, groups);
        }
    }

    /**
     * Called when the entity helper changes.
     */
    public void setDataSource(AbstractCursorList listHelper) {
        // Under the lock: points the loader at the new source, removes a refresh still pending
        // from the old one, then rebuilds groups and sections and re-reads the view options. A
        // null source leaves groups and sections null, so the counts become 0.
        // notifyDataSetChanged runs after the lock is released.
        synchronized (lock) {
            snippetLoader.setSource(listHelper);

            handler.removeMessages(100);

            this.entityHelper = (NoteListCursor) listHelper;
            if (entityHelper != null) {
                this.groups = this.entityHelper.getGroups();
                this.sections = buildSections();
            } else {
                groups = null;
                sections = null;
            }

            viewOptions = getViewOptions();
        }

        notifyDataSetChanged();
    }

    /**
     * Removes messages 1, 2 and 3 still queued on the loader's own handler; work already running
     * is not stopped.
     */
    public void cancelPendingLoads() {
        ThumbnailLoader loader = this.snippetLoader;
        loader.handler.removeMessages(1);
        loader.handler.removeMessages(2);
        loader.handler.removeMessages(3);
    }

    /**
     * Delegates with no fragment manager and no search query, so titles are not highlighted.
     */
    public NoteListAdapterSnippet(Activity activity, @NonNull Account2 account, SearchListCallbacks listFragment, Map<String, HashMap<Integer, AvatarEntry>> viewersByNoteGuid, Handler handler, AbstractCursorList entityHelper, boolean snippetsEnabled) {
        this(activity, account, listFragment, viewersByNoteGuid, handler, entityHelper, snippetsEnabled, null, null);
    }

    /**
     * entityHelper must be a non-null NoteListCursor, since its groups, sections and base URI are
     * read here. The loader is created before this.handler is assigned, but it receives the
     * handler argument directly.
     */
    public NoteListAdapterSnippet(Activity activity, @NonNull Account2 account, SearchListCallbacks listFragment, Map<String, HashMap<Integer, AvatarEntry>> viewersByNoteGuid, Handler handler, AbstractCursorList entityHelper, boolean snippetsEnabled, FragmentManager fragmentManager, String searchQuery) {
        this.activity = activity;
        plurals = ComponentResolver.INSTANCE.getFromContext(activity, PluralFormatterProvider.class).getFormatter();
        this.account = account;
        this.listFragment = listFragment;
        this.inflater = this.activity.getLayoutInflater();
        this.snippetsEnabled = snippetsEnabled;
        this.fragmentManager = fragmentManager;
        this.searchQuery = searchQuery;

        this.entityHelper = (NoteListCursor) entityHelper;
        this.viewersByGuid = viewersByNoteGuid;

        this.groups = this.entityHelper.getGroups();
        this.sections = buildSections();

        this.snippetLoader = new ThumbnailLoader(activity, this.account, this, handler, this.entityHelper.baseUri);
        this.handler = handler;

        this.highlightSpan = new ForegroundColorSpan(ContextExtKt.getThemeColor(this.activity, R.attr.typeTertiary));
        this.boldSpan = new StyleSpan(Typeface.BOLD);

        this.viewOptions = getViewOptions();

        this.imageConfig = new TimeUtils.CachedTimeFormatter(this.activity.getApplicationContext());

        // Checkbox clicks report the row's position through the fragment's long-click callback. A
        // view without a position tag is ignored, and exceptions are logged.
        noteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final Integer pos = (Integer) v.getTag(R.integer.note_position);

                    if (pos == null) {
                        return;
                    }

                    NoteListAdapterSnippet.this.listFragment.onItemLongClick(v, pos);
                } catch (Exception ex) {
                    LOG.error("handleNoteClick()::error=" + ex.toString(), null);
                }
            }
        };
        // Clicks on a reminder's date line report the position through onItemSelected, with the
        // same null-tag and error handling.
        noteBodyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final Integer pos = (Integer) v.getTag(R.integer.note_position);

                    if (pos == null) {
                        return;
                    }

                    NoteListAdapterSnippet.this.listFragment.onItemSelected(v, pos);
                } catch (Exception ex) {
                    LOG.error("handleNoteClick()::error=" + ex.toString(), null);
                }
            }
        };


        // Reads the image width used on the decode options for both placeholder bitmaps.
        this.imageWidth = this.activity.getResources().getDimensionPixelSize(R.dimen.snippet_image_width);

        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.outWidth = opts.outHeight = this.imageWidth;

        thumbnailPlaceholder = BitmapFactory.decodeResource(
                this.activity.getResources(), R.drawable.thumbnail_placeholder, opts);

        videoPlaceholder = BitmapFactory.decodeResource(
                this.activity.getResources(), R.drawable.ic_attach_video_snippet, opts);
    }

    /**
     * Read on each reminder bind, so a change takes effect when rows are next drawn.
     */
    public void setInteractionDisabled(boolean disabled) {
        interactionDisabled = disabled;
    }

    private boolean interactionDisabled;

    public void setCallbacks(ContentMarginHost mainActivityCallbacks) {
        this.mainActivityCallbacks = mainActivityCallbacks;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    /**
     * Accepts a String or null; any other type throws. The list is redrawn afterwards.
     */
    public void setSelectedGuid(Object guid) {
        if (!(guid instanceof String) && guid != null) {
            throw new IllegalArgumentException("Must be a guid");
        } else {
            this.selectedGuid = (String) guid;
        }

        notifyDataSetChanged();
    }

    /**
     * Copies the given collection, which must not be null. Nothing is notified here, so the change
     * shows on the next bind.
     */
    public void setCheckedGuids(Collection<String> result) {
        this.checkedGuids = new HashSet<>(result);
    }

    public void setSelectedGuids(Collection<String> result) {
        this.selectedGuids = new HashSet<>(result);
    }

    /**
     * Does nothing once releaseResources has nulled the loader.
     */
    public void stopLoading() {
        if (this.snippetLoader != null) {
            this.snippetLoader.reset();
        }
    }

    /**
     * Asks the loader to trim its memory.
     */
    public void clearSnippetLoader() {
        snippetLoader.trimMemory();
    }

    /**
     * Tears down under the lock, so no worker request is running at the same time. It clears the
     * AI cache and the loader, removes a pending refresh, recycles both placeholders and drops the
     * cursor. After this, onResult and handleWorkerMessage return at once.
     */
    public void releaseResources() {
        synchronized (lock) {
            aiStateCache.clear();
            snippetLoader.clear();
            snippetLoader = null;
            handler.removeMessages(100);
            thumbnailPlaceholder.recycle();
            thumbnailPlaceholder = null;
            videoPlaceholder.recycle();
            videoPlaceholder = null;
            entityHelper = null;
        }
    }

    /**
     * Returns false, so hover events are not consumed and reach the view's normal handling.
     */
    private View.OnHoverListener hoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            return false;
        }
    };
    /**
     * Created in the constructor and shared by every reminder row.
     */
    protected View.OnClickListener noteClickListener;
    protected View.OnClickListener noteBodyClickListener;
}
