/*
 * Builds a dialog of checkbox rows for note-list view options, where each option is one bit of an
 * int value. createOptionsAdapter returns an adapter that binds one row per option index. It reads
 * the current value from an OptionsSource and sends the new value to an OptionChangeListener on
 * each click. createOptionsDialog asks that adapter for a row for each option that survives the
 * widget and linked filters. Indexes are positions in VALUES, shared by getOption.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import com.evernote.util.DisplayUtil;
import com.obnevio.R;

public class ViewOptionsDialogs {
    /**
     * Cached once, because values() returns a new array on every call.
     */
    private static final ViewOption[] VALUES = ViewOption.values();

    public static ViewOptionAdapter createOptionsAdapter(final Activity activity,
            final OptionsSource optionsSource, final OptionChangeListener listener) {
        return new ViewOptionAdapter() {
            @Override public View getView(final int position, View convertView, final ViewGroup parent) {
                if (convertView == null) {
                    convertView = DisplayUtil.getLayoutInflater(activity)
                            .inflate(R.layout.note_list_view_options_item, parent, false);
                }
                final ViewOption option = getOption(position);
                convertView.setId(option.resId);
                TextView optionText = (TextView) convertView.findViewById(R.id.option_item_text);
                final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.option_item_selected);
                optionText.setText(option.titleStringRes);
                // A row is checked when its bit is set; e.g. value 12 (4|8) checks the images and
                // tags rows. wasChecked is captured for the click handler.
                final boolean wasChecked = (optionsSource.getViewOptions() & option.value) > 0;
                checkBox.setChecked(wasChecked);
                optionText.setActivated(wasChecked);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        int optionsValue = optionsSource.getViewOptions();
                        // Both unchecked sets the bit, both checked clears it with XOR, and any
                        // mismatch sends the value unchanged. Example: from 12, clicking tags
                        // gives 12^8=4 and clicking text gives 12|2=14.
                        if (!checkBox.isChecked() && !wasChecked) {
                            optionsValue = optionsValue | option.value;
                        } else if (checkBox.isChecked() && wasChecked) {
                            optionsValue = optionsValue ^ option.value;
                        }
                        // The row is rebound from optionsSource, not from this value, so it shows
                        // the change only once getViewOptions() returns it.
                        listener.onOptionChanged(optionsValue);

                        // Rebinds this same view without inflating, refreshing the checkbox, the
                        // text state and the wasChecked captured by a new click handler.
                        getView(position, view, parent);
                    }
                });

                return convertView;
            }
        };
    }

    public interface ViewOptionAdapter {
        View getView(int position, View convertView, ViewGroup parent);
    }

    public interface OptionChangeListener {
        void onOptionChanged(int optionsValue);
    }

    public interface OptionsSource {
        int getViewOptions();
    }

    public static Dialog createOptionsDialog(Activity activity, boolean excludeWidgetOptions,
            boolean excludeLinkedOptions, ViewOptionAdapter adapter,
            DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
        View view = activity.getLayoutInflater().inflate(R.layout.note_list_view_options_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);

        LinearLayout optionsContainer = (LinearLayout) view.findViewById(R.id.view_options_root);
        // If the layout has no container, the dialog is still built, with no option rows.
        if (optionsContainer != null) {
            for (int index = 0; index < VALUES.length; index++) {
                // SHOW_SIZE is the only option with either exclusion flag, so it is dropped when
                // either boolean is true.
                if ((!excludeWidgetOptions || !VALUES[index].excludeForWidget)
                        && (!excludeLinkedOptions || !VALUES[index].excludeForLinked)) {
                    // Passes the VALUES index, not the row's place in the container, so
                    // getOption(position) finds the right option even when rows are skipped.
                    View optionView = adapter.getView(index, null, optionsContainer);
                    optionsContainer.addView(optionView);
                }
            }
        }

        return builder
                .setPositiveButton(R.string.ok, posListener)
                .setNegativeButton(R.string.cancel, negListener)
                .create();
    }

    /** View options offered in the dialog, each one a bit in the options value. */
    private enum ViewOption {
        SHOW_IMAGES(R.id.view_option_show_images, R.string.view_option_show_images, 4 ),
        SHOW_TAGS(R.id.view_option_show_tags, R.string.view_option_show_tags, 8 ),
        SHOW_TEXT(R.id.view_option_show_text, R.string.view_option_show_text, 2 ),
        SHOW_SIZE(R.id.view_option_show_size, R.string.view_option_show_size, 16, true, true );

        ViewOption(@IdRes int resId, @StringRes int titleStringRes, int value) {
            this.resId = resId;
            this.titleStringRes = titleStringRes;
            this.value = value;
            this.excludeForWidget = false;
            this.excludeForLinked = false;
        }

        ViewOption(@IdRes int resId, @StringRes int titleStringRes, int value, boolean excludeForWidget, boolean excludeForLinked) {
            this.resId = resId;
            this.titleStringRes = titleStringRes;
            this.value = value;
            this.excludeForWidget = excludeForWidget;
            this.excludeForLinked = excludeForLinked;
        }

        public @IdRes int resId;
        public @StringRes int titleStringRes;
        /**
         * Each value is a distinct power of two, so the OR and XOR in the click handler change one
         * option only.
         */
        public int value;
        public boolean excludeForWidget;
        public boolean excludeForLinked;
    }
    protected static ViewOption getOption(int index) {
        return VALUES[index];
    }
}
