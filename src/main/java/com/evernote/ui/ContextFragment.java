/*
 * Shows context for a single note, meaning related notes and related content, as clickable cards.
 * onCreateView inflates the layout, wires card clicks, reads the note guid and its linked, deleted
 * and business flags from the pending or activity intent, and starts a background thread. That
 * thread reads the note's USN from the database, uses a cached context result when one exists, and
 * otherwise asks ContextManager for one. Results are posted to the main thread through
 * ContextResultsRunnable, while empty results and errors go to showNoContextFound. The toolbar
 * menu opens a FAQ page or the context settings screen.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.evernote.client.tracker.Tracker;
import com.evernote.context.ContextCache;
import com.evernote.context.ContextCard;
import com.evernote.context.ContextEducationCard;
import com.evernote.context.ContextManager;
import com.evernote.context.NoteContextContainer;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.HandlerUtil;
import com.obnevio.R;

import app.image.AccessType;
import app.image.Contact2;
import app.image.ContactType;
import app.image.Note;
import app.image.RelatedContent;
import app.model2.ContextResult;
import logging2.Logger2;

import java.net.URISyntaxException;

public class ContextFragment extends EvernoteFragment {

  protected static final Logger2 LOGGER = Logger2.forClass(ContextFragment.class);

  protected boolean isLinked;
  protected boolean isDeleted;
  protected boolean isBusiness;
  protected String noteGuid;
  /**
   * Opened on the background thread for the current note; only row 0 is read, and the cursor is
   * reset right after.
   */
  protected NoteListCursor contextHelper;
  protected View emptyView;
  protected ViewGroup rootView;
  protected NoteContextContainer contextContainer;
  protected ProgressBar progressBar;
  protected ContextEducationCard.EducationCardListener educationCardListener;

  /**
   * Picks one of two FAQ addresses depending on whether the account is a China account; a
   * malformed address is only logged.
   */
  protected void openContextFaq() {
    try {
      final boolean isForChina = getAccount().getAccountInfo().isChinaAccount();
      Intent i = Intent.parseUri(isForChina ? "https://www.notes-app.example/context/faq/?utm_source=" +
          "notes_app&utm_medium=android" : "https://notes-app.example/context-redirect?" +
          "utm_source=notes_app&utm_medium=android", 0);
      startActivity(i);
    } catch (URISyntaxException e) {
      LOGGER.debug("URISyntaxException thrown: ", e);
    }
  }

  @Override
  public String getScreenName() {
    return null;
  }

  @Override
  protected String getFragmentName() {
    return "ContextFragment";
  }

  @Override
  protected void onPrepareToolbarMenu(Menu menu) {
    if (menu == null) {
      return;
    }
    // The learn-more and settings items are forced enabled and visible, and items missing from the
    // menu are skipped.
    int[] showList = new int[] {
        R.id.btn_context_learn_more
      , R.id.btn_context_settings
    };

    for (int i = 0; i < showList.length; i++ ) {
      MenuItem mi = menu.findItem(showList[i]);
      if (mi != null) {
        mi.setEnabled(true);
        mi.setVisible(true);
      }
    }

    // Hide the "hide context cards" option.
    MenuItem mi = menu.findItem(R.id.btn_hide_context_cards);
    if (mi != null) {
      mi.setEnabled(false);
      mi.setVisible(false);
    }
  }
    
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intent intent;
    rootView = (ViewGroup) inflater.inflate(R.layout.fragment_context, container, false);
    setupToolbar((Toolbar) rootView.findViewById(R.id.toolbar));

    emptyView = rootView.findViewById(R.id.empty_view);
    contextContainer = (NoteContextContainer) rootView.findViewById(R.id.note_context_container);
    progressBar = (ProgressBar) rootView.findViewById(R.id.indeterminate_progress_bar);

    Tracker.trackPageView("/context");

    contextContainer.setOnContainerItemClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        // Clicks on anything other than a ContextCard are ignored.
        if (view instanceof ContextCard) {
          ContextCard contextCard = (ContextCard) view;

          // A card with a note opens that note
          final Note relatedNote = contextCard.getNote();
          // A card is treated as a note card only if its note has a guid; otherwise it is handled
          // as related content.
          if (relatedNote == null || !relatedNote.isSetGuid()) {
            // A related content card opens in an embedded view or in the browser,
            // depending on its access type.
            final RelatedContent firstRelated = contextCard.getRelatedContent();
            // Related content without a URL does nothing when clicked.
            if (firstRelated.isSetUrl()) {
              final String url = firstRelated.getUrl();
              final Uri relatedUri = Uri.parse(url);

              // Embedded-view content opens in WebActivity, with the card's access type, content
              // type, title, URLs, source, date and tracking dimensions passed as extras.
              if (firstRelated.getAccessType() == AccessType.DIRECT_LINK_EMBEDDED_VIEW) {
                Intent related = WebActivity.createUriIntent(mActivity, relatedUri);
                related.putExtra("EXTRA_CONTEXT_ACCESS_TYPE", firstRelated.getAccessType().getValue());
                related.putExtra("EXTRA_CONTEXT_CONTENT_TYPE", firstRelated.getContentType().getValue());
                related.putExtra("EXTRA_CONTEXT_TITLE", firstRelated.getTitle());
                related.putExtra("EXTRA_CONTEXT_VISIBLE_URL", firstRelated.getVisibleUrl());
                related.putExtra("EXTRA_CONTEXT_CLIP_URL", firstRelated.getClipUrl());
                related.putExtra("EXTRA_CONTEXT_SOURCE_NAME", firstRelated.getSourceName());
                related.putExtra("EXTRA_CONTEXT_DATE", firstRelated.getDate());
                related.putExtra("EXTRA_CONTEXT_CUSTOM_DIMENSIONS", contextCard.getContextItemWrapper().toBundle());

                Contact2 contact = firstRelated.getContact();
                // Contact id and name are added only when a contact exists and has the type
                // checked here.
                if (contact != null && contact.getType() == ContactType.EVERNOTE) {
                  related.putExtra("EXTRA_CONTEXT_CONTACT_ID", contact.getId());
                  related.putExtra("EXTRA_CONTEXT_CONTACT_NAME", contact.getName());
                }

                Tracker.trackEvent("context", "context_card_open_in_embedded_view",
                    relatedUri.toString(), contextCard.getContextItemWrapper().toMap());
                startActivity(related);
              } else {
                Tracker.trackEvent("context", "context_card_open_in_browser", relatedUri.toString(),
                    contextCard.getContextItemWrapper().toMap());
                try {
                  // The URL is parsed as an intent and reduced to a plain browsable view:
                  // component and selector are cleared and all URI permission grant flags are
                  // removed, so the link can neither target a specific component nor pass on URI
                  // access.
                  Intent i = Intent.parseUri(url, 0);
                  i.addCategory(Intent.CATEGORY_BROWSABLE);
                  i.setComponent(null);
                  i.setSelector(null);
                  i.setFlags(i.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                      | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                      | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                      | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                  startActivity(i);
                } catch (URISyntaxException ex) {
                  LOGGER.debug(" Exception while startActivity():", ex);
                }
              }
            }
          }
          else {
            Tracker.trackEvent("context", "context_card_open_note",
                "context_card_open_note", contextCard.getContextItemWrapper().toMap());
            // getViewNoteIntent may return null, in which case the click does nothing; otherwise
            // starting the activity is posted to the main thread.
            Intent i = getAccount().getUiHelper().getViewNoteIntent(relatedNote.getGuid(), true);
            if (i!=null) {
              HandlerUtil.runOnMainThread(new StartIntentRunnable(ContextFragment.this, i));
            }
          }

        }
      }
    });

    // An inactive account closes the screen before any intent is read or any thread is started.
    if(!getAccount().isActive()){
      finishActivity();
      return rootView;
    }

    // A pending intent takes precedence, and the activity's launch intent is the fallback.
    if(pendingIntent == null) {
      pendingIntent = mActivity.getIntent();
    }
    intent = pendingIntent;

    noteGuid = intent.getStringExtra("EXTRA_GUID");
    isLinked = intent.getBooleanExtra("EXTRA_IS_LINKED", false);
    isDeleted = intent.getBooleanExtra("EXTRA_IS_DELETED", false);
    isBusiness = intent.getBooleanExtra("EXTRA_IS_BUSINESS", false);

    // Without a guid there is no note to look up, so the screen closes.
    if (TextUtils.isEmpty(noteGuid)) {
      finishActivity();
      LOGGER.error("GUID is empty, finishing... ", null);
      return rootView;
    }
    else {
      // Start a thread to read the note from the DB and fetch its context
      new Thread(new Runnable() {
        @Override
        public void run() {
          // Only row 0 is read for the note's USN, and the finally block resets the cursor even
          // when getUsn throws, in which case the exception ends this thread.
          contextHelper = NoteListCursor.openWithPath(
                  getAccount(),
                  ProviderContract.getNoteUri(isDeleted, isLinked),
                  noteGuid);

          int usn;
          try {
            usn = contextHelper.getUsn(0);
          } finally {
            contextHelper.reset();
          }

          // A cached result for this guid and USN, if present, is used without contacting the
          // service.
          final ContextResult contextResult = ContextCache.getInstance().getCachedResult(noteGuid, usn);
          if (contextResult != null) {
            LOGGER.debug("startContext - found valid cached result for note guid, "+ noteGuid +". Proceeding to use that now", null);
            // Notes and related content are counted together, and a null list counts as 0; for
            // example, 0 notes and 2 related items give 2, which is enough to show results.
            int count = 0;
            if (contextResult.getNotes() != null) {
              count += contextResult.getNotes().size();
            }
            if (contextResult.getRelatedContent() != null) {
              count += contextResult.getRelatedContent().size();
            }
            if (count > 0) {
              LOGGER.debug("updateViewsForContextFound", null);
              HandlerUtil.runOnMainThread(new ContextResultsRunnable(ContextFragment.this, contextResult));
            } else {
              showNoContextFound();
            }
          } else {
            // Otherwise request the context from the service
            ContextManager.getInstance().requestContext(
              ContextFragment.this.getAccount(),
              noteGuid,
              usn,
              isBusiness,
              new ContextManager.ContextCallback() {

              @Override
              public void onResult(String clientRequestId, ContextResult result) {
                LOGGER.debug("updateViewsForContextFound", null);
                HandlerUtil.runOnMainThread(new ContextResultsRunnable(ContextFragment.this, result));
              }

              @Override
              public void onError(String clientRequestId) {
                showNoContextFound();
              }

              @Override
              public void onNoResult(String clientRequestId) {
                showNoContextFound();
              }
            });
          }
        }
      }).start();
    }


    return rootView;
  }

  /**
   * Safe to call from a background thread because the view changes are posted to the main thread;
   * it shows the empty view and hides the progress bar.
   */
  protected void showNoContextFound() {
    LOGGER.debug("updateViewsForNoContextFound", null);
    Tracker.trackEvent("context", "context_result_displayed", "context_no_results");
    HandlerUtil.runOnMainThread(new Runnable(){
      @Override
      public void run() {
        emptyView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
      }});
  }

  @Override
  public Dialog buildDialog(final int dialogId, final int arg1) {
    // Dialog 5776 is the context education dialog with a dismiss button, and every other id goes
    // to the superclass.
    switch (dialogId) {
      case 5776:
        return ContextManager.createEducationDialog(mActivity, R.string.dismiss);
      default:
        return super.buildDialog(dialogId, arg1);
    }
  }

  @Override
  public int getOptionsMenuResId() {
    return R.menu.context_header_menu;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case R.id.btn_context_learn_more:
        openContextFaq();
        return true;
      case R.id.btn_context_settings:
        // Opens the preferences activity directly on ContextPreferenceFragment through
        // EXTRA_SHOW_FRAGMENT.
        Intent contextPrefIntent =  new Intent(mActivity, EvernotePreferenceActivity.class);
        contextPrefIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ContextPreferenceFragment.class.getName());
        startActivity(contextPrefIntent);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public int getDialogId() {
    return 5775;
  }
}
