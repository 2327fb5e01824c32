package enml;

/** How HtmlSerializer writes a note's HTML. */
public class HtmlOptions {

    /** To-dos are written as checkboxes the reader can tick; when false they are disabled. */
    public boolean checkboxesEnabled = true;
}
