package com.evernote.note.composer.richtext.ce;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The ids of the commands sent to the editor page, shared by every command builder: each id is
 * taken once, so the page's answer (commandExecuted, sendData, ...) finds its callback by it.
 */
final class CommandCounter {
    static final AtomicInteger counter = new AtomicInteger();

    private CommandCounter() {
    }
}
