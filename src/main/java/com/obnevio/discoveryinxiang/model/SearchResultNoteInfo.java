/*
 * Search hit that extends NoteFeedsItem with highlight fragments. It returns the title and
 * description as HTML-parsed Spanned text, falling back to the plain field when there are no
 * fragments.
 */
package com.obnevio.discoveryinxiang.model;

import android.text.Html;
import android.text.Spanned;


import com.evernote.util.StringUtils2;

import java.util.List;

public class SearchResultNoteInfo extends NoteFeedsItem {

    public int id;

    public List<String> highlightTitleFragments;

    public List<String> highlightContentFragments;

    /**
     * Returns blogNoteId, not the id field, so a value set directly on id is not seen here.
     */
    public int getId() {
        return blogNoteId;
    }

    /**
     * Writes both fields so the inherited blogNoteId and this class's id agree.
     */
    public void setId(int id) {
        this.blogNoteId = id;
        this.id = id;
    }

    public Spanned getSpannedTitle() {
        return getSpannedString(highlightTitleFragments, title);
    }

    public Spanned getSpannedDescription() {
        return getSpannedString(highlightContentFragments, description);
    }

    /**
     * Joins fragments in order with "..." between them, then parses the result as HTML. For
     * example, ["a","b","c"] becomes "a...b...c". A null or empty list, or fragments that join to
     * an empty string, fall back to defaultValue.
     */
    private Spanned getSpannedString(List<String> highLightFragments, String defaultValue) {
        String tmp = "";
        if (highLightFragments != null && highLightFragments.size() > 0) {
            for (int i = 0, j = highLightFragments.size(); i < j; i++) {
                tmp = new StringBuilder().append(tmp).append(highLightFragments.get(i)).toString();
                if (i < j - 1) {
                    tmp = tmp + "...";
                }
            }
        }
        return Html.fromHtml(!StringUtils2.isEmpty(tmp) ? tmp : defaultValue);
    }
}
