/*
 * Holds the text, key and click handler for one row of a list.
 */
package app.note.model;

import android.view.View;

public class ListRow {
    public String title;
    public String subtitle;
    public String key;
    public View.OnClickListener clickListener;
}
