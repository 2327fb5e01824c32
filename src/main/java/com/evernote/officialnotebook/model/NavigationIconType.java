package com.evernote.officialnotebook.model;

/** The navigation icon an official notebook page asks for (NotebookJsBridge.setNavigationIconType). */
public class NavigationIconType {
    public int type;
}
