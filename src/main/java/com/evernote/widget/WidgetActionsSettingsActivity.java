package com.evernote.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obnevio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor of a widget's action bar: one row per slot, each choosing the slot's icon (an ActionBarIconType, or
 * none). Opened by Widget4x2SettingsActivity with the widget's settings (toBundle(), EXTRA_SETTINGS_VALUES); Done
 * returns the chosen icon ids under ICON_EXTRA_KEYS (RESULT_OK), back leaves them unchanged (RESULT_CANCELED).
 */
public class WidgetActionsSettingsActivity extends AppCompatActivity {

    public static final String EXTRA_SETTINGS_VALUES = "EXTRA_SETTINGS_VALUES";

    /** The result extras, one per action bar slot, each holding the slot's icon id (0 for none). */
    public static final String[] ICON_EXTRA_KEYS = new String[BridgeNotification.ACTION_ICON_COUNT];

    static {
        for (int i = 0; i < ICON_EXTRA_KEYS.length; i++) {
            ICON_EXTRA_KEYS[i] = "EXTRA_ACTION_ICON_" + i;
        }
    }

    /** The bundle key of the icon ids in BridgeNotification.toBundle(). */
    private static final String BUNDLE_ACTION_ICONS = "WIDGET_ACTION_ICON_";

    /** What a widget icon does: the action its intent carries (WidgetNewNoteActivity reads them) and its tracker name. */
    public enum WidgetAction {
        TEXT_NOTE("com.evernote.widget.action.CREATE_NEW_NOTE", "text_note"),
        SUPER_NOTE("com.evernote.widget.action.SUPER_NOTE", "super_note"),
        SNAPSHOT("com.evernote.widget.action.NEW_SNAPSHOT", "camera"),
        PAGE_CAMERA("com.evernote.widget.action.NEW_PAGE_CAMERA_SNAPSHOT", "page_camera"),
        VOICE_NOTE("com.evernote.widget.action.NEW_VOICE_NOTE", "audio_note"),
        HANDWRITING("com.evernote.widget.action.NEW_HANDWRITING", "handwriting"),
        ATTACHMENT("com.evernote.widget.action.NEW_ATTACHMENT", "attachment"),
        OCR("com.evernote.widget.action.WIDGET_OCR", "ocr"),
        BUSINESS_CARD("com.evernote.widget.action.WIDGET_NEW_BIZ_CARD_NOTE", "business_card"),
        SPEECH_TO_TEXT("com.evernote.widget.action.NEW_SPEECH_TO_TEXT_NOTE", "speech_to_text"),
        MIND_MAP("com.evernote.widget.action.NEW_MINDMAP_NOTE", "mind_map"),
        RECORDING("com.evernote.widget.action.RECORDING", "recording");

        private final String intentAction;
        private final String trackerAction;

        WidgetAction(String intentAction, String trackerAction) {
            this.intentAction = intentAction;
            this.trackerAction = trackerAction;
        }

        public String getIntentAction() {
            return intentAction;
        }

        public String getTrackerAction() {
            return trackerAction;
        }
    }

    /** The icons an action bar slot can hold: the stored id, the icon, its name and its action. */
    public enum ActionBarIconType {
        TEXT_NOTE(1, android.R.drawable.ic_menu_edit, R.string.widget_action_text_note, WidgetAction.TEXT_NOTE),
        SUPER_NOTE(2, android.R.drawable.ic_menu_add, R.string.super_note, WidgetAction.SUPER_NOTE),
        CAMERA(3, android.R.drawable.ic_menu_camera, R.string.camera, WidgetAction.SNAPSHOT),
        PAGE_CAMERA(4, android.R.drawable.ic_menu_crop, R.string.widget_action_page_camera, WidgetAction.PAGE_CAMERA),
        AUDIO(5, android.R.drawable.ic_btn_speak_now, R.string.widget_action_voice_note, WidgetAction.VOICE_NOTE),
        HANDWRITING(6, android.R.drawable.ic_menu_gallery, R.string.handwriting, WidgetAction.HANDWRITING),
        ATTACHMENT(7, android.R.drawable.ic_menu_upload, R.string.attachments, WidgetAction.ATTACHMENT),
        OCR(8, android.R.drawable.ic_menu_view, R.string.widget_action_ocr, WidgetAction.OCR),
        BUSINESS_CARD(9, android.R.drawable.ic_menu_info_details, R.string.widget_action_business_card,
                WidgetAction.BUSINESS_CARD),
        SPEECH_TO_TEXT(10, android.R.drawable.ic_menu_sort_by_size, R.string.widget_action_speech_to_text,
                WidgetAction.SPEECH_TO_TEXT),
        MIND_MAP(11, android.R.drawable.ic_menu_share, R.string.widget_action_mind_map, WidgetAction.MIND_MAP),
        RECORDING(12, android.R.drawable.ic_media_play, R.string.widget_action_recording, WidgetAction.RECORDING);

