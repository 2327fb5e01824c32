/*
 * Wraps one value in a public field that any holder can reassign.
 */
package com.evernote.util;

public class ValueHolder <T> {
    
    public T value;
    
    public ValueHolder (T value) {
        this.value = value;
    }

}
