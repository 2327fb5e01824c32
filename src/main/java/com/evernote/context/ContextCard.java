package com.evernote.context;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.ThumbnailLoader;
import com.evernote.ui.rounded.RoundedImageView;
import com.evernote.util.AccountUtils;
import com.evernote.util.ImageLoader;
import com.evernote.util.TimeUtils;
import com.evernote.publicinterface.ProviderContract;
import com.obnevio.R;

import app.image.Note;
import app.image.RelatedContent;
import logging2.Logger2;

/**
 * View which represents a single piece of Related Content or a note, including its two sets of
 * texts (title and subtitle) and its media items (author photo, thumbnails, source icons).
 */
public class ContextCard extends LinearLayout {

    /**
     * Single logger shared by every card instance.
     */
    private static final Logger2 log = Logger2.forTag("ContextCard");

    private TextView titleTextView;

    private TextView subtitleTextView;

    protected View thumbnailView;

    protected ImageView imageView;

    private RoundedImageView roundedImageView;

    private AvatarImageView avatarImageView;

    private View sourceView;

    private TextView sourcePuckTextView;

    private RoundedImageView sourceImageView;

    private TextView sourceTextView;

    private Context context;

    private RelatedContent relatedContent;

    private Note note;

    private ContextItemWrapper contextItemWrapper;

    // ImageLoadListener for loading images from the web; the last argument selects the image shape
    private ImageLoader.ImageLoadListener imageLoadListener = new ImageLoader.ImageLoadListener() {
        // The last argument is a shape code. 3 makes the view an oval and 2 rounds its corners.
        // Any other value, such as the 1 used for plain thumbnails, leaves the shape unchanged.
        // Codes 2 and 3 require the target to be a RoundedImageView, otherwise the cast throws.
        @Override
        public void onImageLoaded(String url, ImageView view, Bitmap bitmap, int args) {
            final Resources resources = getResources();

            Drawable drawable = new BitmapDrawable(resources, bitmap);

            if (args == 3) {
                RoundedImageView roundedImageView = (RoundedImageView) view;
                roundedImageView.setOval(true);

            } else if (args == 2) {
                RoundedImageView roundedImageView = (RoundedImageView) view;
                roundedImageView.setCornerRadius(resources.getDimension(R.dimen.context_favicon_corner_radius));
            }

            // The shape is configured before the drawable is set, so the bitmap is drawn with the
            // final outline.
            view.setImageDrawable(drawable);
        }

        // Failures are ignored. No placeholder is set and visibility is not changed here.
        @Override
        public void onImageLoadFailed(String s, ImageView imageView, int i) {
        }
    };

