/*
 * Click listener for one tag: opens the topic list activity for the tag's name, then records a
 * click event with the name as tag_name.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.obnevio.discoveryinxiang.model.TagInfo;

import java.util.HashMap;
import java.util.Map;

class TagClickListener implements View.OnClickListener {
  final TagInfo tag;

  TagClickListener(EverhubTagsActivity activity, TagInfo tag) {
    this.tag = tag;
  }

  @Override public void onClick(View view) {
    // Opens the list using the context of the clicked view.
    EverhubTopicListActivity.startTagListActivity(view.getContext() , tag.name);
    Map<String, String> params = new HashMap<>();
    params.put("tag_name", tag.name);
    Tracker.trackEvent("discover", "shitang_tag", "click_tagpage_more", null, params);
  }
}
