/*
 * Pairs a label string with an integer type code.
 */
package app.note.model;

public class TypedLabel
{
    public String label;
    public int type;
}
