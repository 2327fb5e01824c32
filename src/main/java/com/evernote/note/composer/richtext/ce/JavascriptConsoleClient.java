/*
 * Forwards messages from the web page's console to the app log under the "Javascript" tag, turning
 * console levels into Android log priorities. Null messages and those of 200 characters or more
 * are not logged, and the method reports every message as handled.
 */
package com.evernote.note.composer.richtext.ce;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;

import logging2.Logger2;

public class JavascriptConsoleClient extends WebChromeClient
{
    protected final static Logger2 LOG = Logger2.forTag("Javascript");


    @Override
    public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage)
    {
        String message = consoleMessage.message();
        // Long messages are skipped whole, not truncated.
        if (message != null && message.length() < 200) {
            int priority = Log.DEBUG;
            switch (consoleMessage.messageLevel()) {
                case DEBUG:
                    break;

                case WARNING:
                    priority = Log.WARN;
                    break;

                case ERROR:
                    priority = Log.ERROR;
                    break;

                // Levels other than debug, warning and error, such as tip and log, are logged at
                // info.
                default:
                    priority = Log.INFO;
                    break;
            }
            LOG.log(priority, consoleMessage.message());
        }

        return true; // no further dispatch
    }


}
