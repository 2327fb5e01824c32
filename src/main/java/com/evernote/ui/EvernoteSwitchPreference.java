/*
 * A switch preference that inflates the shared evernote_preference layout and, when drawn in a
 * ListView, gives its row a card background chosen from its position among the adapter's items.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.util.DisplayUtil;
import com.obnevio.R;

public class EvernoteSwitchPreference extends SwitchPreference {

  public EvernoteSwitchPreference(Context context) {
    super(context);
  }

  public EvernoteSwitchPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EvernoteSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public EvernoteSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public View getView(View convertView, ViewGroup parent) {
    // A supplied convertView is reused; otherwise onCreateView builds one with the shared layout.
    if (convertView == null) {
      convertView = onCreateView(parent);
    }
    // Finds this preference's index among the adapter's EvernoteSwitchPreference items. It stays
    // -1 if there is no match.
    // Requires parent to be a ListView.
    ListAdapter listAdapter = ((ListView) parent).getAdapter();
    int count = listAdapter.getCount();
    int position = -1;
    // Matches by identity and records the adapter index, so position and count both cover all
    // adapter items. Example: this preference at index 2 of 5 items gives applyCardBackground
    // position 2 and count 5.
    for (int i = 0; i < count; i++) {
      if ((listAdapter.getItem(i) instanceof EvernoteSwitchPreference)) {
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
    // Set before super.onCreateView so the superclass inflates the shared layout.
    setLayoutResource(R.layout.evernote_preference);
    View v = super.onCreateView(parent);

    ViewGroup widgetFrame = (ViewGroup) v.findViewById(R.id.widget_frame);
    if (widgetFrame != null) {
      // A widget layout resource of 0 means none, so the frame is hidden and takes no space.
      if (getWidgetLayoutResource() != 0) {
        DisplayUtil.getLayoutInflater(getContext()).inflate(getWidgetLayoutResource(), widgetFrame);
      } else {
        widgetFrame.setVisibility(View.GONE);
      }
    }

    return v;
  }


}
