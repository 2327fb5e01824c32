/*
 * Shows a list of note sort orders and returns the one tapped as an activity result. OPTIONS holds
 * every order under a fixed id. onCreate copies it, drops the entries the launch intent rules out
 * (note size when linked, notebook when filtering by notebook, relevance unless opened from search
 * while online), and converts the incoming id to a row position. The adapter highlights that
 * position, and the click listener maps a tapped row back to its id, posts it on RxBus when opened
 * from search, and finishes with RESULT_OK.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.obnevio.R;
import com.obnevio.search.bean.SearchRxBean;
import com.obnevio.task.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import com.obnevio.rxbus.RxBus;
import logging2.Logger2;

public class SortOptionSelectActivity extends EvernoteActivity
{
    /**
     * Insertion order fixes row order, so the ids that survive filtering always appear in
     * ascending order 0 to 5.
     */
    public static final LinkedHashMap<Integer, SortOption> OPTIONS =
            new LinkedHashMap<>();

    static
    {
        Logger2.forTag("SortOptionSelectActivity");
        OPTIONS.put(0,
                    new SortOption(R.drawable.vd_sort_by_recently_updated_icon,
                                   R.string.date_updated));
        OPTIONS.put(1,
                    new SortOption(R.drawable.vd_sort_by_date_icon,
                                   R.string.date_created));
        OPTIONS.put(2,
                    new SortOption(R.drawable.vd_sort_by_title_icon,
                                   R.string.title));
        OPTIONS.put(3,
                    new SortOption(R.drawable.vd_sort_by_notenook_icon,
                                   R.string.notebook));
        OPTIONS.put(4,
                    new SortOption(R.drawable.vd_sort_by_note_size_icon,
                                   R.string.note_size));
        OPTIONS.put(5,
                    new SortOption(R.drawable.vd_sort_by_recently_relevance_icon,
                                   R.string.sorted_by_relevance));
    }

    /**
     * Option ids in row order, pruned together with the map; used only to turn the incoming id
     * into a row position.
     */
    private ArrayList<Integer> optionIds = new ArrayList<>();

    protected boolean isLinked;

    protected boolean isFilterByNotebook;

    protected boolean isFromSearch;

    public SortOptionSelectActivity()
    {
        super();
        optionIds.add(0);
        optionIds.add(1);
        optionIds.add(2);
        optionIds.add(3);
        optionIds.add(4);
        optionIds.add(5);
    }

    /**
     * Row position to highlight, not an option id, once onCreate has converted it.
     */
    protected int selectIndex;

    @Override
    public void finish()
    {
        super.finish();
        // There is no enter animation; the closing screen shrinks and fades toward the centre.
        overridePendingTransition(0,
                                  R.anim.shrink_fade_out_center);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sort_option_list_dialog);
        Intent intent = getIntent();
        if (savedInstanceState == null)
        {
            // A fresh launch passes an option id, but saved state already holds a row position,
            // which is why the conversion below skips restored instances.
            this.selectIndex = intent.getIntExtra("SELECT_INDEX_EXTRA", 0);
        }
        else
        {
            this.selectIndex = savedInstanceState.getInt("SELECT_INDEX_EXTRA", 0);
        }
        this.isLinked = intent.getBooleanExtra("SELECT_IS_LINKED", false);
        this.isFilterByNotebook = intent.getBooleanExtra("SELECT_IS_FILTER_BY_NOTEBOOK", false);
        this.isFromSearch = intent.getBooleanExtra("SELECT_IS_FROM_SEARCH", false);


        LinkedHashMap<Integer, SortOption> optionMap = new LinkedHashMap<>(OPTIONS);

        if (this.isLinked) {
            // remove(int) removes by position. Position 4 still holds id 4 here, and taking it out
            // first leaves id 3 at position 3 for the next block, so this order matters.
            optionMap.remove(4);
            optionIds.remove(4);
        }
        if (this.isFilterByNotebook) {
            optionMap.remove(3);
            optionIds.remove(3);
        }
        //isFromSearch 为true 表明是从搜索界面跳转过来的
        //isNetworkConnected为 true 表明已联网
        //联网且从搜索界面进入时才显示相关性排序入口
        if (!this.isFromSearch || !NetworkUtil.isNetworkConnected()) {
            optionMap.remove(5);
            // The Integer cast removes by value, because earlier removals may have moved id 5 to a
            // lower position.
            optionIds.remove((Integer) 5);
        }

        // Example: with the notebook filter on and opened from search while online, the ids are
        // [0,1,2,4,5], so an incoming id 4 becomes row 3.
        for (int i = 0; savedInstanceState == null && i < optionIds.size(); i++) {
            if (optionIds.get(i) == selectIndex) {
                selectIndex = i;
                break;
            }
        }

        ListView listView = findViewById(R.id.list);
        listView.setOnItemClickListener(new SortItemClickListener(optionMap));
        listView.setAdapter(new SortOptionAdapter(this, new ArrayList<>(optionMap.values())));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Writes the row position under the key that onCreate reads back from saved state.
        outState.putInt("SELECT_INDEX_EXTRA", this.selectIndex);
        outState.putBoolean("SELECT_IS_LINKED", this.isLinked);
    }

    class SortItemClickListener
            implements AdapterView.OnItemClickListener
    {
        private HashMap<Integer, SortOption> options;

        SortItemClickListener(HashMap<Integer, SortOption> options)
        {
            this.options = options;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Keys come out in LinkedHashMap insertion order, matching the adapter rows; with ids
            // [0,1,2,4,5], tapping row 3 returns 4.
            ArrayList<Integer> ids = new ArrayList<>(options.keySet());
            int sortIndex = ids.get(position);
            if (isFromSearch) {
                // A search screen receives the chosen order through RxBus as well as through the
                // activity result.
                RxBus.getDefault().post(new SearchRxBean(1, sortIndex));
            }
            Intent intent = new Intent();
            intent.putExtra("SELECT_INDEX_EXTRA", sortIndex);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private class SortOptionAdapter
            extends ArrayAdapter<SortOption>
    {
        private LayoutInflater inflater;

        SortOptionAdapter(Context context, List<SortOption> options)
        {
            super(context, 0, options);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // Recycled rows are reused and only rebound.
            if (view == null)
            {
                view = this.inflater.inflate(R.layout.sort_option_list_item, parent, false);
            }
            SortOption option = getItem(position);

            TextView text = view.findViewById(R.id.text);
            ImageView icon = view.findViewById(R.id.icon);

            text.setText(option.textRes);
            icon.setImageResource(option.iconRes);

            // The activated state marks the current order. It is set on every bind so a recycled
            // row does not keep an old highlight.
            view.setActivated(SortOptionSelectActivity.this.selectIndex == position);
            return view;
        }
    }

    /**
     * Pairs the icon and label resources for one sort order.
     */
    private static class SortOption
    {
        @StringRes
        int textRes;
        @DrawableRes
        int iconRes;

        SortOption(@DrawableRes int iconRes, @StringRes int textRes)
        {
            this.iconRes = iconRes;
            this.textRes = textRes;
        }
    }
}
