package com.evernote.officialnotebook.model;

/** The note an official notebook page asks to save (NotebookJsBridge.saveNote, from the page's JSON). */
public class NoteInfo {
    public String title;
    /** The notebook to save into; empty means the account's default notebook. */
    public String notebookGuid;
    /** The note's body (ENML). */
    public String content;
}
