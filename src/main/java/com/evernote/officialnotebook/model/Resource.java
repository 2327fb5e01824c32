package com.evernote.officialnotebook.model;

/** One resource of the note an official notebook page saves (NotebookJsBridge.setNoteResource). */
public class Resource {
    /** Where the page took the resource from; its file name and extension name the saved file. */
    public String src;
    /** The resource's data, Base64. */
    public String value;
    /** The hash the note's body refers to the resource by. */
    public String hash;
}
