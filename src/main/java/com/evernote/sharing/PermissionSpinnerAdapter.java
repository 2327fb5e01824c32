package com.evernote.sharing;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.obnevio.R;

/**
 * The rows of a member's permission spinner on the sharing pages: edit and invite, edit, view and (unless left out)
 * remove, in that order (ProfileBaseFragment tracks the positions so). The closed spinner shows the icon of the
 * choice; the drop-down lists label, description and icon. Rows are enabled when the adapter is, and not while frozen.
 */
public class PermissionSpinnerAdapter extends BaseAdapter {

    protected final Context context;
    protected final boolean enabled;
    protected final String[] labels;
    protected final String[] descriptions;
    protected final int[] icons;
    /** The drop-down row layout; 0 for new_sharing_permissions_dropdown_row. */
    @LayoutRes
    protected int dropDownLayout;

    private final boolean showRemove;
    private boolean frozen;
    private Spinner spinner;
    /** The positions the user may pick; null for all of them. */
    private java.util.List<Integer> privilegeOptions;

    public PermissionSpinnerAdapter(Context context, boolean enabled) {
        this(context, enabled, true);
    }

    public PermissionSpinnerAdapter(Context context, boolean enabled, boolean showRemove) {
        this.context = context;
        this.enabled = enabled;
        this.showRemove = showRemove;
        labels = context.getResources().getStringArray(R.array.permissions);
        descriptions = context.getResources().getStringArray(R.array.permissions_descriptions);
        TypedArray ids = context.getResources().obtainTypedArray(R.array.permissions_icon);
        icons = new int[ids.length()];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = ids.getResourceId(i, 0);
        }
        ids.recycle();
    }

    /** The spinner this adapter serves: its current choice is marked in the drop-down. */
    public void attachSpinner(Spinner spinner) {
        this.spinner = spinner;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
        notifyDataSetChanged();
    }

    /** Whether each row may be picked, by the privilege options: full access, modify only, read only, new note only. */
    protected final PrivilegeStates privilegeStates = new PrivilegeStates();

    public class PrivilegeStates {
        public boolean getFullAccessEnabled() {
            return allows(0);
        }

        public boolean getModifyOnlyEnabled() {
            return allows(1);
        }

        public boolean getReadOnlyEnabled() {
            return allows(2);
        }

        public boolean getNewNoteOnlyEnabled() {
            return allows(3);
        }
    }

    private boolean allows(int position) {
        return privilegeOptions == null || privilegeOptions.contains(position);
    }

    public java.util.List<Integer> getPrivilegeOptions() {
        return privilegeOptions;
    }

    /** Only these positions can be picked (the others show disabled); null for all. */
    public void setPrivilegeOptions(java.util.List<Integer> privilegeOptions) {
        this.privilegeOptions = privilegeOptions;
    }

    public void setDropDownLayoutRes(@LayoutRes int layoutRes) {
        dropDownLayout = layoutRes;
    }

    @Override
    public int getCount() {
        // The remove row is the last one.
        return showRemove ? labels.length : labels.length - 1;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return enabled && !frozen && allows(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.new_sharing_permissions_row, parent, false);
        }
        ImageView icon = view.findViewById(R.id.permissions_icon);
        icon.setImageResource(icons[position]);
        TextView label = view.findViewById(R.id.permissions_text);
        if (label != null) {
            label.setText(labels[position]);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            int layoutRes = dropDownLayout == 0 ? R.layout.new_sharing_permissions_dropdown_row : dropDownLayout;
            view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        boolean rowEnabled = isEnabled(position);
        TextView label = view.findViewById(R.id.permissions_text);
        label.setText(labels[position]);
        label.setEnabled(rowEnabled);
        TextView description = view.findViewById(R.id.permissions_description);
        if (description != null) {
            // The remove row has no description.
            boolean hasDescription = position < descriptions.length;
            description.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
            if (hasDescription) {
                description.setText(descriptions[position]);
            }
            description.setEnabled(rowEnabled);
        }
        ImageView icon = view.findViewById(R.id.permissions_icon);
        if (icon != null) {
            icon.setImageResource(icons[position]);
            icon.setImageAlpha(rowEnabled ? 255 : 30);
        }
        view.setActivated(spinner != null && spinner.getSelectedItemPosition() == position);
        return view;
    }
}
