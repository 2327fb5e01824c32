package com.evernote.ui;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.util.DisplayUtil;
import com.obnevio.R;

/**
 * Check box preference that uses the app's preference layout and gets a card background based on
 * its position in the list, like EvernoteSwitchPreference.
 */
public class EvernoteCheckBoxPreference extends CheckBoxPreference {

    public EvernoteCheckBoxPreference(Context context) {
        super(context);
    }

    public EvernoteCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = onCreateView(parent);
        }
        // The position among the adapter's check box items gives the card background.
        ListAdapter listAdapter = ((ListView) parent).getAdapter();
        int count = listAdapter.getCount();
        int position = -1;
        for (int i = 0; i < count; i++) {
            if (listAdapter.getItem(i) instanceof EvernoteCheckBoxPreference) {
                if (listAdapter.getItem(i) == this) {
                    position = i;
                    break;
                }
            }
        }

        EvernotePreferenceActivity.applyCardBackground(getContext(), convertView, position, count);

        onBindView(convertView);
        return convertView;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        setLayoutResource(R.layout.evernote_preference);
        View v = super.onCreateView(parent);

        ViewGroup widgetFrame = (ViewGroup) v.findViewById(R.id.widget_frame);
        if (widgetFrame != null) {
            if (getWidgetLayoutResource() != 0) {
                DisplayUtil.getLayoutInflater(getContext()).inflate(getWidgetLayoutResource(), widgetFrame);
            } else {
                widgetFrame.setVisibility(View.GONE);
            }
        }

        return v;
    }
}
