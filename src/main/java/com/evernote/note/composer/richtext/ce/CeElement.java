/*
 * Base for elements whose int id is fixed at construction and which supply a script() string;
 * counter is one AtomicInteger shared by every subclass.
 */
package com.evernote.note.composer.richtext.ce;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class CeElement {

    protected CeElement(int id) {
        this.mId = id;
    }

    public int getId() {
        return mId;
    }

    abstract String script();

    public static final AtomicInteger counter = new AtomicInteger();

    private final int mId;
}