        private final int mId;
        public final int mDrawableId;
        public final int mNameResId;
        public final WidgetAction mAction;

        ActionBarIconType(int id, int drawableId, int nameResId, WidgetAction action) {
            mId = id;
            mDrawableId = drawableId;
            mNameResId = nameResId;
            mAction = action;
        }

        public int getId() {
            return mId;
        }

        public WidgetAction getAction() {
            return mAction;
        }

        /** The type stored under this id, or null for 0 (no icon) and unknown ids. */
        @Nullable
        public static ActionBarIconType getActionBarIconType(int id) {
            for (ActionBarIconType type : values()) {
                if (type.mId == id) {
                    return type;
                }
            }
            return null;
        }
    }

    private final Spinner[] slotSpinners = new Spinner[BridgeNotification.ACTION_ICON_COUNT];
    /** The choices of every slot: null (no icon), then each icon type. */
    private final List<ActionBarIconType> choices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.widget_actions_title);

        choices.add(null);
        for (ActionBarIconType type : ActionBarIconType.values()) {
            choices.add(type);
        }
        List<String> names = new ArrayList<>();
        for (ActionBarIconType type : choices) {
            names.add(getString(type == null ? R.string.widget_action_none : type.mNameResId));
        }

        int[] icons = new int[BridgeNotification.ACTION_ICON_COUNT];
        Bundle values = getIntent().getBundleExtra(EXTRA_SETTINGS_VALUES);
        int[] stored = values == null ? null : values.getIntArray(BUNDLE_ACTION_ICONS);
        if (stored != null) {
            System.arraycopy(stored, 0, icons, 0, Math.min(stored.length, icons.length));
        }
        if (savedInstanceState != null) {
            for (int i = 0; i < icons.length; i++) {
                icons[i] = savedInstanceState.getInt(ICON_EXTRA_KEYS[i], icons[i]);
            }
        }

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < slotSpinners.length; i++) {
            TextView label = new TextView(this);
            label.setText(getString(R.string.widget_action_slot, i + 1));
            content.addView(label);

            Spinner spinner = new Spinner(this);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(Math.max(0, choices.indexOf(ActionBarIconType.getActionBarIconType(icons[i]))));
            content.addView(spinner);
            slotSpinners[i] = spinner;
        }

        Button done = new Button(this);
        done.setText(R.string.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK, resultIntent());
                finish();
            }
        });
        content.addView(done);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scroll);
        setResult(RESULT_CANCELED);
    }

    /** The id of the icon chosen in the slot, 0 for none. */
    private int chosenId(int slot) {
        ActionBarIconType type = choices.get(slotSpinners[slot].getSelectedItemPosition());
        return type == null ? 0 : type.getId();
    }

    private Intent resultIntent() {
        Intent data = new Intent();
        for (int i = 0; i < slotSpinners.length; i++) {
            data.putExtra(ICON_EXTRA_KEYS[i], chosenId(i));
        }
        return data;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (int i = 0; i < slotSpinners.length; i++) {
            if (slotSpinners[i] != null) {
                outState.putInt(ICON_EXTRA_KEYS[i], chosenId(i));
            }
        }
    }
}
