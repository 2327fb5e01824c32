/*
 * Supplies tag rows, each showing the tag text and a selected or unselected icon, where selection
 * is asked of the edit-tag fragment through the given checker. Rows are recycled with a
 * TagViewHolder stored as the view's tag, and TagSuggestionItemClickListener reads that holder
 * back to get the clicked label.
 */
package com.evernote.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnevio.R;

import java.util.List;


public class TagListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final TagEditDialogFragment.TagSelectionChecker selector;
    private final List<String> tags;

    /**
     * Holds a row's views so that a recycled row does not need findViewById again.
     */
    public static class TagViewHolder {
        TextView label;
        ImageView checkIcon;
    }

    public TagListAdapter(Context context, List<String> list, TagEditDialogFragment.TagSelectionChecker f_2Var) {
        this.inflater = LayoutInflater.from(context);
        this.selector = f_2Var;
        this.tags = list;
    }

    @Override // android.widget.BaseAdapter, android.widget.ListAdapter
    public boolean hasStableIds() {
        return true;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        List<String> list = this.tags;
        // A null list counts as zero rows, so the list asks getItem and getView for no position.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        return this.tags.get(i);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        // The position is used as the item ID.
        return i;
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        TagViewHolder tagViewHolder;
        // Without a recycled view, a row is inflated and a new holder is attached to it; otherwise
        // the holder stored when the row was built is reused.
        if (view == null) {
            view = this.inflater.inflate(R.layout.edit_tag_list_item, viewGroup, false);
            tagViewHolder = new TagViewHolder();
            tagViewHolder.label = (TextView) view.findViewById(R.id.text);
            tagViewHolder.checkIcon = (ImageView) view.findViewById(R.id.check);
            view.setTag(tagViewHolder);
        } else {
            tagViewHolder = (TagViewHolder) view.getTag();
        }
        String str = this.tags.get(i);
        TagEditDialogFragment.TagSelectionChecker checker = this.selector;
        // Selection is read again on every bind, so refreshing the list after a tag change updates
        // the icons.
        tagViewHolder.checkIcon.setImageResource(checker.fragment.isTagSelected(str) ? R.drawable.redesign_vd_shortcut_select : R.drawable.redesign_vd_shortcut_unselect);
        tagViewHolder.label.setText(str);
        return view;
    }
}
