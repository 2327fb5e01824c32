package com.evernote.note.composer.richtext;

import android.view.View;

import com.evernote.note.composer.richtext.formatbar.FormatBarState;
import com.obnevio.R;

/**
 * The note editor's format bar: holds its buttons (found by the ids the composer's click listener
 * handles), which the composer marks activated/enabled from the editor's style state, and shows or
 * hides the bar around the text selection menu.
 */
public class RichTextBarController {

    private final View bar;

    public final View boldButton;
    public final View italicButton;
    public final View underlineButton;
    public final View strikeButton;
    public final View highlightButton;
    public final View superscriptButton;
    public final View subscriptButton;
    public final View unorderedListButton;
    public final View orderedListButton;
    public final View todoButton;
    public final View outdentButton;
    public final View indentButton;
    /** Shows whether the selection is in a link (native editor spans); no command of its own. */
    public final View linkButton;
    /** Shows whether the caret is in a heading; no command of its own. */
    private final View headingButton;

    /** Told when the bar comes up or goes away. */
    public interface VisibilityListener {
        void onVisibilityChanged(FormatBarState oldState, FormatBarState newState);
    }

    private VisibilityListener visibilityListener;

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    /** Shows or hides the bar; the listener hears a change of state. */
    private void setBarVisibility(int visibility) {
        FormatBarState oldState = FormatBarState.of(bar.getVisibility());
        bar.setVisibility(visibility);
        FormatBarState newState = FormatBarState.of(visibility);
        if (oldState != newState && visibilityListener != null) {
            visibilityListener.onVisibilityChanged(oldState, newState);
        }
    }

    /** @param clickListener the composer's {@link RichTextComposer#createClickListener()} */
    public RichTextBarController(View bar, View.OnClickListener clickListener) {
        this.bar = bar;
        boldButton = bar.findViewById(R.id.bold);
        italicButton = bar.findViewById(R.id.italic);
        underlineButton = bar.findViewById(R.id.underline);
        strikeButton = bar.findViewById(R.id.strikethrough);
        highlightButton = bar.findViewById(R.id.highlight);
        superscriptButton = bar.findViewById(R.id.superscript);
        subscriptButton = bar.findViewById(R.id.subscript);
        unorderedListButton = bar.findViewById(R.id.bullet);
        orderedListButton = bar.findViewById(R.id.numbered_bullet);
        todoButton = bar.findViewById(R.id.checkbox);
        outdentButton = bar.findViewById(R.id.indent_left);
        indentButton = bar.findViewById(R.id.indent_right);
        linkButton = bar.findViewById(R.id.link);
        headingButton = bar.findViewById(R.id.heading);
        View[] commands = {boldButton, italicButton, underlineButton, strikeButton, highlightButton,
                superscriptButton, subscriptButton, unorderedListButton, orderedListButton, todoButton,
                outdentButton, indentButton};
        for (View button : commands) {
            button.setOnClickListener(clickListener);
        }
    }

    /** Sets the heading mark; the editor's style state resets it, its heading state sets it. */
    public void resetHeading(boolean activated) {
        headingButton.setActivated(activated);
    }

    /**
     * Clears the style marks (after the note was shared as a picture); the editor's next style
     * state sets them again.
     */
    public void reset() {
        View[] marks = {boldButton, italicButton, underlineButton, strikeButton, highlightButton,
                superscriptButton, subscriptButton, unorderedListButton, orderedListButton, todoButton,
                outdentButton, indentButton, linkButton, headingButton};
        for (View mark : marks) {
            mark.setActivated(false);
        }
    }

    /** The caret is in a bulleted list. */
    public void insertUnorderedList() {
        unorderedListButton.setActivated(true);
    }

    /** The caret is in a numbered list. */
    public void insertOrderedList() {
        orderedListButton.setActivated(true);
    }

    /**
     * The text selection menu opens: the bar is shown or hidden while it stands; the returned
     * runnable (run when the menu closes) puts the bar's visibility back.
     */
    public Runnable startSelectionMode(boolean showBar) {
        final int previous = bar.getVisibility();
        setBarVisibility(showBar ? View.VISIBLE : View.GONE);
        return () -> setBarVisibility(previous);
    }

    /** The selection menu's Format item: brings the bar up. */
    public void onFormatItemClicked() {
        setBarVisibility(View.VISIBLE);
    }
}
