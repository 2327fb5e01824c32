package com.evernote.util.callback;

/**
 * Receives the result of an asynchronous call (an editor command's value, a lookup's result).
 */
@FunctionalInterface
public interface ResultCallback<T> {
    void accept(T result);
}
