/*
 * Installs a document into a PdfPageAdapter and notifies it of the data change;
 * PdfPageAdapter.setDocument posts it to the main-looper handler so both happen on the UI thread.
 */
package app.daltetro.pdfpreview;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

class DocumentUpdater implements Runnable {
  final PdfPageAdapter adapter;
  final SkitchMultipageDomDocument document;
  DocumentUpdater(final PdfPageAdapter adapter, final SkitchMultipageDomDocument document) {
    this.adapter = adapter;
    this.document = document;
  }

  @Override
  public void run() {
    adapter.document = document;
    adapter.notifyDataSetChanged();
  }
}
