/*
 * RxJava error consumer that logs a drag-and-drop text insertion failure at error level.
 */
package com.evernote.ui;

public final class DragDropErrorConsumer implements io.reactivex.functions.Consumer
{
    public static final DragDropErrorConsumer INSTANCE = new DragDropErrorConsumer();

    @Override
    public final void accept(Object obj)
    {
        Throwable it = (Throwable) obj;
        // The Throwable is joined to the message as a string, and null is passed as the separate
        // throwable argument.
        NewNoteFragment.LOG.error("addTextFromDragDrop doOnError:::" + it, null);
    }

    private DragDropErrorConsumer()
    {
    }
}
