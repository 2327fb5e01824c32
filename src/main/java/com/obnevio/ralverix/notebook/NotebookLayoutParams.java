/*
 * Holds a grid layout's offsets, column and row counts and spacing, copied once from the matching
 * constructor arguments into public fields that callers read and change freely.
 */
package com.obnevio.ralverix.notebook;

public class NotebookLayoutParams {
    public float offsetX;
    public float offsetY;
    public int columnCount;
    public int rowCount;
    public int spacing;

    public NotebookLayoutParams(int width, int height, float offsetX, float offsetY, int columnCount, int rowCount, int space, int count, int recent, int delete) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.spacing = space;

    }
}
