/*
 * Holds an integer bounding box and the sindex of one dot; toString joins the four edges with no
 * separators between them, then appends the index.
 */
package com.midera.tqlpencomm.bean;

public class DotBounds {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int index;//点的sindex

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("").append(left);
        sb.append("").append(top);
        sb.append("").append(right);
        sb.append("").append(bottom);
        sb.append(", index=").append(index);
        return sb.toString();
    }
}
