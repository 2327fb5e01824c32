package com.evernote.officialnotebook.model;

/** Whether the page wants the share icon shown (NotebookJsBridge.setShareIconVisibility). */
public class ShareIconVisibility {
    public boolean visibility;
}
