/*
 * Supplies the rows of a privilege picker list: three rows, each showing an icon, title and
 * description taken from parallel arrays at the same position. The privilege code given to the
 * constructor picks one row to highlight, and getView paints that row with the select color and
 * every other row with the unselect color.
 */
package com.evernote.sharing.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevio.R;

public class EditPrivilegeAdapter extends BaseAdapter {
    private Context context;
    private String[] titles;
    private String[] descriptions;
    private int[] icons;
    /**
     * Index of the highlighted row, from 0 to 2; only the constructor assigns it.
     */
    private int selectedPrivilege;

    public EditPrivilegeAdapter(Context context, int privilege) {
        this.context = context;
        // 0 selects row 2, 1 selects row 1, and any other value selects row 0.
        if (privilege == 0) {
            selectedPrivilege = 2;
        } else if (privilege == 1) {
            selectedPrivilege = 1;
        } else {
            selectedPrivilege = 0;
        }
        // Both string arrays are indexed by the row position, so each needs at least three entries
        // or getView throws ArrayIndexOutOfBoundsException.
        titles = context.getResources().getStringArray(R.array.edit_privilege_title);
        descriptions = context.getResources().getStringArray(R.array.edit_privilege_desc);
        icons = new int[]{R.drawable.ic_profile_edit_invitation,
                R.drawable.ic_profile_edit_editable,
                R.drawable.ic_profile_edit_read_only};
    }

    @Override
    public int getCount() {
        // The icon array sets the row count, which is always 3.
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the row's drawable resource id, boxed as an Integer.
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EditPrivilegeViewHolder viewHolder;
        // New views are inflated once and their child lookups are cached in the tag; a recycled
        // view reuses the cached holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_edit_privilege_popup, parent, false);
            viewHolder = new EditPrivilegeViewHolder();
            viewHolder.container = convertView.findViewById(R.id.profile_edit_privilege_container);
            viewHolder.icon = convertView.findViewById(R.id.profile_edit_privilege_icon);
            viewHolder.title = convertView.findViewById(R.id.profile_edit_privilege_title);
            viewHolder.desc = convertView.findViewById(R.id.profile_edit_privilege_desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EditPrivilegeViewHolder) convertView.getTag();
        }
        viewHolder.icon.setImageResource(icons[position]);
        viewHolder.title.setText(titles[position]);
        viewHolder.desc.setText(descriptions[position]);
        // Both branches set a color because a recycled view may still carry the previous row's
        // highlight.
        if (selectedPrivilege == position) {
            viewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.popup_edit_privilege_select));
        } else {
            viewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.popup_edit_privilege_un_select));
        }
        return convertView;
    }

    public static class EditPrivilegeViewHolder {
        LinearLayout container;
        ImageView icon;
        TextView title;
        TextView desc;
    }
}
