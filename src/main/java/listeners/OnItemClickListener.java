package listeners;

import android.view.View;

/**
 * Told when a row of a list is tapped: the row's view and its adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
