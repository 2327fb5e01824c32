/*
 * Shows a note's overflow menu as a grid in a right drawer and reports the chosen menu id back as
 * the activity result. The caller passes MenuItemState objects in the "item_states" extra and a
 * content class name in "content_class". onCreate reads both, and submitItems hands the states to
 * buildMenu on the UI thread. buildMenu fills labels and icons per menu id, filters by visibility
 * and content class, adds a spacer entry, sorts, and diffs against the shown list to update the
 * MultiTypeAdapter. A click on an enabled item sets RESULT_OK with "item_id" and closes the
 * drawer, while the back button sets RESULT_CANCELED.
 */
package com.evernote.note.composer.richtext.ce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import broadcast.ContentClass;
import app.helper.CommonUtils;
import com.evernote.clipper.MultiClickListener;
import com.evernote.messages.MessageTrigger;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.RightDrawerPopupActivity;
import com.obnevio.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class RightDrawerCeMenuActivity extends RightDrawerPopupActivity {
    public static final int DEFAULT_VALUE;
    private RecyclerView menuList;
    /**
     * The list the adapter currently shows; buildMenu diffs against it and then replaces it with
     * the newly built list.
     */
    ArrayList<MenuItemState> menuItems = new ArrayList<>();
    /**
     * Stays EMPTY unless onCreate receives a non-empty "content_class" extra; buildMenu reads it
     * to choose icons, top placement and whether some items appear at all.
     */
    private ContentClass contentType = ContentClass.EMPTY;
    private MultiTypeAdapter adapter = new MultiTypeAdapter();
    /**
     * Handed to both item binders, whose dispatchClick casts it to MenuActivityRef to reach this
     * activity.
     */
    private MenuItemClickListener itemClickListener = new MenuActivityRef(this);
    private View.OnClickListener backClickListener = new MultiClickListener(this, 1);

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Shared click path of TopItemBinder and NormalItemBinder. A disabled item does nothing;
     * otherwise the result is RESULT_OK (-1) with the item's menu id under "item_id", and the
     * drawer closes.
     */
    public static void onItemClick(RightDrawerCeMenuActivity activity, int position, MenuItemState state) {
        if (state.enabled) {
            activity.setResult(-1, new Intent().putExtra("item_id", state.id));
            activity.drawer.close();
        }
    }

    /**
     * Turns the caller's states into the shown list by editing them in place. An empty
     * labelOverride gets a default string, iconRes is set per id, and some items become top items
     * with a small menuIndex. Ids the switch does not list fall to default and are dropped. Most
     * cases keep an item only when it is visible, but copy_note_link, duplicate, note_make_copy
     * and note_move are always kept.
     */
    public static void buildMenu(RightDrawerCeMenuActivity act, ArrayList<MenuItemState> newList) {
        ArrayList<MenuItemState> items = new ArrayList<>();
        for (MenuItemState state : newList) {
            boolean emptyLabel = TextUtils.isEmpty(state.labelOverride);
            boolean visible = state.visible;
            switch (state.id) {
                // Typical case: a default label only if the caller gave none, a fixed icon, kept
                // only when visible, and menuIndex left at 100.
                case R.id.add_attachment_to_material:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.export_attachment_to_material);
                    }
                    state.iconRes = R.drawable.ic_ce_menu_attachment_to_lib;
                    if (visible) {
                        items.add(state);
                    }
                    break;
                case R.id.btn_save_n_continue:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.save_note);
                    }
                    state.iconRes = R.drawable.ic_ce_menu_save_note;
                    if (visible) {
                        items.add(state);
                    }
                    break;
                // These ids pass through with whatever label and icon the caller sent; only
                // visibility decides whether they appear.
                case R.id.ce_command:
                case R.id.context:
                case R.id.debug_sync:
                case R.id.delete:
                case R.id.export_note_to_et:
                case R.id.expunge_note:
                case R.id.fix_rte_note:
                case R.id.hdr_btn_settings:
                case R.id.note_info_button:
                case R.id.note_permissions:
                case R.id.restore_note:
                case R.id.slideshow:
                    if (visible) {
                        items.add(state);
                    }
                    break;
                case R.id.convert_note_to_pdf:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.note_to_pdf);
                    }
                    // Shown only for the four classes isSpecialContent accepts; for any other note
                    // the PDF item is dropped even when visible.
                    if (act.isSpecialContent()) {
                        state.iconRes = R.drawable.ic_ce_menu_pdf;
                        state.topMenu = true;
                        state.menuIndex = 2;
                        if (visible) {
                            items.add(state);
                        }
                    }
                    break;
                case R.id.copy_note_link:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.copy_note_link);
                    }
                    state.iconRes = R.drawable.ic_ce_menu_note_link;
                    state.topMenu = true;
                    state.menuIndex = 8;
                    // Added without checking visible, as are duplicate, note_make_copy and
                    // note_move.
                    items.add(state);
                    break;
                case R.id.create_android_shortcut:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.create_shortcut);
                    }
                    state.iconRes = R.drawable.ic_ce_menu_add_to_home;
                    if (visible) {
                        items.add(state);
                    }
                    break;
                case R.id.create_shortcut:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.add_to_shortcuts);
                    }
                    // Plain notes get a small icon and stay out of the top menu; special types and
                    // markdown get a top entry at index 3.
                    if (!ContentClass.isSpecialType(act.contentType) && !ContentClass.MARKDOWN.equals(act.contentType)) {
                        state.iconRes = R.drawable.ic_ce_menu_create_shortcut_small;
                    } else {
                        state.iconRes = R.drawable.ic_ce_menu_create_shortcut;
                        state.topMenu = true;
                        state.menuIndex = 3;
                    }
                    if (visible) {
                        items.add(state);
                    }
                    break;
                // Always a top item at index 3, the same index create_shortcut and remove_shortcut
                // get for special types and markdown; MenuItemIndexComparator decides how such
                // ties order.
                case R.id.create_summary:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.save_as_summary);
                    }
                    state.iconRes = R.drawable.ic_ce_menu_summary;
                    state.topMenu = true;
                    state.menuIndex = 3;
                    if (visible) {
                        items.add(state);
                    }
                    break;
                case R.id.create_template:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.save_as_template);
                    }
                    state.iconRes = R.drawable.ic_ce_menu_template;
                    // Kept only for notes that are neither a special type nor markdown, the
                    // reverse of the split create_shortcut makes for its top placement.
                    if (!ContentClass.isSpecialType(act.contentType) && !ContentClass.MARKDOWN.equals(act.contentType)) {
                        state.topMenu = true;
                        state.menuIndex = 4;
                        if (visible) {
                            items.add(state);
                        }
                    }
                    break;
                case R.id.duplicate:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.duplicate);
                    }
                    state.iconRes = R.drawable.ic_ce_menu_copy;
                    state.topMenu = true;
                    state.menuIndex = 7;
                    items.add(state);
                    break;
                case R.id.export_res:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.export_res);
                    }
                    state.iconRes = R.drawable.ic_ce_menu_save_attachment;
                    if (visible) {
                        items.add(state);
                    }
                    break;
                case R.id.export_to_img:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.export_to_img);
                    }
                    state.iconRes = R.drawable.ic_ce_menu_export_image;
                    // Image export appears only for special types; for any other note the item is
                    // dropped whatever its visibility.
                    if (ContentClass.isSpecialType(act.contentType)) {
                        state.topMenu = true;
                        state.menuIndex = 2;
                        if (visible) {
                            items.add(state);
                        }
                    }
                    break;
                // Shares its default label with native_note_history, but keeps the default index
                // 100 and a different icon.
                case R.id.goto_note_version_list:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.note_history_title);
                    }
                    state.iconRes = R.drawable.ic_ce_menu_note_history;
                    if (visible) {
                        items.add(state);
                    }
                    break;
                case R.id.native_note_history:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.note_history_title);
                    }
                    state.iconRes = R.drawable.ic_native_history_clock;
                    // Index 52, like note_dir's 51, sits just above the spacer's 50 and below the
                    // default 100.
                    state.menuIndex = 52;
                    if (visible) {
                        items.add(state);
                    }
                    break;
                case R.id.note_dir:
                    // Unlike the other cases, icon and index are set only when visible, and the
                    // caller's label is never replaced.
                    if (visible) {
                        state.iconRes = R.drawable.ic_note_dir;
                        state.menuIndex = 51;
                        items.add(state);
                    }
                    break;
                case R.id.note_make_copy:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.ce_menu_note_make_copy);
                    }
                    state.iconRes = R.drawable.ic_ce_menu_make_a_copy;
                    state.topMenu = true;
                    state.menuIndex = 6;
                    items.add(state);
                    break;
                case R.id.note_move:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.note_move_to);
                    }
                    state.iconRes = R.drawable.ic_ce_menu_move;
                    state.topMenu = true;
                    state.menuIndex = 5;
                    items.add(state);
                    break;
                case R.id.note_reminder:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.note_reminder);
                    }
                    // Same split as create_shortcut, but the top entry gets index 4, which
                    // create_template also uses.
                    if (!ContentClass.isSpecialType(act.contentType) && !ContentClass.MARKDOWN.equals(act.contentType)) {
                        state.iconRes = R.drawable.ic_ce_menu_reminder_small;
                    } else {
                        state.iconRes = R.drawable.ic_ce_menu_reminder;
                        state.topMenu = true;
                        state.menuIndex = 4;
                    }
                    if (visible) {
                        items.add(state);
                    }
                    break;
                case R.id.note_stats:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.note_words_statistics);
                    }
                    state.iconRes = R.drawable.ic_ce_menu_note_data;
                    if (visible) {
                        items.add(state);
                    }
                    break;
                case R.id.note_view_work_chat:
                    // The label is always replaced by the share string, even when the caller sent
                    // one.
                    state.labelOverride = act.getString(R.string.share);
                    state.iconRes = R.drawable.ic_ce_menu_note_work_chat;
                    if (visible) {
                        items.add(state);
                    }
                    break;
                case R.id.relate_note:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.link_to_note);
                    }
                    state.iconRes = R.drawable.ic_ce_menu_relate_note;
                    if (visible) {
                        items.add(state);
                    }
                    break;
                case R.id.remove_shortcut:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.remove_from_shortcuts);
                    }
                    // Mirrors create_shortcut with its own icons and the same top index 3.
                    if (!ContentClass.isSpecialType(act.contentType) && !ContentClass.MARKDOWN.equals(act.contentType)) {
                        state.iconRes = R.drawable.ic_ce_menu_remove_shortcut_small;
                    } else {
                        state.iconRes = R.drawable.ic_ce_menu_remove_shortcut;
                        state.topMenu = true;
                        state.menuIndex = 3;
                    }
                    if (visible) {
                        items.add(state);
                    }
                    break;
                case R.id.search_in_note:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.search_in_note);
                    }
                    // A top item only when the note is outside isSpecialContent's four classes and
                    // is not a special type; otherwise it is a small plain item.
                    if (!act.isSpecialContent() && !ContentClass.isSpecialType(act.contentType)) {
                        state.topMenu = true;
                        state.menuIndex = 2;
                        state.iconRes = R.drawable.ic_ce_menu_note_search;
                    } else {
                        state.iconRes = R.drawable.ic_ce_menu_note_search_small;
                    }
                    if (visible) {
                        items.add(state);
                    }
                    break;
                case R.id.simplify_formatting:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.simplify_formatting);
                    }
                    state.iconRes = R.drawable.ic_ce_menu_simple_format;
                    if (visible) {
                        items.add(state);
                    }
                    break;
                case R.id.task_link:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.link_task);
                    }
                    state.iconRes = R.drawable.ic_ce_menu_create_task;
                    state.topMenu = true;
                    // Index 1 is the lowest menuIndex buildMenu assigns.
                    state.menuIndex = 1;
                    if (visible) {
                        items.add(state);
                    }
                    break;
                case R.id.tts:
                    if (emptyLabel) {
                        state.labelOverride = act.getString(R.string.tts);
                    }
                    state.iconRes = R.drawable.ic_ce_menu_speak_note;
                    if (visible) {
                        items.add(state);
                    }
                    break;
                default:
                    break;
            }
        }

        // Spacer entry: menuIndex 50 (SPACE_INDEX), id 0, every flag false. A new one is added on
        // every call, so even an empty input yields a one-item list.
        items.add(new MenuItemState(50));
        // Sorting comes before the index search, so the positions found below refer to the sorted
        // list.
        Collections.sort(items, MenuItemIndexComparator.INSTANCE);
        // Index 0 doubles as not found, so a match at position 0 is ignored; when several items
        // match, the last position wins.
        int workChatIndex = 0;
        int statsIndex = 0;

        for (int index = 0; index < items.size(); index++) {
            int id = items.get(index).id;
            // slideshow and note_stats share statsIndex, so whichever of them comes last in the
            // sorted list sets the target position.
            if (id != R.id.slideshow && id != R.id.note_stats) {
                if (id == R.id.note_view_work_chat) {
                    workChatIndex = index;
                }
            } else {
                statsIndex = index;
            }
        }

        // Move the work chat item to the position of the last slideshow / stats item
        if (workChatIndex != 0 && statsIndex != 0) {
            // Worked example: with stats at 5 and work chat at 9, removing 9 and inserting at 5
            // puts work chat at 5 and stats at 6. With work chat at 3 and stats at 7, the removal
            // shifts stats to 6, and the insert at 7 lands work chat just after it.
            MenuItemState workChatItem = items.remove(workChatIndex);
            if (workChatItem != null) {
                items.add(statsIndex, workChatItem);
            }
        }

        // The diff is computed against the old list before the field is replaced; items match by
        // id and count as unchanged only when they are the same object.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MenuDiffCallback(act.menuItems, items));
        act.menuItems = items;
        // The adapter gets the new list before the updates are dispatched, so its item count
        // already matches the new list when the notifications run.
        act.adapter.setItems(items);
        diffResult.dispatchUpdatesTo(act.adapter);
    }

    /**
     * Responds only to the back_btn view: RESULT_CANCELED (0) with no data, then the drawer
     * closes.
     */
    public static void onBackClick(RightDrawerCeMenuActivity activity, View view) {
        if (view.getId() == R.id.back_btn) {
            activity.setResult(0);
            activity.drawer.close();
        }
    }

    /**
     * buildMenu consults this check only for convert_note_to_pdf and search_in_note; the other
     * content-dependent items use ContentClass.isSpecialType instead.
     */
    private boolean isSpecialContent() {
        ContentClass c = this.contentType;
        return ContentClass.SUPER_NOTE.equals(c) || ContentClass.PESO_RTE.equals(c) || ContentClass.PESO_SUPER_NOTE.equals(c) || ContentClass.MARKER.equals(c);
    }

    /**
     * A null list is ignored. runOnUiThread runs buildMenu at once when called on the UI thread
     * and posts it otherwise, so callers on any thread reach the adapter only from the UI thread.
     * Calls from onCreate finish before submitItems returns.
     */
    public void submitItems(ArrayList<MenuItemState> items) {
        if (items != null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buildMenu(RightDrawerCeMenuActivity.this, items);
                }
            });
        }
    }

    /**
     * Every result goes to the superclass first and is then forwarded to the main fragment when
     * there is one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EvernoteFragment mainFragment = getMainFragment();
        if (mainFragment != null) {
            mainFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * The adapter and layout manager are set before the first submitItems because buildMenu
     * dispatches updates to the adapter. That first call, with the still-empty menuItems, leaves
     * only the spacer entry; the second call builds from the caller's states.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mShowDialogCallOrigin = MessageTrigger.TriggerPoint.IN_NOTE;
        super.onCreate(savedInstanceState);
        this.menuList = (RecyclerView) this.findViewById(R.id.ce_menu_list);
        MenuItemClickListener listener = this.itemClickListener;
        // Every item is a MenuItemState. MenuItemViewClassSelector picks which of the three
        // binders draws each one, and both item binders share the one click listener.
        this.adapter.register(MenuItemState.class).to(new TopItemBinder(listener), new NormalItemBinder(listener), new SpaceItemBinder()).withClassLinker(MenuItemViewClassSelector.INSTANCE);
        this.menuList.setAdapter(this.adapter);
        // Four columns; MenuSpanSizeLookup decides how many of them each item spans.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new MenuSpanSizeLookup(this));
        this.menuList.setLayoutManager(layoutManager);
        this.findViewById(R.id.back_btn).setOnClickListener(this.backClickListener);
        this.submitItems(this.menuItems);
        // Null when the caller sent no "item_states" extra, in which case submitItems skips the
        // second build and only the spacer remains.
        ArrayList<MenuItemState> itemStates = this.getIntent().getParcelableArrayListExtra("item_states");
        String contentClass = this.getIntent().getStringExtra("content_class");
        // The content class must be set before the second submit, because buildMenu reads
        // contentType. An absent or empty extra keeps EMPTY (a plain note).
        if (contentClass != null && !contentClass.isEmpty()) {
            this.contentType = ContentClass.of(contentClass);
        }

        this.submitItems(itemStates);
    }

    @Override
    public String getGAName() {
        return "RightDrawerCeMenuActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.right_drawer_ce_menu;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * One menu entry, passed in as a Parcelable extra and then edited by buildMenu. menuIndex
     * defaults to 100 (DEFAULT_INDEX). buildMenu gives top items 1 to 8, note_dir 51,
     * native_note_history 52 and the spacer 50.
     */
    public static class MenuItemState implements Parcelable {
        public static final int DEFAULT_INDEX = 100;
        public static final int SPACE_INDEX = 50;
        /**
         * Needed by Parcelable so that getParcelableArrayListExtra in onCreate can rebuild the
         * states from the Intent.
         */
        public static final Parcelable.Creator<MenuItemState> CREATOR = new Parcelable.Creator<MenuItemState>() {
            @Override
            public MenuItemState createFromParcel(Parcel parcel) {
                return new MenuItemState(parcel);
            }

            @Override
            public MenuItemState[] newArray(int size) {
                return new MenuItemState[size];
            }
        };
        @IdRes
        public int id;
        /**
         * 0 means no drawable; buildMenu overwrites it for most ids it lists.
         */
        @DrawableRes
        public int iconRes;
        /**
         * buildMenu drops a hidden item unless its id is one of the four always kept.
         */
        public boolean visible;
        /**
         * Gates both the label's enabled state in bind and the result in onItemClick.
         */
        public boolean enabled;
        public boolean checked;
        /**
         * True makes bind draw the icon above the label instead of at its start.
         */
        public boolean topMenu;
        /**
         * Shown text; when it is empty, bind leaves the label's text as it was, and buildMenu may
         * fill a default.
         */
        public String labelOverride;
        public int menuIndex = 100;

        /**
         * Reads fields in the exact order writeToParcel writes them: id, iconRes, four flags as
         * single bytes, menuIndex, labelOverride. A change to one side needs the same change in
         * the other.
         */
        MenuItemState(Parcel parcel) {
            this.id = parcel.readInt();
            this.iconRes = parcel.readInt();
            this.visible = parcel.readByte() != 0;
            this.enabled = parcel.readByte() != 0;
            this.checked = parcel.readByte() != 0;
            this.topMenu = parcel.readByte() != 0;
            this.menuIndex = parcel.readInt();
            this.labelOverride = parcel.readString();
        }

        /**
         * Copies id, visible, enabled and checked from the MenuItem; labelOverride stays null when
         * the title is null.
         */
        public MenuItemState(MenuItem item) {
            this.id = item.getItemId();
            this.visible = item.isVisible();
            this.enabled = item.isEnabled();
            this.checked = item.isChecked();

            int iconResId;
            try {
                // MenuItem does not expose its icon resource id, read it from the implementation
                Field iconField = item.getClass().getDeclaredField("mIconResId");
                iconField.setAccessible(true);
                iconResId = (Integer) iconField.get(item);
            } catch (Exception e) {
                e.printStackTrace();
                iconResId = 0;
            }

            this.iconRes = iconResId;
            if (item.getTitle() != null) {
                this.labelOverride = item.getTitle().toString();
            }

        }

        /**
         * Only menuIndex is set. id stays 0 and every flag stays false, which is how buildMenu
         * builds the spacer.
         */
        public MenuItemState(int menuIndex) {
            this.menuIndex = menuIndex;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(this.id);
            parcel.writeInt(this.iconRes);
            // Each boolean is written as one byte, 1 or 0, which the parcel constructor turns back
            // with != 0.
            parcel.writeByte(this.visible ? (byte) 1 : (byte) 0);
            parcel.writeByte(this.enabled ? (byte) 1 : (byte) 0);
            parcel.writeByte(this.checked ? (byte) 1 : (byte) 0);
            parcel.writeByte(this.topMenu ? (byte) 1 : (byte) 0);
            parcel.writeInt(this.menuIndex);
            parcel.writeString(this.labelOverride);
        }
    }

    /**
     * Lets DiffUtil turn the old and new shown lists into adapter updates. Because buildMenu adds
     * a new spacer object with id 0 every time, the spacer is matched by id but never counts as
     * the same content, so it is rebound on every build.
     */
    private static class MenuDiffCallback extends DiffUtil.Callback {
        private List<MenuItemState> oldList;
        private List<MenuItemState> newList;

        public MenuDiffCallback(List<MenuItemState> oldList, List<MenuItemState> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areContentsTheSame(int indexInOld, int indexInNew) {
            return this.oldList.get(indexInOld) == this.newList.get(indexInNew);
        }

        @Override
        public boolean areItemsTheSame(int indexInOld, int indexInNew) {
            return this.oldList.get(indexInOld).id == this.newList.get(indexInNew).id;
        }

        @Override
        public int getNewListSize() {
            return this.newList.size();
        }

        @Override
        public int getOldListSize() {
            return this.oldList.size();
        }
    }

    /**
     * Binds non-top items with right_ce_menu_normal_item_layout; apart from the layout, it matches
     * TopItemBinder line for line.
     */
    static class NormalItemBinder extends me.drakeet.multitype.ItemViewBinder<MenuItemState, RecyclerView.ViewHolder> {
        private MenuItemClickListener clickListener;

        public NormalItemBinder(MenuItemClickListener l) {
            this.clickListener = l;
        }

        /**
         * The listener must be a MenuActivityRef, since it is cast to reach the activity; a null
         * listener makes the click do nothing.
         */
        public static void dispatchClick(NormalItemBinder binder, MenuItemViewHolder holder, MenuItemState state, View view) {
            MenuItemClickListener listener = binder.clickListener;
            if (listener != null) {
                int position = holder.getBindingAdapterPosition();
                RightDrawerCeMenuActivity.onItemClick(((MenuActivityRef) listener).activity, position, state);
            }
        }

        @Override
        protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, @NonNull MenuItemState o) {
            MenuItemViewHolder holder = (MenuItemViewHolder) vh;
            MenuItemState state = o;
            holder.bind(state);
            // The click listener goes on the label, not on the whole row, and captures this
            // binding's state; a later rebind replaces it with one for the new state.
            holder.label.setOnClickListener(view -> dispatchClick(this, holder, state, view));
        }

        @Override
        @NonNull
        protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            return new MenuItemViewHolder(inflater.inflate(R.layout.right_ce_menu_normal_item_layout, parent, false));
        }
    }

    /**
     * Holds the single TextView that shows both the label and the icon for top and normal items.
     */
    private static class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        public TextView label;

        public MenuItemViewHolder(@NonNull View view) {
            super(view);
            this.context = view.getContext();
            this.label = (TextView) view.findViewById(R.id.ce_menu_item);
            CommonUtils.dpToPx(this.context, 16.0F);
            CommonUtils.dpToPx(this.context, 6.0F);
        }

        /**
         * Sets the label's enabled state from state.enabled; onItemClick still checks enabled on
         * its own before setting a result.
         */
        public void bind(MenuItemState state) {
            this.label.setEnabled(state.enabled);
            if (!TextUtils.isEmpty(state.labelOverride)) {
                this.label.setText(state.labelOverride);
            }

            // Top items put the icon above the text, and the others put it at the start edge (the
            // left in left-to-right layouts).
            if (state.topMenu) {
                this.label.setCompoundDrawablesRelativeWithIntrinsicBounds(0, state.iconRes, 0, 0);
            } else {
                this.label.setCompoundDrawablesRelativeWithIntrinsicBounds(state.iconRes, 0, 0, 0);
            }

        }
    }

    /**
     * Declares no methods; the binders reach the activity by casting the listener to
     * MenuActivityRef.
     */
    interface MenuItemClickListener {
    }

    /**
     * Binds top items with right_ce_menu_top_item_layout, sharing MenuItemViewHolder and the
     * onItemClick path with NormalItemBinder.
     */
    static class TopItemBinder extends me.drakeet.multitype.ItemViewBinder<MenuItemState, RecyclerView.ViewHolder> {
        private MenuItemClickListener clickListener;

        public TopItemBinder(MenuItemClickListener l) {
            this.clickListener = l;
        }

        public static void dispatchClick(TopItemBinder binder, MenuItemViewHolder holder, MenuItemState state, View view) {
            MenuItemClickListener listener = binder.clickListener;
            if (listener != null) {
                int position = holder.getBindingAdapterPosition();
                RightDrawerCeMenuActivity.onItemClick(((MenuActivityRef) listener).activity, position, state);
            }

        }

        @Override
        protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, @NonNull MenuItemState o) {
            MenuItemViewHolder holder = (MenuItemViewHolder) vh;
            MenuItemState state = o;
            holder.bind(state);
            holder.label.setOnClickListener(view -> dispatchClick(this, holder, state, view));
        }

        @Override
        @NonNull
        protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            return new MenuItemViewHolder(inflater.inflate(R.layout.right_ce_menu_top_item_layout, parent, false));
        }
    }

    /**
     * Draws the spacer entry from right_ce_menu_space_item_layout. Binding sets nothing on the
     * view, so the row shows only what that layout holds.
     */
    static class SpaceItemBinder extends me.drakeet.multitype.ItemViewBinder<MenuItemState, RecyclerView.ViewHolder> {
        private SpaceItemBinder() {
        }

        @Override
        protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, @NonNull MenuItemState o) {
            SpaceViewHolder holder = (SpaceViewHolder) vh;
            MenuItemState bean = o;
        }

        @Override
        @NonNull
        protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            return new SpaceViewHolder(inflater.inflate(R.layout.right_ce_menu_space_item_layout, parent, false));
        }

        private static class SpaceViewHolder extends RecyclerView.ViewHolder {
            public SpaceViewHolder(@NonNull View view) {
                super(view);
            }
        }
    }
}
