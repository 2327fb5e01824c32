/*
 * Caps a snippet holder's content at two lines when its title spans several lines, else three;
 * getLineCount reflects the title only once it has been laid out.
 */
package com.evernote.ui.helper;

class SummaryLineUpdater implements Runnable {
  final NoteListAdapterSnippet.SnippetHolder holder;

  SummaryLineUpdater(NoteListAdapterSnippet adapter, NoteListAdapterSnippet.SnippetHolder paramSnippetHolder) {
    this.holder = paramSnippetHolder;
  }

  @Override
  public void run() {
    NoteListAdapterSnippet.SnippetHolder holder = this.holder;
    // A multi-line title leaves room for fewer content lines.
    holder.content.setMaxLines(holder.title.getLineCount() > 1 ? 2 : 3);
  }
}
