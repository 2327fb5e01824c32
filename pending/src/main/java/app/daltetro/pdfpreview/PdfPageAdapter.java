/*
 * Adapter for a list of PDF page thumbnails, each row showing one page of a shared multipage
 * document. setDocument never writes the document directly; it posts a DocumentUpdater, so
 * replacing the document and notifying the list run on the main thread.
 */
package app.daltetro.pdfpreview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.views.pdf.SkitchedPDFThumbnailView;
import com.obnevio.R;

import listadapter.PositionAdapter;

/**
 * Adapter for the PDF page previews.
 */
public class PdfPageAdapter extends PositionAdapter {
  /**
   * Bound to the main looper and shared by every adapter instance, so posted updates always run on
   * the UI thread.
   */
  private static final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Written only by DocumentUpdater; while null, every row's thumbnail is cleared.
   */
  SkitchMultipageDomDocument document = null;
  public PdfPageAdapter(final Context context) {
    super(context);
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.skchk_pdf_doc_page_preview, parent, false);
    }

    return super.getView(position, convertView, parent);
  }

  @Override
  public void bindView(final View view, int position) {
    super.bindView(view, position);

    final SkitchedPDFThumbnailView thumbnailView = view.findViewById(android.R.id.background);

    // When a position mapping exists, the row index is translated through it before choosing a
    // page.
    if (hasPositions()) {
      position = getPositions().get(position);
    }

    // The page request is the row position plus one, so row 0 asks getPage for page 1.
    position++;

    if (document != null) {
      thumbnailView.setDocument(document.getPage(position));
    } else {
      thumbnailView.setDocument(null);
    }
  }

  public void setDocument(final SkitchMultipageDomDocument document) {
    handler.post(new DocumentUpdater(this, document));
  }
}
