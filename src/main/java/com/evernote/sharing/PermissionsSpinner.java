/*
 * Spinner for choosing a sharing permission at positions 0 to 2. The collapsed view shows only an
 * icon, and the drop-down shows an icon and a name. init loads the names and icons from resource
 * arrays and installs an adapter over them; an XML attribute can hide the last entry.
 * setSelectedPermission maps a notebook or note permission value to a position. The listener set
 * through setOnPermissionSelectedListener maps the chosen position back to a notebook value and a
 * note value at once.
 */
package com.evernote.sharing;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.task.util.AndroidUtils;
import com.evernote.ui.widget.ENSpinner;
import com.evernote.util.AccountUtils;
import com.obnevio.R;

import app.image.SharePrivilege;
import app.image.NotebookPermissionType;

public class PermissionsSpinner extends ENSpinner {
    /**
     * Read at event time by the item-selected listener, so a replaced listener takes effect
     * without reinstalling the item listener.
     */
    private PermissionListener permissionListener;
    /**
     * When true, getCount leaves the final array entry out of the list.
     */
    private boolean hideLastOption;

    /**
     * Drawable resource ids, index-aligned with permissionNames.
     */
    int[] permissionIcons;
    String[] permissionNames;

    public PermissionsSpinner(Context context) {
        super(context);
    }

    public PermissionsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PermissionsSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void init(final Context context, AttributeSet attrs) {
        super.init(context, attrs);
        this.setDropDownGravity(5);
        if (attrs != null) {
            // Index 0 of the styled attributes holds the hide flag; without attrs the flag stays
            // false.
            TypedArray a = getContext().obtainStyledAttributes(attrs, AndroidUtils.hideUnshareAttrs);
            hideLastOption = a.getBoolean(0, false);
            a.recycle();
        }
        permissionNames = getResources().getStringArray(R.array.permissions);
        permissionIcons = getResources().getIntArray(R.array.permissions_icon);

        // The icon array holds drawable references, so resolve each entry to its resource id.
        TypedArray ids = getResources().obtainTypedArray(R.array.permissions_icon);
        for (int i = 0; i < ids.length(); i++) {
            permissionIcons[i] = ids.getResourceId(i, -1);
        }
        // Recycling returns the TypedArray to the framework, so it must not be read afterwards.
        ids.recycle();
        if (AccountUtils.features().isTrialExpired() && permissionNames.length != permissionIcons.length) {
            throw new RuntimeException("Null permissions or permissions icon array or non-matching length!");
        }

        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Example: if the names array held three entries and hideLastOption were set, only
                // positions 0 and 1 would be offered.
                return permissionNames.length - (hideLastOption ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated only when no recycled view is passed in; a recycled row just
                // gets its icon replaced.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.new_sharing_permissions_row, parent, false);
                }

                ImageView iv = convertView.findViewById(R.id.permissions_icon);
                iv.setImageResource(permissionIcons[position]);
                return convertView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.new_sharing_permissions_dropdown_row, parent, false);
                }

                TextView title = convertView.findViewById(R.id.permissions_text);
                title.setText(permissionNames[position]);

                ImageView iv = convertView.findViewById(R.id.permissions_icon);
                iv.setImageResource(permissionIcons[position]);

                return convertView;
            }
        });
    }

    /**
     * Both read-only notebook values map to position 0, so after selecting READ_NOTEBOOK the
     * listener reports READ_NOTEBOOK_PLUS_ACTIVITY. Values not listed also select 0, and a null
     * argument throws NullPointerException from the switch.
     */
    public void setSelectedPermission(NotebookPermissionType notebookPermissionType) {
        switch (notebookPermissionType) {
            case READ_NOTEBOOK:
            case READ_NOTEBOOK_PLUS_ACTIVITY:
                setSelection(0);
                break;
            case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
                setSelection(1);
                break;
            case FULL_ACCESS:
                setSelection(2);
                break;
            default:
                setSelection(0);
        }
    }

    /**
     * Positions match the notebook overload: read is 0, modify is 1, full access is 2, and
     * anything else is 0.
     */
    public void setSelectedPermission(SharePrivilege sharePrivilege) {
        switch (sharePrivilege) {
            case READ_NOTE:
                setSelection(0);
                break;
            case MODIFY_NOTE:
                setSelection(1);
                break;
            case FULL_ACCESS:
                setSelection(2);
                break;
            default:
                setSelection(0);
        }
    }


    /**
     * Each position reports a matching notebook value and note value together, so one spinner
     * serves both notes and notebooks.
     */
    public void setOnPermissionSelectedListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                PermissionListener listener = PermissionsSpinner.this.permissionListener;
                if (listener != null) {
                    switch (position) {
                        case 0:
                            listener.onPermissionSelected(NotebookPermissionType.READ_NOTEBOOK_PLUS_ACTIVITY, SharePrivilege.READ_NOTE);
                            break;
                        case 1:
                            listener.onPermissionSelected(NotebookPermissionType.MODIFY_NOTEBOOK_PLUS_ACTIVITY, SharePrivilege.MODIFY_NOTE);
                            break;
                        case 2:
                            listener.onPermissionSelected(NotebookPermissionType.FULL_ACCESS, SharePrivilege.FULL_ACCESS);
                            break;
                        default:
                            listener.onPermissionSelected(NotebookPermissionType.READ_NOTEBOOK_PLUS_ACTIVITY, SharePrivilege.READ_NOTE);
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                PermissionListener listener = PermissionsSpinner.this.permissionListener;
                if (listener != null) {
                    listener.onPermissionSelected(NotebookPermissionType.READ_NOTEBOOK_PLUS_ACTIVITY, SharePrivilege.READ_NOTE);
                }
            }
        });
    }

    public interface PermissionListener {
        void onPermissionSelected(NotebookPermissionType notebookPermissionType, SharePrivilege sharePrivilege);
    }
}
