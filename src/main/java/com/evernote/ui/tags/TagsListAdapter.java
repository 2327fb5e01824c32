/*
 * Binds rows of a TagTreeCursor to list item views for the tags screen and sends row clicks back
 * to TagsListFragment. getView moves the shared cursor to the row and picks a layout from the
 * grouped flag, the business-account flag and viewMode. It keeps a recycled view only when its
 * TagItem and child-count layout fit that choice, then fills a TagItem from the cursor and binds
 * the title, counts, checkbox, shortcut icon and highlight colours. Each inflated row carries its
 * TagItem as the view tag, which the click listeners read back. changeCursor swaps the cursor
 * under a lock, while setFlatMode and setSelectedTags change display state and redraw.
 */
package com.evernote.ui.tags;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.ui.helper.TagNoteCountHelper;
import com.evernote.util.AccountUtils;
import com.evernote.util.DisplayUtil;
import com.evernote.util.TabletUtils;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;
import app.clicklisteners.TagTreeCursor;
import app.component.ComponentResolver;
import app.ext.ContextExtKt;
import logging2.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TagsListAdapter extends BaseAdapter {

    protected static final Logger2 log = Logger2.forTag(TagsListAdapter.class.getSimpleName());

    private LayoutInflater inflater = null;
    /**
     * Source of every row; when null, getCount is 0 and getItem returns null. changeCursor
     * replaces it and closes the old one.
     */
    private TagTreeCursor cursor;
    /**
     * Returned by getViewTypeCount and set in updateViewMode.
     */
    private int viewTypeCount;

    /**
     * Package-visible so TagShortcutClickListener can use the activity's resources and the
     * fragment's shortcut methods.
     */
    Activity activity;
    TagsListFragment fragment;

    // view mode 2 lists tags flat, 3 shows them as a tree with child counts,
    // any other mode groups them under their first letter
    private int viewMode;
    /** The view mode to return to when flat mode ends. */
    private int modeBeforeFlat;
    /**
     * Selects the grouped branch of getView; changed by changeCursor and by setGrouped.
     */
    private boolean grouped;
    /**
     * In select mode rows show a checkbox that reports selection changes to the fragment, and
     * getView attaches no row click or long-click listener.
     */
    private boolean selectMode;

    /**
     * True for business accounts; in grouped mode it switches getView to rows with section
     * headers.
     */
    private boolean hasLinkedNotebook;
    /**
     * Holds the account's business name and is used as the header title for the business section.
     */
    private String linkedNotebookGuid;

    /**
     * Held by changeCursor while the cursor is closed and replaced.
     */
    private Object lock = new Object();
    /**
     * Theme colours kept in static fields, so each new adapter overwrites them for all instances.
     */
    private static int accentColor;
    private static int primaryTextColor;
    private static int tertiaryTextColor;

    /**
     * Guids whose checkboxes are checked in select mode; a private list filled by setSelectedTags.
     */
    private List<String> selectedTags;

    /**
     * Formats the pluralised note count shown in tree mode (view mode 3).
     */
    private PluralFormatter numberFormatter;

    /**
     * One listener shared by all rows: it reads the TagItem stored as the view's tag and lets the
     * fragment toggle that tag.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TagItem tag = (TagItem) v.getTag();
            fragment.toggleTagItem(tag);
        }
    };

    /**
     * Attached to a row's child-count layout, whose tag is the row's TagItem; it opens the subtags
     * of that row's position.
     */
    private View.OnClickListener childCountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TagItem tag = (TagItem) v.getTag();
            fragment.showSubTags(tag.position);
        }
    };

    /**
     * Starts multi-select with the pressed tag; returning true consumes the event, so no click
     * follows the long press.
     */
    private View.OnLongClickListener tagLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            TagItem tagItem = (TagItem) v.getTag();
            fragment.enterMultiSelect(tagItem);
            return true;
        }
    };

    /**
     * Captures account and theme state once; cursor may be null, which leaves the list empty until
     * changeCursor supplies one.
     */
    public TagsListAdapter(Activity activity, Account2 account, TagsListFragment fragment, TagTreeCursor cursor, int viewMode, boolean grouped, boolean selectMode) {
        this.selectedTags = new ArrayList<String>();
        this.activity = activity;
        this.numberFormatter = ComponentResolver.INSTANCE.getFromContext(Evernote.getAppContext(), PluralFormatterProvider.class).getFormatter();
        this.fragment = fragment;
        this.grouped = grouped;
        this.selectMode = selectMode;
        AccountInfo2 ai = account.getAccountInfo();
        hasLinkedNotebook = ai.isBusinessAccount();
        if (hasLinkedNotebook) {
            linkedNotebookGuid = ai.getBusinessName();
        }
        updateViewMode(viewMode);
        // The saved mode starts at the initial mode, so if the list begins in mode 2, turning flat
        // mode off keeps mode 2.
        this.modeBeforeFlat = viewMode;
        this.cursor = cursor;
        this.inflater = DisplayUtil.getLayoutInflater(activity);
        activity.getResources();

        accentColor = ContextExtKt.getThemeColor(activity, R.attr.accentGreen);
        primaryTextColor = ContextExtKt.getThemeColor(activity, R.attr.typePrimary);
        tertiaryTextColor = ContextExtKt.getThemeColor(activity, R.attr.typeTertiary);
    }

    /**
     * True when Integer.parseInt accepts the whole string. Every caller passes a one-character
     * prefix, so a single digit gives true and the row is filed under '#', e.g. '7 things' gives
     * '#'.
     */
    private boolean isNumeric(String str) {
        try {
            @SuppressWarnings("unused") int d = Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Stores the mode and sets viewTypeCount, which ends up 2 for view mode 1 and 1 for every
     * other mode.
     */
    private void updateViewMode(int viewMode) {
        this.viewMode = viewMode;

        if (grouped) {
            if (hasLinkedNotebook) {
                viewTypeCount = 2;
            } else {
                viewTypeCount = 1;
            }
        }
        if (viewMode == 1) {
            viewTypeCount = 2;
        } else {
            viewTypeCount = 1;
        }
    }

    /**
     * Leaves the shared cursor on the requested row. Returns null with no cursor or an unreachable
     * position; otherwise returns the cursor's entry for that row's guid.
     */
    public TagNoteCountHelper.NotebookEntry getItem(int position) {
        if (cursor == null || !cursor.moveTo(position)) {
            return null;
        }
        return cursor.getTagInfo(cursor.getGuid());
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Row data carried as a view's tag, so listeners and the fragment can act on a row without the
     * cursor; it can be saved to and restored from a Bundle. getView sets viewType to 1 for a
     * plain row and 2 for a row with a header.
     */
    static class TagItem {
        boolean isShared;
        boolean isPersonal;
        boolean isBusiness;
        int position;

        String tagName;
        String tagGuid;
        String parentTagGuid;
        int viewType;
        int noteCount;
        String notebookGuid;

        /**
         * Returns null when the bundle has no saved view type (default 0), so a bundle never
         * filled by toBundle yields no item; other missing keys fall back to Bundle defaults of
         * null, 0 or false.
         */
        public static TagItem fromBundle(Bundle bundle) {
            int viewType = bundle.getInt("TAG_ITEM_INFO_VIEW_TYPE", 0);
            if (viewType == 0) {
                return null;
            }
            TagItem tagItem = new TagItem();
            tagItem.viewType = viewType;
            tagItem.tagName = bundle.getString("TAG_ITEM_INFO_TAG_NAME");
            tagItem.tagGuid = bundle.getString("TAG_ITEM_INFO_TAG_GUID");
            tagItem.parentTagGuid = bundle.getString("TAG_ITEM_INFO_PARENT_TAG_GUID");
            tagItem.noteCount = bundle.getInt("TAG_ITEM_INFO_TAG_NOTE_COUNT");
            tagItem.notebookGuid = bundle.getString("TAG_ITEM_INFO_NOTEBOOK_GUID");
            tagItem.isPersonal = bundle.getBoolean("TAG_ITEM_INFO_IS_PERSONAL");
            tagItem.isShared = bundle.getBoolean("TAG_ITEM_INFO_IS_SHARED");
            tagItem.isBusiness = bundle.getBoolean("TAG_ITEM_INFO_IS_BUSINESS");
            tagItem.position = bundle.getInt("TAG_ITEM_INFO_POS");
            return tagItem;
        }

        /**
         * Copies field by field into a new instance instead of calling super.clone(), so TagItem
         * needs no Cloneable.
         */
        @Override
        public TagItem clone() {
            TagItem clone = new TagItem();
            clone.viewType = viewType;
            clone.tagName = tagName;
            clone.tagGuid = tagGuid;
            clone.parentTagGuid = parentTagGuid;
            clone.noteCount = noteCount;
            clone.notebookGuid = notebookGuid;
            clone.isPersonal = isPersonal;
            clone.isShared = isShared;
            clone.isBusiness = isBusiness;
            clone.position = position;
            return clone;
        }

        /**
         * Clears row data before a recycled view is bound again, but keeps viewType, which records
         * the layout the view was inflated from.
         */
        void reset() {
            position = 0;
            tagName = null;
            tagGuid = null;
            parentTagGuid = null;
            noteCount = 0;
            notebookGuid = null;
            isPersonal = false;
            isShared = false;
            isBusiness = false;
        }

        /**
         * Writes into the given bundle and returns it; the keys must match those fromBundle reads.
         */
        public Bundle toBundle(Bundle bundle) {
            bundle.putInt("TAG_ITEM_INFO_VIEW_TYPE", viewType);
            bundle.putString("TAG_ITEM_INFO_TAG_NAME", tagName);
            bundle.putString("TAG_ITEM_INFO_TAG_GUID", tagGuid);
            bundle.putString("TAG_ITEM_INFO_PARENT_TAG_GUID", parentTagGuid);
            bundle.putInt("TAG_ITEM_INFO_TAG_NOTE_COUNT", noteCount);
            bundle.putString("TAG_ITEM_INFO_NOTEBOOK_GUID", notebookGuid);
            bundle.putBoolean("TAG_ITEM_INFO_IS_PERSONAL", isPersonal);
            bundle.putBoolean("TAG_ITEM_INFO_IS_SHARED", isShared);
            bundle.putBoolean("TAG_ITEM_INFO_IS_BUSINESS", isBusiness);
            bundle.putInt("TAG_ITEM_INFO_POS", position);
            return bundle;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        // vg and view track the candidate recycled row; setting both to null forces a fresh layout
        // to be inflated below.
        ViewGroup vg = (ViewGroup) convertView;
        View view = vg;

        if (grouped) {
            if (!cursor.moveTo(position)) {
                log.error("invalid pos:" + position, null);
                view = null;
                vg = null;
            } else {
                cursor.getGuid();
                // Without business sections every grouped row is plain (viewType 1). A recycled
                // row is kept only if it has the child-count layout in tree mode and lacks it in
                // other modes.
                if (!hasLinkedNotebook) {
                    if (view != null) {
                        TagItem tagItem = (TagItem) vg.getTag();
                        if (tagItem.viewType == 1
                                && (viewMode == 3 || vg.findViewById(R.id.child_tag_layout) == null)
                                && (viewMode != 3 || vg.findViewById(R.id.child_tag_layout) != null)) {
                            tagItem.reset();
                        } else {
                            vg = null;
                            view = null;
                        }
                    }

                    if (view == null) {
                        if (viewMode == 3) {
                            vg = (ViewGroup) inflater.inflate(R.layout.tag_list_tag_item, arg2, false);
                        } else {
                            vg = (ViewGroup) inflater.inflate(R.layout.tags_list_item_v6, arg2, false);
                        }
                        TagItem tagItem = new TagItem();
                        tagItem.viewType = 1;
                        vg.setTag(tagItem);
                        view = vg;
                    }
                } else {
                    // Business accounts get two sections: personal and shared tags under one
                    // header, business tags under another. The cursor id here is the tag type.
                    boolean isLast = cursor.isLast();
                    boolean isFirst = cursor.isFirst();
                    int tagType = cursor.getId();
                    boolean showHeader = false;
                    // false once the cursor could not reach a neighbouring row
                    boolean positioned = true;

                    // The first row always gets a header; a later row gets one when the type
                    // switches to or from 3. For example, types 1 then 3 give a header, but 1 then
                    // 2 do not.
                    if (isLast && isFirst) {
                        showHeader = true;
                    } else if (isFirst) {
                        showHeader = true;
                    } else {
                        if (cursor.moveTo(position - 1)) {
                            int prevType = cursor.getId();
                            if (prevType != tagType && (prevType == 3 || tagType == 3)) {
                                showHeader = true;
                            }
                        } else {
                            log.error("cursor could not be moved to prev-pos:" + (position - 1), null);
                            positioned = false;
                        }
                    }

                    // Failing to reach the next row also leaves this row unbound.
                    if (positioned && !isLast) {
                        if (!cursor.moveTo(position + 1)) {
                            log.error("cursor could not be moved to next-pos:" + (position + 1), null);
                            positioned = false;
                        } else {
                            cursor.getId();
                        }
                    }

                    // The cursor was moved to neighbouring rows above, so it must be moved back to
                    // position before the row is read.
                    if (!positioned) {
                        view = null;
                        vg = null;
                    } else if (cursor.moveTo(position)) {

                        // A recycled view is dropped if its child-count layout does not fit the
                        // mode, or if its viewType does not fit the header choice (2 with a
                        // header, 1 without).
                        if (view != null) {
                            TagItem tagItem = (TagItem) vg.getTag();
                            if (viewMode == 3) {
                                if (vg.findViewById(R.id.child_tag_layout) == null) {
                                    vg = null;
                                    view = null;
                                }
                            } else {
                                if (vg.findViewById(R.id.child_tag_layout) != null) {
                                    vg = null;
                                    view = null;
                                }
                            }


                            if (showHeader) {
                                if (tagItem.viewType != 2) {
                                    vg = null;
                                    view = null;
                                }
                            } else {
                                if (tagItem.viewType != 1) {
                                    vg = null;
                                    view = null;
                                }
                            }
                        }

                        if (view == null) {
                            if (showHeader) {
                                if (viewMode == 3) {
                                    vg = (ViewGroup) inflater.inflate(R.layout.tag_list_tag_item_with_header, arg2, false);
                                } else {
                                    vg = (ViewGroup) inflater.inflate(R.layout.tags_list_item_header_v6, arg2, false);
                                }
                                TagItem tagItem = new TagItem();
                                tagItem.viewType = 2;
                                vg.setTag(tagItem);
                                view = vg;
                            } else {
                                if (viewMode == 3) {
                                    vg = (ViewGroup) inflater.inflate(R.layout.tag_list_tag_item, arg2, false);
                                } else {
                                    vg = (ViewGroup) inflater.inflate(R.layout.tags_list_item_v6, arg2, false);
                                }
                                TagItem tagItem = new TagItem();
                                tagItem.viewType = 1;
                                vg.setTag(tagItem);
                                view = vg;
                            }
                        }

                        // The header reads the personal-tags string for types 1 and 2 and the
                        // business name for other types, upper-cased, or 'Unknown' when no name is
                        // set.
                        if (showHeader) {
                            String headerTitle;
                            if (tagType == 1 || tagType == 2) {
                                headerTitle = activity.getString(R.string.personal_tags);
                            } else {
                                headerTitle = linkedNotebookGuid;
                            }
                            TextView headerText = (TextView) vg.findViewById(R.id.header_title);
                            headerText.setText((headerTitle != null ? headerTitle.toUpperCase() : "Unknown"));
                        }
                    } else {
                        log.error("cursor could not be moved to pos-again:" + position, null);
                        view = null;
                        vg = null;
                    }
                }
            }
        } else {
            if (!cursor.moveTo(position)) {
                log.error("cursor could not be moved to pos:" + position, null);
                view = null;
                vg = null;
            } else {
                // Flat mode keeps only plain recycled rows that lack the child-count layout.
                if (viewMode == 2) {
                    if (view != null) {
                        TagItem tagItem = (TagItem) vg.getTag();
                        if (tagItem.viewType != 1) {
                            view = null;
                            vg = null;
                        } else if (vg.findViewById(R.id.child_tag_layout) != null) {
                            vg = null;
                            view = null;
                        } else {
                            tagItem.reset();
                        }
                    }

                    if (view == null) {
                        vg = (ViewGroup) inflater.inflate(R.layout.tags_list_item_v6, arg2, false);
                        TagItem tagItem = new TagItem();
                        tagItem.viewType = 1;
                        vg.setTag(tagItem);
                        view = vg;
                    }
                } else if (viewMode == 3) {
                    cursor.isLast();
                    boolean isFirst = cursor.isFirst();

                    boolean showHeader = false;
                    // A header with the selected parent's name appears only above the first row of
                    // a non-root level. At root level no row gets one; one level down only the
                    // cursor's first row does.
                    if (cursor.isRootLevel() || !isFirst) {
                        showHeader = false;
                    } else {
                        showHeader = true;
                    }

                    // Both tree layouts must contain the child-count layout, and the recycled
                    // viewType must match the header choice; a kept row is cleared before binding.
                    if (view != null) {
                        TagItem tagItem = (TagItem) vg.getTag();
                        if (showHeader) {
                            if (tagItem.viewType != 2 || vg.findViewById(R.id.child_tag_layout) == null) {
                                vg = null;
                                view = null;
                            } else {
                                tagItem.reset();
                            }
                        } else {
                            if (tagItem.viewType != 1 || vg.findViewById(R.id.child_tag_layout) == null) {
                                vg = null;
                                view = null;
                            } else {
                                tagItem.reset();
                            }
                        }

                    }

                    if (view == null) {
                        if (showHeader) {
                            vg = (ViewGroup) inflater.inflate(R.layout.tag_list_tag_item_with_header, arg2, false);
                            TagItem tagItem = new TagItem();
                            tagItem.viewType = 2;
                            vg.setTag(tagItem);
                            view = vg;
                        } else {
                            vg = (ViewGroup) inflater.inflate(R.layout.tag_list_tag_item, arg2, false);
                            TagItem tagItem = new TagItem();
                            tagItem.viewType = 1;
                            vg.setTag(tagItem);
                            view = vg;
                        }
                    }

                    if (showHeader) {
                        String headerTitle;
                        headerTitle = cursor.getSelectedName();

                        TextView headerText = (TextView) vg.findViewById(R.id.header_title);
                        headerText.setText((headerTitle != null ? headerTitle.toUpperCase() : "Unknown"));
                    }
                } else {
                    // Rows are filed by the upper-cased first character of the name, with digits
                    // under '#'. A header appears where that letter differs from the previous
                    // row's, e.g. 'apple' then 'Bread' gives a header 'B'.
                    boolean isFirst = cursor.isFirst();
                    boolean isLast = cursor.isLast();
                    String tagFirstLetter;
                    String tagName = cursor.getName();

                    // A null name becomes a single space, so substring(0, 1) has a character to
                    // read; such a row is filed under ' '.
                    if (tagName == null) {
                        tagName = " ";
                    }

                    if (isNumeric(tagName.substring(0, 1))) {
                        tagFirstLetter = "#";
                    } else {
                        tagFirstLetter = tagName.substring(0, 1).toUpperCase();
                    }

                    boolean showHeader = false;
                    // false once the cursor could not reach a neighbouring row
                    boolean positioned = true;
                    if (isLast && isFirst) {
                        showHeader = true;
                    } else if (isFirst) {
                        showHeader = true;
                    } else {
                        if (cursor.moveTo(position - 1)) {
                            String prevTagName = cursor.getName();
                            // A previous row with a null or empty name never triggers a header for
                            // this row.
                            if (!TextUtils.isEmpty(prevTagName)) {
                                String prevTagFirstLetter;
                                if (isNumeric(prevTagName.substring(0, 1))) {
                                    prevTagFirstLetter = "#";
                                } else {
                                    prevTagFirstLetter = prevTagName.substring(0, 1).toUpperCase();
                                }
                                if (!TextUtils.equals(prevTagFirstLetter, tagFirstLetter)) {
                                    showHeader = true;
                                }
                            }
                        } else {
                            log.error("cursor could not be moved to prev-pos:" + (position - 1), null);
                            positioned = false;
                        }
                    }

                    // Failing to reach the next row also leaves this row unbound.
                    if (positioned && !isLast) {
                        if (!cursor.moveTo(position + 1)) {
                            log.error("cursor could not be moved to next-pos:" + (position + 1), null);
                            positioned = false;
                        } else {
                            tagName = cursor.getName();
                            if (!TextUtils.isEmpty(tagName)) {
                                String nextTagFirstLetter;
                                if (isNumeric(tagName.substring(0, 1))) {
                                    nextTagFirstLetter = "#";
                                } else {
                                    nextTagFirstLetter = tagName.substring(0, 1).toUpperCase();
                                }
                            }
                        }
                    }

                    if (!positioned) {
                        view = null;
                        vg = null;
                    } else if (cursor.moveTo(position)) {

                        TagItem reusedItem = null;
                        if (view != null) {
                            reusedItem = (TagItem) vg.getTag();
                            // By operator precedence a recycled view is kept only for a row
                            // without a header, whose viewType is 1 and which lacks the
                            // child-count layout; header rows are always inflated fresh.
                            if (showHeader && reusedItem.viewType != 2 || reusedItem.viewType != 1
                                    || vg.findViewById(R.id.child_tag_layout) != null) {
                                vg = null;
                                view = null;
                            }
                        }

                        if (view == null) {
                            if (showHeader) {
                                vg = (ViewGroup) inflater.inflate(R.layout.tags_list_item_header_v6, arg2, false);
                                TagItem tagItem = new TagItem();
                                tagItem.viewType = 2;
                                vg.setTag(tagItem);
                                view = vg;
                            } else {
                                vg = (ViewGroup) inflater.inflate(R.layout.tags_list_item_v6, arg2, false);
                                TagItem tagItem = new TagItem();
                                tagItem.viewType = 1;
                                vg.setTag(tagItem);
                                view = vg;
                            }
                        } else if (reusedItem != null) {
                            reusedItem.reset();
                        }

                        if (showHeader) {
                            TextView headerText = (TextView) vg.findViewById(R.id.header_title);
                            headerText.setText(tagFirstLetter);
                        }
                    } else {
                        log.error("cursor could not be moved to pos-again:" + position, null);
                        view = null;
                        vg = null;
                    }
                }
            }
        }

        // No row could be prepared, so convertView is returned as given, without binding.
        if (view == null) {
            view = convertView;
        } else {
            // Each successful path ends with a successful moveTo(position), so every cursor read
            // below describes this row.
            TagItem tagItem = (TagItem) vg.getTag();

            // Type 3 marks business, 2 shared and 1 personal; other values leave all three false.
            // The note count comes from the cursor's sort-order value and notebookGuid from its
            // description.
            int type = cursor.getId();
            tagItem.isBusiness = type == 3;
            tagItem.isShared = type == 2;
            tagItem.isPersonal = type == 1;
            tagItem.position = position;
            tagItem.tagName = cursor.getName();
            tagItem.tagGuid = cursor.getGuid();
            tagItem.parentTagGuid = cursor.getParentGuid();
            tagItem.noteCount = cursor.getSortOrder();
            tagItem.notebookGuid = cursor.getDescription();

            TextView title = (TextView) vg.findViewById(R.id.title);
            title.setText(tagItem.tagName);

            CheckBox optionCheckbox = (CheckBox) vg.findViewById(R.id.option_checkbox);
            ImageView shortcutIcon = (ImageView) vg.findViewById(R.id.shortcut_icon);

            // The shortcut check below decides the icon's final visibility: with shortcuts enabled
            // it shows even in select mode, otherwise it is hidden even outside select mode.
            if (selectMode) {
                optionCheckbox.setVisibility(View.VISIBLE);
                shortcutIcon.setVisibility(View.GONE);
            } else {
                optionCheckbox.setVisibility(View.GONE);
                shortcutIcon.setVisibility(View.VISIBLE);
            }

            if (fragment != null && fragment.isShortcutEnabled()) {
                shortcutIcon.setVisibility(View.VISIBLE);
                // The key has the same format TagShortcutClickListener uses. The icon is tinted
                // green when the key is in the account's shortcuts and transparent otherwise.
                String shortcutId = ItemType.TAG.getValue() + "_" + tagItem.tagGuid;
                Map<String, Boolean> shortcuts = AccountUtils.accountManager().getAccount().getSettingsProvider().getShortcuts();
                int color = activity.getResources().getColor(R.color.transparent);
                if (shortcuts.containsKey(shortcutId)) {
                    color = activity.getResources().getColor(R.color.redesign_color_green);
                }
                shortcutIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                shortcutIcon.setImageResource(R.drawable.redesign_vd_action_shortcut);
            } else {
                shortcutIcon.setVisibility(View.GONE);
            }

            // A new listener on every bind, so it holds this row's TagItem and icon rather than
            // those of a view's earlier row.
            shortcutIcon.setOnClickListener(new TagShortcutClickListener(this, tagItem, shortcutIcon));

            TextView noteCount = (TextView) vg.findViewById(R.id.note_count);

            // Tree mode shows a pluralised note count and shows the child-count layout only when
            // the tag has children. Otherwise the layout's tag and listener are cleared, so a
            // recycled view cannot open the subtags of an earlier row.
            if (viewMode == 3) {
                noteCount.setText(numberFormatter.format(R.string.plural_note_count, "N", Integer.toString(tagItem.noteCount)));
                View childTagLayout = vg.findViewById(R.id.child_tag_layout);
                TextView childCount = (TextView) childTagLayout.findViewById(R.id.child_tags);
                int childTagCount = cursor.getChildCount();
                if (childTagCount > 0) {
                    childTagLayout.setVisibility(View.VISIBLE);
                    childCount.setText(String.valueOf(childTagCount));
                    childTagLayout.setTag(tagItem);
                    childTagLayout.setOnClickListener(childCountClickListener);
                } else {
                    childTagLayout.setVisibility(View.GONE);
                    childTagLayout.setTag(null);
                    childTagLayout.setOnClickListener(null);
                }
            } else {
                // Other modes format the count with the fragment's note-count string.
                noteCount.setText(fragment.getString(R.string.redesign_tags_note_count, tagItem.noteCount));
            }

            if (selectMode) {
                // Checked when the row's guid is in selectedTags; toggling sends the guid and the
                // new state to the fragment.
                optionCheckbox.setChecked(selectedTags != null && selectedTags.contains(tagItem.tagGuid));
                optionCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    fragment.toggleTagSelection(tagItem.tagGuid, isChecked);
                });
            } else {
                // Outside select mode a click toggles the tag and a long click starts
                // multi-select.
                vg.setOnClickListener(tagClickListener);
                vg.setOnLongClickListener(tagLongClickListener);
            }

            TagItem navTag = fragment.getNoteListItem();
            View layout = vg.findViewById(R.id.lyt_item);
            TextView titleView = (TextView) vg.findViewById(R.id.title);
            TextView countView = (TextView) vg.findViewById(R.id.note_count);
            // Highlight priority: with shortcuts enabled, a tag among the fragment's selected
            // items gets accent text and no selected background. Failing that, when selected state
            // is enabled, the tag matching the fragment's note-list item is drawn selected. Every
            // other row gets normal colours, and selection is applied to lyt_item or, without it,
            // to the row view.
            if (fragment != null && fragment.isShortcutEnabled() && fragment.getSelectedItems() != null && fragment.getSelectedItems().containsKey(tagItem.tagGuid)) {
                layout.setSelected(false);
                titleView.setTextColor(accentColor);
                countView.setTextColor(accentColor);
            } else if (fragment.isSelectedStateEnabled() && navTag != null && navTag.tagGuid != null && navTag.tagGuid.equals(tagItem.tagGuid)) {
                titleView.setTextColor(primaryTextColor);
                countView.setTextColor(tertiaryTextColor);
                if (layout != null) {
                    layout.setSelected(true);
                } else {
                    view.setSelected(true);
                }
            } else {
                titleView.setTextColor(primaryTextColor);
                countView.setTextColor(tertiaryTextColor);
                if (layout != null) {
                    layout.setSelected(false);
                } else {
                    view.setSelected(false);
                }
            }
        }

        // Runs for bound and unbound rows alike: on tablets, lyt_item gets the theme's primary
        // background drawable.
        View layout = view.findViewById(R.id.lyt_item);
        if (TabletUtils.isTablet() && layout != null) {
            layout.setBackgroundResource(ContextExtKt.resolveThemeAttr(activity, R.attr.bgPrimaryDrawable));
        }
        ViewUtil2.restoreVisibility(layout);

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Flat mode (view mode 2) lists every tag on its own row, as a filter's matches are shown;
     * turning it off goes back to the view mode the list had before.
     */
    public void setFlatMode(boolean flat) {
        // Returns early when the list is already in the requested state, so a repeated
        // setFlatMode(true) cannot overwrite the saved mode with 2.
        if (flat == (viewMode == 2)) {
            return;
        }
        if (flat) {
            // For example, from tree mode 3, turning flat on saves 3 and switches to 2; turning it
            // off restores 3.
            modeBeforeFlat = viewMode;
            updateViewMode(2);
        } else {
            updateViewMode(modeBeforeFlat);
        }
        notifyDataSetChanged();
    }

        /**
         * Closes the old cursor only if it still wraps one, and logs close failures rather than
         * rethrowing them, so the swap always completes. A null newCursor empties the list but
         * keeps the current view mode and viewTypeCount.
         */
        public void changeCursor(TagTreeCursor newCursor, int viewMode, boolean grouped) {
        synchronized (lock) {
            if (cursor != null && cursor.hasCursor()) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    log.error("", e);
                }
            }
            cursor = newCursor;
            this.grouped = grouped;
            if (newCursor != null) {
                updateViewMode(viewMode);
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Unlike changeCursor this does not notify the list, so the change shows only on the next
     * redraw.
     */
    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    /**
     * Copies the given guids, so later changes to the caller's list do not reach the adapter; null
     * clears the selection. The redraw updates the checkboxes.
     */
    public void setSelectedTags(List<String> selectedTags) {
        if (this.selectedTags == null) {
            this.selectedTags = new ArrayList<String>();
        } else {
            this.selectedTags.clear();
        }
        if (selectedTags != null) {
            this.selectedTags.addAll(selectedTags);
        }
        notifyDataSetChanged();
    }
}
