package com.evernote.ui.helper;

/**
 * What a note list is built from: the provider URI it queries and the selection it applies.
 */
public interface ListOptions {

    String getSelection();

    String getUri();
}