    // ThumbnailCallback for loading note thumbnails from our local cache
    private ThumbnailLoader.ThumbnailCallback thumbnailListener = new ThumbnailLoader.ThumbnailCallback() {
        @Override
        public void onThumbnailReady(final Bitmap bitmap) {
            // A null bitmap is dropped, so the thumbnail stays hidden. post() moves the view
            // changes onto the UI thread, whichever thread delivers the bitmap.
            if (bitmap != null)
                post(new Runnable() {
                    @Override
                    public void run() {
                        final Resources resources = getResources();

                        Drawable drawable = new BitmapDrawable(resources, bitmap);
                        imageView.setImageDrawable(drawable);

                        // For notes, the thumbnail container becomes visible only once a bitmap
                        // arrives. Related content shows it before the download starts.
                        thumbnailView.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
        }
    };


    public ContextCard(Context context) {
        super(context);
    }


    /**
     * Super constructor.
     *
     * @param context application context.
     * @param attrs   custom view attributes.
     */
    public ContextCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Super constructor.
     *
     * @param context application context.
     * @param attrs   custom view attributes.
     */
    public ContextCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Grab sub-views. Called lazily by the update methods before the sub-views are first used.
     */
    private void findViews() {
        // All sub-views are looked up together. The update methods use titleTextView being null as
        // the sign that this has not run yet.
        titleTextView = findViewById(R.id.title_text_view);
        subtitleTextView = findViewById(R.id.subtitle_text_view);
        thumbnailView = findViewById(R.id.context_card_thumbnail_view);
        imageView = findViewById(R.id.context_card_image_view);
        roundedImageView = findViewById(R.id.context_card_rounded_image_view);
        avatarImageView = findViewById(R.id.avatar_image_view);
        sourceView = findViewById(R.id.source_view);
        sourcePuckTextView = findViewById(R.id.source_puck_text_view);
        sourceImageView = findViewById(R.id.source_image_view);
        sourceTextView = findViewById(R.id.source_text_view);
    }


    /**
     * Accessor method for getting the {@link ContextItemWrapper} contained by this view.
     *
     * @return the {@link ContextItemWrapper}.
     */
    public ContextItemWrapper getContextItemWrapper() {
        return contextItemWrapper;
    }


    /**
     * Accessor method for getting the note contained by this view. Null unless
     * {@link #updateWithNote(Context, Note, boolean, boolean)} has been called.
     *
     * @return the note contained by this view
     */
    public Note getNote() {
        return note;
    }


    /**
     * Accessor method for getting the {@link RelatedContent} contained by this view. Null unless
     * {@link #updateWithRelatedContent(Context, RelatedContent)} has been called.
     *
     * @return the {@link RelatedContent} contained by this view
     */
    public RelatedContent getRelatedContent() {
        return relatedContent;
    }


    /**
     * Handle show/hide and set texts, photos, icons, etc.
     *
     * @param context        caller's context.
     * @param relatedContent the {@link RelatedContent} item to bind.
     */
    public void updateWithRelatedContent(Context context, RelatedContent relatedContent) {
        if (titleTextView == null) {
            findViews();
        }

        // cache params
        this.context = context;
        // relatedContent and its getSourceId() must not be null, because both are dereferenced
        // below. A note bound earlier is kept in the note field.
        this.relatedContent = relatedContent;

        // hide everything; we'll show the items as needed below
        sourceView.setVisibility(View.GONE);
        // Every optional view is reset to GONE because a card can be rebound to a different item.
        // The branches below only switch views on.
        sourcePuckTextView.setVisibility(View.GONE);
        sourceImageView.setVisibility(View.GONE);
        sourceTextView.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        roundedImageView.setVisibility(View.GONE);
        avatarImageView.setVisibility(View.GONE);

        // set title text
        titleTextView.setText(relatedContent.getTitle());

        // set subtitle text
        final String sourceId = relatedContent.getSourceId();

        // profiles and items without a date don't show the date
        if (sourceId.contains("profile.") || (relatedContent.getDate() == 0L)) {
            // This path shows only the teaser. getTeaser() must not be null when the source is a
            // Factiva one, because split() is called on it.
            final String teaser = relatedContent.getTeaser();

            // check to see if the source is from Factiva
            if (sourceId.contains("factiva")) {
                // log the teaser that we received
                log.debug("updateWithRelatedContent - Factiva source - teaser = " + teaser, null);

                // split the string at newline characters
                final String[] splitLines = teaser.split("\n");

                // split() drops trailing empty strings, so "A\n" yields one line and is shown
                // unchanged.
                if (splitLines.length < 2) {
                    // there are 0 or 1 lines; show the teaser as is
                    subtitleTextView.setText(teaser);

                } else {
                    // there are 2 or more lines; join them in pairs with "; ", one pair per line
                    final StringBuilder builder = new StringBuilder();

                    // Lines alternate between ending in "; " and "\n". For "A\nB\nC" the builder
                    // holds "A; B\nC; ", and for "A\nB\nC\nD" it holds "A; B\nC; D\n".
                    boolean isBuildingTitle = false;
                    for (String aSplitLine : splitLines) {
                        builder.append(aSplitLine);
                        builder.append(isBuildingTitle ? "\n" : "; ");
                        isBuildingTitle = !isBuildingTitle;
                    }

                    // pad short strings, then trim the trailing separator
                    if (builder.length() < 2) {
                        builder.append("  ");
                    }
                    // The flag is true after an odd number of lines, meaning the text ended with
                    // the two-character "; ". Otherwise it ended with the one-character "\n". In
                    // the examples this gives "A; B\nC" and "A; B\nC; D".
                    if (isBuildingTitle) {
                        // ended with "; "
                        subtitleTextView.setText(builder.toString().substring(0, builder.length() - 2));
                    } else {
                        // ended with "\n"
                        subtitleTextView.setText(builder.toString().substring(0, builder.length() - 1));
                    }

                }
            } else {
                subtitleTextView.setText(teaser); // for all other sources, simply set the subtitle

            }
        } else {
            // show the date, followed by the teaser or else the first author
            final String dateString = TimeUtils.formatWithFormatters(context, relatedContent.getDate());

            Spannable spannable;

            if (!TextUtils.isEmpty(relatedContent.getTeaser())) {
                // The date always comes first, because the color span below covers characters 0 to
                // dateString.length().
                spannable = Spannable.Factory.getInstance().newSpannable(dateString + "  " + relatedContent.getTeaser());

            } else if ((relatedContent.getAuthors() != null) && (relatedContent.getAuthors().size() > 0)) {
                // Only the first author is shown, and only when there is no teaser.
                spannable = Spannable.Factory.getInstance().newSpannable(dateString + " | " + relatedContent.getAuthors().get(0));

            } else {
                spannable = Spannable.Factory.getInstance().newSpannable(dateString);
            }

            // Only the date prefix is colored. The separator and the teaser or author keep the
            // default text color.
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.list_note_date_text)), 0, dateString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            subtitleTextView.setText(spannable);
        }

        /// assemble the "puck"
        final LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // New LayoutParams are set on every bind, so the 8dp top and 10dp bottom margins replace
        // the 12dp/20dp used for business notes.
        params.setMargins(0, DisplayUtils.dpToPx(8.0F), 0, DisplayUtils.dpToPx(10.0F));
        sourceView.setLayoutParams(params);

        // The source row appears only when a source name exists. The name is upper-cased with the
        // default locale.
        if (relatedContent.getSourceName() != null) {
            sourceView.setVisibility(View.VISIBLE);
            sourceTextView.setVisibility(View.VISIBLE);
            sourceTextView.setTextAppearance(context, R.style.context_source);
            sourceTextView.setText(relatedContent.getSourceName().toUpperCase());

            if (relatedContent.getSourceFaviconUrl() != null) {
                // show the favicon
                sourceImageView.setVisibility(View.VISIBLE);
                // Shape code 2 gives the favicon rounded corners.
                ImageLoader.downloadImageToImageView(relatedContent.getSourceFaviconUrl(), sourceImageView, 2, imageLoadListener);

            } else {
                // no favicon; show a generic puck
                sourcePuckTextView.setVisibility(View.VISIBLE);
                // Without a favicon, a grey text puck stands in for the icon.
                sourcePuckTextView.setTextColor(Color.parseColor("#8c8c8c"));
            }
        }

        // check whether or not the item has an image; a contact photo takes precedence over thumbnails

        if ((relatedContent.getContact() != null) && (relatedContent.getContact().getPhotoUrl() != null)) {
            // grab photo from contact
            log.debug("updateWithRelatedContent - loading photo from Contact", null);

            // A contact photo wins over thumbnails, so thumbnails are not loaded when the contact
            // has a photo URL.
            thumbnailView.setVisibility(View.VISIBLE);
            avatarImageView.setVisibility(View.VISIBLE);
            avatarImageView.loadAvatar(relatedContent.getContact().getPhotoUrl());

        } else if ((relatedContent.getThumbnails() != null) && (relatedContent.getThumbnails().size() > 0)) {
            // profiles show their first thumbnail as an oval headshot
            if (relatedContent.getSourceId().contains("profile.")) {
                // log the action
                log.debug("updateWithRelatedContent - relatedContent.getThumbnails contains an item and source ID contains .profile", null);

                // Only the first thumbnail is used. Profiles get shape code 3, an oval.
                thumbnailView.setVisibility(View.VISIBLE);
                roundedImageView.setVisibility(View.VISIBLE);

                // download the related item
                ImageLoader.downloadImageToImageView(relatedContent.getThumbnails().get(0).getUrl(), roundedImageView, 3, imageLoadListener);

            } else {
                // not a profile; show the first thumbnail as a plain image
                log.debug("updateWithRelatedContent - relatedContent.getThumbnails contains an item but source ID does not contain .profile", null);

                thumbnailView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                // Shape code 1 leaves the plain ImageView unchanged.
                ImageLoader.downloadImageToImageView(relatedContent.getThumbnails().get(0).getUrl(), imageView, 1, imageLoadListener);
            }
        }
    }


    /**
     * Handle show/hide and set texts, photos, icons, etc.
     *
     * @param context        caller's context.
     * @param currentNote    the {@link Note} item to bind.
     * @param linked         whether or not the {@link Note} is linked.
     * @param isBusinessNote whether or not we're looking at a business notebook.
     */
    public void updateWithNote(Context context, Note currentNote, boolean linked, boolean isBusinessNote) {
        if (titleTextView == null) {
            findViews();
        }

        // cache the working note
        this.context = context;
        // The relatedContent field from an earlier bind is kept.
        this.note = currentNote;

        // hide everything; we'll show the items as needed below
        sourceView.setVisibility(View.GONE);
        sourcePuckTextView.setVisibility(View.GONE);
        sourceImageView.setVisibility(View.GONE);
        sourceTextView.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        roundedImageView.setVisibility(View.GONE);
        avatarImageView.setVisibility(View.GONE);

        // title text
        titleTextView.setText(currentNote.getTitle());

        // The cursor may be null. When it is not, it is reset at the end of this method, so every
        // read from it must come before that.
        NoteListCursor noteCursor = NoteListCursor.openWithPath(
                AccountUtils.accountManager().getActiveAccount(),
                ProviderContract.getNoteUri(false, linked),
                currentNote.getGuid()
        );

        // subtitle text
        final String dateString = TimeUtils.formatWithFormatters(context, currentNote.getUpdated());

        Spannable spannable;
        // An empty spannable clears the subtitle below.
        if (noteCursor == null) {
            spannable = Spannable.Factory.getInstance().newSpannable("");

        } else {
            final String snippet = noteCursor.getSnippet(0);
            if (!TextUtils.isEmpty(snippet)) {
                // The date is followed by two spaces and the snippet of the first cursor row.
                spannable = Spannable.Factory.getInstance().newSpannable(dateString + "  " + snippet);

            } else if (!TextUtils.isEmpty(dateString)) {
                spannable = Spannable.Factory.getInstance().newSpannable(dateString);

            } else {
                spannable = Spannable.Factory.getInstance().newSpannable("");
            }
        }

        if (!TextUtils.isEmpty(spannable.toString())) {
            // At this point the text starts with dateString, so the span colors just the date. An
            // empty date gives a zero-length span.
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.list_note_date_text)), 0, dateString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            subtitleTextView.setText(spannable);
            subtitleTextView.setVisibility(View.VISIBLE);
        } else {
            subtitleTextView.setText("");
        }

