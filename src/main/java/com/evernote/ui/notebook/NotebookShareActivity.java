/*
 * Collects the email addresses of people to invite to a notebook and sends the invitations from a
 * worker thread. Addresses reach the shared emailAddresses list from typed text, from the share
 * button's leftover input or from a contact returned by EmailPickerFragment. After most additions,
 * and after each removal, the bubbles are redrawn through refreshBubbleField. Below the bubble
 * field the screen switches between a contacts panel holding the picker and a bottom area, driven
 * by the picker's suggestion count and by key events. The listeners are built in the constructor
 * but read views that onCreate binds. A NotebookSharingSession is created lazily, and linked
 * notebooks first load invitation restrictions behind a progress dialog.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.model2.NotebookSharingSettings;
import app.image.SharePrivilege;

import app.component.ComponentResolver;

import logging2.Logger2;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.ui.EmailPickerFragment;
import com.evernote.ui.EmailPickerFragment.EmailContact;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.StringUtils2;
import com.evernote.util.ToastUtils;
import com.evernote.client.tracker.Tracker;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotebookShareActivity extends EvernoteFragmentActivity {
  protected FrameLayout fleCard;
  protected static final Logger2 LOG = Logger2.forClass(NotebookShareActivity.class);
  PluralFormatter plurals;
  protected String notebookGuid = null;
  protected String notebookName;
  /**
   * Read from EXTRA_IS_LINKED; passed to the sharing session and, when true, starts the
   * restrictions load.
   */
  protected boolean linked = false;
  /**
   * Invitee list shared by all entry paths; additions go through addEmailIfAbsent, which skips
   * case-insensitive duplicates.
   */
  protected ArrayList<String> emailAddresses = new ArrayList();
  protected EmailPickerFragment emailPickerFragment = null;
  /**
   * Set when a send starts; while set, further taps on the share button do nothing.
   */
  protected boolean inviting = false;
  protected NotebookSharingSession shareHelper;
  protected NotebookSharingSettings pendingSettings = null;
  /**
   * Defaults to FULL_ACCESS in the constructor.
   */
  protected SharePrivilege privilegeLevel;
  private RelativeLayout permissionPicker;
  protected TextView permissionPickerText;
  private LinearLayout shareButton;
  protected EvernoteEditText messageEditText;
  private FrameLayout contactsContainer;
  private LinearLayout bottomContainer;
  /**
   * Monitor for the double-checked creation of shareHelper.
   */
  private final Object lock;
  protected BubbleField bubbleField;
  protected MessageManager.CardHolder bannerListener;
  private BubbleField.ActionListener bubbleListener;
  private TextView.OnEditorActionListener editorActionListener;
  EmailPickerFragment.PickerListener pickerListener;

  // adds the address unless it is already listed, ignoring case
  public static void addEmailIfAbsent(List<String> emails, String email) {
    Iterator iterator = emails.iterator();

    String existingEmail;
    do {
      if (!iterator.hasNext()) {
        emails.add(email);
        return;
      }

      existingEmail = (String) iterator.next();
    } while (TextUtils.isEmpty(existingEmail) || !existingEmail.equalsIgnoreCase(email));

  }

  protected boolean validateAndAddEmail(String emailAddress) {
    emailAddress = emailAddress.trim();
    if (!StringUtils2.isValidEmail(emailAddress)) {
      ToastUtils.show(this.getResources().getString(R.string.invalid_email_format) + " " + emailAddress, 0);
      return false;
    } else {
      if (!TextUtils.isEmpty(emailAddress)) {
        addEmailIfAbsent(this.emailAddresses, emailAddress);
        this.refreshBubbleField();
      }

      return true;
    }
  }

  /**
   * Double-checked lazy creation under the lock; the linked flag from the intent is passed to the
   * session.
   */
  protected NotebookSharingSession getSharer() throws Exception {
    if (this.shareHelper == null) {
      synchronized (this.lock) {
        if (this.shareHelper == null) {
          this.shareHelper = new NotebookSharingSession(this, this.getAccount(), this.notebookGuid, this.linked);
        }
      }
    }

    return this.shareHelper;
  }

  /**
   * The contacts panel and the bottom area are shown one at a time; hideContacts and showContacts
   * each set both.
   */
  protected void hideContacts() {
    this.contactsContainer.setVisibility(View.GONE);
    this.bottomContainer.setVisibility(View.VISIBLE);
  }

  /**
   * Posts to the UI thread, so worker tasks can call it.
   */
  protected void dismissAllDialogs() {
    this.runOnUiThread(new Runnable() {
      public void run() {
        NotebookShareActivity.this.betterRemoveAllDialogs();
      }
    });
  }

  protected void showContacts() {
    this.contactsContainer.setVisibility(View.VISIBLE);
    this.bottomContainer.setVisibility(View.GONE);
  }

  /**
   * Also clears the typed input and closes the contacts panel, so each change to the list returns
   * the screen to the bubble view.
   */
  protected void refreshBubbleField() {
    this.hideContacts();
    this.bubbleField.setText("");
    this.bubbleField.setItems(this.emailAddresses);
    this.bubbleField.updateLayout(true);
  }

  /**
   * Builds each dialog shown by betterShowDialog; unknown ids go to the superclass.
   */
  public Dialog buildDialog(int id) {
    Object dia = null;
    final ProgressDialog dialog;
    switch (id) {
    case 1276:
      dia = this.buildErrorDialog(this.getString(R.string.error),
          this.getString(R.string.error_loading_notebook_sharing), this.getString(R.string.ok), true);
      break;
    case 1277:
      LOG.debug("Showing Progress dialog", null);
      dialog = new ProgressDialog(this);
      dia = dialog;
      dialog.setMessage(this.getString(R.string.loading_notebook_settings));
      dialog.setIndeterminate(true);
      dialog.setCancelable(true);
      // Cancelling the loading dialog finishes the activity.
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialogInterface) {
          NotebookShareActivity.LOG.debug("Dialog cancelled, so exit", null);
          NotebookShareActivity.this.finish();
        }
      });
      break;
    case 1279:
      LOG.debug("Showing Error dialog", null);
      dia = this.buildErrorDialog(null, this.getString(R.string.notebook_sharing_error_network),
          this.getString(R.string.close), true);
      break;
    case 1281:
      dia = this.buildErrorDialog(this.getString(R.string.error),
          this.getString(R.string.updating_share_settings_error), this.getString(R.string.ok), true);
      break;
    case 1282:
      dialog = new ProgressDialog(this);
      dia = dialog;
      dialog.setMessage(this.getString(R.string.sending_invite));
      dialog.setIndeterminate(true);
      // Unlike the loading dialog, the sending dialog cannot be cancelled.
      dialog.setCancelable(false);
      break;
    case 1283:
      LOG.debug("Showing Error dialog", null);
      dia = this.buildErrorDialog(null, this.getString(R.string.invitation_failed), this.getString(R.string.close),
          true);
      break;
    case 1351:
      break;
    default:
      dia = super.buildDialog(id);
    }

    return (Dialog) dia;
  }

  @Deprecated
  public View getCustomView() {
    // Text still in the input is checked and added before sending, unless it is already listed.
    this.shareButton = (LinearLayout) this.getLayoutInflater().inflate(R.layout.ab_nb_share_button, null);
    this.shareButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // The inviting flag blocks a second send while one is under way.
        if (!inviting) {
          Editable emailText = bubbleField.getInputText();
          // Leftover typed text is validated untrimmed and added to the list without redrawing the
          // bubbles; an invalid value stops the send altogether.
          if (emailText != null && !emailText.toString().isEmpty()) {
            if (!StringUtils2.isValidEmail(emailText.toString())) {
              ToastUtils.show(getResources().getString(R.string.invalid_email_format) + " " + emailText.toString(), 0);
              return;
            }

            addEmailIfAbsent(emailAddresses, emailText.toString());
          }

          // With no addresses the tap does nothing and no dialog appears.
          if (emailAddresses != null && emailAddresses.size() != 0) {
            inviting = true;
            betterShowDialog(1282);
            (new Thread(new SendInvitationsTask(NotebookShareActivity.this))).start();
          }

        }
      }
    });
    return this.shareButton;
  }

  public String getTitleText() {
    return this.notebookName;
  }

  /**
   * When the email picker reports it has finished, the contacts panel closes and the picker's
   * result goes to onActivityResult as request 1001; any other action goes to the superclass.
   * Exceptions from either path are caught and not rethrown.
   */
  public void handleFragmentAction(Fragment fragment, Intent output, int which, Bundle args) {
      try {
        if (fragment instanceof EmailPickerFragment && "ACTION_FRAGMENT_FINISHED".equals(output.getAction())) {
          this.hideContacts();
          this.onActivityResult(1001, ((EmailPickerFragment) fragment).getResultCode(),
              ((EmailPickerFragment) fragment).getResultData());
        } else {
          super.handleFragmentAction(fragment, output, which, args);
        }
      } catch (Exception e) {
      }
  }

  public void onActionBarHomeIconClicked() {
    this.finish();
  }

  /**
   * Only RESULT_OK for request 1001, the code handleFragmentAction supplies, is handled; other
   * results are ignored and super is not called.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Returns with nothing added when no contact came back. A valid contact address is appended
      // unless already listed; an invalid one only shows a toast.
      if (resultCode == RESULT_OK && requestCode == 1001) {
        // The contact comes from the EMAIL_CONTACT extra and is cast to EmailContact.
        Parcelable emailContact = data.getExtras().getParcelable("EMAIL_CONTACT");
        if (emailContact == null) {
          return;
        }

        if (StringUtils2.isValidEmail(((EmailContact) emailContact).email)) {
          addEmailIfAbsent(emailAddresses, ((EmailContact) emailContact).email);
          refreshBubbleField();
        } else {
          ToastUtils.show(this.getResources().getString(R.string.invalid_email_format) + " "
              + ((EmailContact) emailContact).email, 0);
        }
      }

  }

  /**
   * The plural formatter is resolved before super.onCreate. A missing GUID or no network leaves
   * only an error dialog, with the view fields still null.
   */
  protected void onCreate(Bundle icicle) {
    this.plurals = ComponentResolver.INSTANCE
        .getFromContext(this, PluralFormatterProvider.class).getFormatter();
    super.onCreate(icicle);
    this.setContentView(R.layout.notebook_share_activity);
    Intent cur = this.getIntent();
    if (cur != null) {
      this.notebookGuid = cur.getStringExtra("EXTRA_NOTEBOOK_GUID");
      this.notebookName = cur.getStringExtra("EXTRA_NOTEBOOK_NAME");
      this.linked = cur.getBooleanExtra("EXTRA_IS_LINKED", false);
    }

    if (TextUtils.isEmpty(this.notebookGuid)) {
      this.betterShowDialog(1276);
    } else if (DisplayUtils.isNetworkUnreachable(this)) {
      this.betterShowDialog(1279);
    } else {
      // A missing name starts RefreshNotebookTask; in the meantime getTitleText returns the null
      // name.
      if (this.notebookName == null) {
        (new Thread(new RefreshNotebookTask(this))).start();
      }

      this.permissionPicker = (RelativeLayout) this.findViewById(R.id.permission_picker);
      this.permissionPickerText = (TextView) this.findViewById(R.id.permission_picker_text);
      this.messageEditText = (EvernoteEditText) this.findViewById(R.id.message);
      this.contactsContainer = (FrameLayout) this.findViewById(R.id.contacts_container);
      this.bottomContainer = (LinearLayout) this.findViewById(R.id.bottom_container);
      this.bubbleField = (BubbleField) this.findViewById(R.id.bubble_field);
      this.bubbleField.setInputType();
      this.bubbleField.setTextHint(this.getResources().getString(R.string.enter_email));
      this.bubbleField.setBubbleLayoutResource(R.layout.nb_share_bubble_item);
      TextView search = (TextView) this.findViewById(R.id.search);
      search.setOnClickListener(new ShowContactsOnClickListener(this));
      this.fleCard = (FrameLayout) this.findViewById(R.id.fle_card);
      // Called only after fleCard is bound, because refreshView adds to or clears that container.
      bannerListener.refreshView();
      // Linked notebooks show the loading dialog while LoadInvitationRestrictionsTask runs.
      if (this.linked) {
        this.betterShowDialog(1277);
        (new Thread(new LoadInvitationRestrictionsTask(this))).start();
      }

      // The picker fragment is placed in the contacts container and given the bubble field's input
      // view and pickerListener, which opens or closes the panel after each picker update.
      this.emailPickerFragment = new EmailPickerFragment();
      FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
      ft.add(R.id.contacts_container, this.emailPickerFragment, "EMAIL_PICKER_FRAGMENT");
      ft.commit();
      this.emailPickerFragment.setContentVisibility(8);
      this.emailPickerFragment.setInputView(this.bubbleField.getInputView());
      this.emailPickerFragment.setPickerListener(this.pickerListener);
      // The listeners built in the constructor are attached here, once the views they use exist.
      this.bubbleField.setActionListener(this.bubbleListener);
      this.bubbleField.setOnEditorActionListener(this.editorActionListener);
      this.bubbleField.setOnKeyListener(new EmailEntryKeyListener(NotebookShareActivity.this));
      this.bubbleField.addTextWatcher(new EmailEntryTextWatcher(NotebookShareActivity.this));
      this.bubbleField.setOnItemClickListener(new EmailSuggestionClickListener(NotebookShareActivity.this));
      this.bubbleField.getInputView().setOnFocusChangeListener(new EmailContainerFocusListener(NotebookShareActivity.this));
      this.permissionPicker.setOnClickListener(new NotebookSharePermissionsListener(NotebookShareActivity.this));
    }
  }

  /**
   * cancelSync is called on a new thread, off the UI thread; nothing happens when no session was
   * created.
   */
  public void onDestroy() {
    super.onDestroy();
    if (this.shareHelper != null) {
      (new Thread(new Runnable() {
        public void run() {
          NotebookShareActivity.this.shareHelper.cancelSync();
        }
      })).start();
    }

  }

  /**
   * Key code 4 closes an open contacts panel and consumes the event; otherwise the superclass
   * handles it.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == 4 && this.contactsContainer.getVisibility() == View.VISIBLE) {
      this.hideContacts();
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  public void onResume() {
    super.onResume();
    Tracker.trackPageView("/share_notebook");
  }

  public String getGAName() {
    return "NotebookShareActivity";
  }

  public boolean isPinLockable() {
    return true;
  }

  /**
   * Builds the listeners up front; their bodies read fleCard, bubbleField and emailPickerFragment,
   * which stay null until onCreate binds them.
   */
  public NotebookShareActivity() {
    this.privilegeLevel = SharePrivilege.FULL_ACCESS;
    this.lock = new Object();
    this.bannerListener = new MessageManager.CardHolder() {
      @Override
      public void refreshView() {
        // Adds the card when MessageManager returns one for this account and card type; a null
        // result empties the container.
        ViewGroup pictureCard = MessageManager.getInstance().buildStandaloneCard(NotebookShareActivity.this,
            NotebookShareActivity.this.getAccount(), bannerListener, MessageCard.CardType.SHARE_NOTEBOOK_INVITE);
        if (pictureCard != null) {
          fleCard.addView(pictureCard);
        } else {
          fleCard.removeAllViews();
        }

      }

      @Override
      public int getCardHolderType() {
        return 0;
      }
    };
    this.bubbleListener = new BubbleField.ActionListener() {
      @Override
      public void onBubbleRemoved(Object bubbleObject, View bubble) {
        // Removes only the first case-insensitive match and breaks at once, so the loop never
        // advances the iterator after the list has changed under it.
        String objStr = (String) bubbleObject;
        Iterator iterator = emailAddresses.iterator();

        while (iterator.hasNext()) {
          String email = (String) iterator.next();
          if (objStr.equalsIgnoreCase(email)) {
            emailAddresses.remove(email);
            break;
          }
        }

        refreshBubbleField();
      }
    };
    this.editorActionListener = new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only action id 5 is handled: the typed text is validated and added and the event
        // consumed; other actions return false so default handling runs.
        if (actionId != 5) {
          return false;
        } else {
          validateAndAddEmail(view.getText().toString());
          return true;
        }
      }
    };
    this.pickerListener = new EmailPickerFragment.PickerListener() {
      @Override
      public void onEmailPickerUpdated() {
        // The panel opens only when there is typed text and at least one suggestion, and closes
        // otherwise. Example: typing with zero suggestions keeps the bubble view.
        if (emailPickerFragment != null) {
          if (!TextUtils.isEmpty(bubbleField.getInputText().toString())
              && emailPickerFragment.getSuggestionCount() > 0) {
            showContacts();
          } else {
            hideContacts();
          }
        }

      }
    };
  }
}
