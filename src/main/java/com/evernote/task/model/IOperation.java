/*
 * Contract for objects that report an integer operation code.
 */
package com.evernote.task.model;

public interface IOperation {
    public int getOperation();
}
