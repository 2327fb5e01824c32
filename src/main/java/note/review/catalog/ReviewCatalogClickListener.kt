/*
 * Click listener bound to one catalog entry and its position. Each click forwards both to the
 * adapter's item callback, which is read at click time and skipped while unset.
 */
package note.review.catalog

import android.view.View
import app.review.NoteReviewMeta
import com.obnevio.noteReview.adapter.NoteReviewCatalogAdapter

class ReviewCatalogClickListener(
    private val adapter: NoteReviewCatalogAdapter,
    private val data: NoteReviewMeta,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.itemClickListener?.invoke(data, position)
    }
}
