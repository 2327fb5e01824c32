package com.evernote.officialnotebook.model;

/** How many resources the page's note has (NotebookJsBridge.setNoteResourceAmount). */
public class ResourceAmount {
    public int resourceAmount;
}