        if (noteCursor != null) {
            // Requests an 80x80 thumbnail. The result arrives through thumbnailListener, which
            // posts to the UI thread.
            ThumbnailLoader.getSnippetThumbnailAsync(context,
                    noteCursor.getGuid(0),
                    linked,
                    noteCursor.getThumbnailMime(0),
                    noteCursor.getResGuid(0),
                    noteCursor.getBitMask(0),
                    noteCursor.getUsn(0),
                    80, 80,
                    thumbnailListener
            );
        }

        // (optional) author info
        log.debug("updateWithRelatedNote - note is business note = " + isBusinessNote, null);

        // getAttributes() must not be null.
        final String currentNoteAuthor = currentNote.getAttributes().getAuthor();
        // The author is shown only for business notes with a non-empty author.
        if (isBusinessNote && !TextUtils.isEmpty(currentNoteAuthor)) {
            sourceTextView.setText(currentNoteAuthor);
            sourceTextView.setTextAppearance(context, R.style.snippet_description_bright_blue);
            sourceView.setVisibility(View.VISIBLE);
            sourceTextView.setVisibility(View.VISIBLE);
        }

        // business notes show a colored puck
        if (isBusinessNote) {
            // Business notes get a blue puck. Their margins are 12dp top and 20dp bottom, versus
            // 8dp/10dp for related content.
            sourcePuckTextView.setTextColor(Color.parseColor("#3fbaff"));

            // assemble the "puck"
            final LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, DisplayUtils.dpToPx(12.0F), 0, DisplayUtils.dpToPx(20.0F));
            sourceView.setLayoutParams(params);

            sourceView.setVisibility(View.VISIBLE);
            sourcePuckTextView.setVisibility(View.VISIBLE);
        }

        if (noteCursor != null) {
            // The reset happens after the last read from the cursor above.
            noteCursor.reset();
        }
    }


    /**
     * Public method for setting the {@link ContextItemWrapper} within this view.
     *
     * @param wrapper the {@link ContextItemWrapper} to attach to this view.
     */
    public void setContextItemWrapper(ContextItemWrapper wrapper) {
        contextItemWrapper = wrapper;
    }
}
