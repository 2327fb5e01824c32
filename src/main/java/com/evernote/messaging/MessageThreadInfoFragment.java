/*
 * Shows a chat thread's details as a sectioned list of people, notes and notebooks, and lets the
 * user pick participants to remove when the host is RemoveParticipantActivity. onCreateView reads
 * the thread id, builds the list and its footer, then calls loadData. loadData runs
 * MessageThreadInfoAsyncTask, and if the result still matches the current ids it is passed to
 * populateAdapters, which builds one CompositeAdapter from up to four SectionAdapters. handleClose
 * asks for confirmation when participants are selected. removeParticipants sends them through
 * UpdateParticipantsAsyncTask and, on success, returns the removed ids as the activity result. The
 * participants set and the errorTitle/errorMessage fields are shared state read later by
 * buildDialog, handleClose and updateNavigationIcon.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.evernote.Evernote;
import com.evernote.adapter.CompositeAdapter;
import com.evernote.android.font.EvernoteFont;
import com.evernote.android.font.TypefaceSpan;
import com.evernote.asynctask.TaskCallback;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.CardViewCreator;
import com.evernote.messages.SmallMessageCard;
import com.evernote.thrift.ThriftException;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.widget.LoadingDialog;
import com.evernote.util.PuckIconCache;
import com.evernote.util.StringUtils;
import com.evernote.util.TabletUtils;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import logging2.Logger2;

public class MessageThreadInfoFragment extends EvernotePageFragment {

  protected static final Logger2 LOG = Logger2.forClass(MessageThreadInfoFragment.class);
  /**
   * Debug logging in this class happens only when Evernote.isOfflineMode() returns false.
   */
  private static final boolean DEBUG = !Evernote.isOfflineMode();

  protected int greyColor;
  protected int redColor;

  /**
   * Both icons are built in onCreateView and swapped by updateNavigationIcon, so they are null
   * until the view has been created.
   */
  protected Drawable backIcon;
  protected Drawable checkIcon;

  // start of fields for error dialog
  protected String errorTitle;
  /**
   * Read by buildDialog for dialog 4727; each path that shows that dialog sets both fields first.
   */
  protected String errorMessage;
  // end of fields for error dialog

  private FrameLayout messageCardContainer;
  /**
   * Added to the list once as a non-selectable footer in onCreateView; populateAdapters empties
   * and refills it on every load.
   */
  private LinearLayout footerContainer;

  /**
   * Created lazily the first time it is needed and then reused on later loads.
   */
  private EvernoteTextView attachTextView;
  private SmallMessageCard attachCard;

  /**
   * Runs for each result that passes the null and attachment checks, after threadInfo is assigned
   * and before the thread-id match check.
   */
  protected Runnable onLoadedCallback;

  protected Set<String> excludedAdapterNames = new HashSet<>();

  private BackgroundProvider backgroundProvider;

  private ListView listView;
  /**
   * Replaced with a new instance on every populateAdapters call.
   */
  CompositeAdapter adapter;

  // Remote data
  protected Long threadId = null;
  /**
   * Null means unknown; getOutboundThreadId maps null to -1, as getThreadId does for threadId.
   */
  private Long outboundThreadId = null;
  /**
   * loadData cancels any running task before starting a new one, so at most one load is tracked at
   * a time.
   */
  private MessageThreadInfoAsyncTask infoTask = null;

  /**
   * Builds sections in a fixed order: external people, business users, notes, notebooks. Only the
   * last section added is marked last, and a footer hint is added on phones.
   */
  protected void populateAdapters(List<MessagingRecipient> businessUsers, List<MessagingRecipient> externalPeople, List<SectionAdapter.SectionItem> notebooks, List<SectionAdapter.SectionItem> notes) {

    adapter = new CompositeAdapter(hostActivity);
    FragmentActivity context = getFragmentParentActivity();
    Resources res = hostActivity.getResources();

    // A section appears only if its list is non-null and non-empty and its name was not passed to
    // excludeAdapter; the names must match the strings given to addAdapter below.
    boolean hasExternalPeople = (externalPeople != null && externalPeople.size() > 0 && !excludedAdapters.contains("ExternalPeopleAdapter"));
    boolean hasBusinessUsers = (businessUsers != null && businessUsers.size() > 0 && !excludedAdapters.contains("BusinessUsersAdapter") );
    boolean hasNotes = (notes != null && notes.size() > 0 && !excludedAdapters.contains("NotesAdapter")) ;
    boolean hasNotebooks = (notebooks != null && notebooks.size() > 0 && !excludedAdapters.contains("NotebooksAdapter"));

    // Counting the sections for end tracking
    int sectionCount = 0;
    // The count of visible sections is needed first so each adapter can compare the running index
    // with it to know whether it comes last.
    if (hasBusinessUsers) {
      sectionCount++;
    }
    if (hasExternalPeople) {
      sectionCount++;
    }
    if (hasNotes) {
      sectionCount++;
    }
    if (hasNotebooks) {
      sectionCount++;
    }

    // Example: with external people and notes only, sectionCount is 2; external people raises the
    // index to 1 (not last), and notes raises it to 2 (last).
    int adapterIndex = 0;

    // Adding adapters
    if (hasExternalPeople) {

      String externalSectionText;
      // Business accounts label non-business participants as external; personal accounts use a
      // plain people heading.
      if(getAccount().getInfo().isBusinessAccount()){
        externalSectionText = res.getString(R.string.message_thread_info_external);
      } else {
        externalSectionText = res.getString(R.string.message_thread_info_people);
      }

      SectionAdapter externalPeopleAdapter = new SectionAdapter(context, getAccount(), externalSectionText, externalPeople);
      adapter.addAdapter(adapterIndex++, "ExternalPeopleAdapter", externalPeopleAdapter);
      externalPeopleAdapter.setLastSection((adapterIndex == sectionCount));
      // Participant rows are removable only when the host activity is RemoveParticipantActivity.
      externalPeopleAdapter.setRemovable((hostActivity instanceof RemoveParticipantActivity));
    }

    if (hasBusinessUsers) {
      SectionAdapter businessUserAdapter = new SectionAdapter(context, getAccount(), getAccount().getInfo().getBusinessName(), businessUsers);
      adapter.addAdapter(adapterIndex++, "BusinessUsersAdapter", businessUserAdapter);
      businessUserAdapter.setLastSection((adapterIndex == sectionCount));
      businessUserAdapter.setRemovable((hostActivity instanceof RemoveParticipantActivity));
    }

    if (hasNotes) {
      SectionAdapter notesAdapter = new SectionAdapter(context, getAccount(), res.getString(R.string.message_thread_info_notes), notes);
      adapter.addAdapter(adapterIndex++, "NotesAdapter", notesAdapter);
      notesAdapter.setLastSection((adapterIndex == sectionCount));
    }

    if (hasNotebooks) {
      SectionAdapter notebooksAdapter = new SectionAdapter(context, getAccount(), res.getString(R.string.message_thread_info_notebooks), notebooks);
      adapter.addAdapter(adapterIndex++, "NotebooksAdapter", notebooksAdapter);
      notebooksAdapter.setLastSection((adapterIndex == sectionCount));
    }

    // The attach hint footer is shown only on phones, and only while the account preference to
    // hide it is off.
    if (!TabletUtils.isTablet() &&
        !getAccount().getPreferences().attachHintHidden.getValue()) {
      // Cleared first so that repeated loads do not stack a second footer view.
      footerContainer.removeAllViews();
      View footerView;
      // When notes or notebooks exist, the hint is a small styled text line; otherwise it is shown
      // as a message card.
      if (hasNotes || hasNotebooks) {
        if (this.attachTextView == null) {
          this.attachTextView = new EvernoteTextView(hostActivity);
          attachTextView.setTypeface(EvernoteFont.ROBOTO_LIGHT.getTypeface(getContext()));
          attachTextView.setTextSize(12);
          attachTextView.setTextColor(hostActivity.getResources().getColor(R.color.en_enabled_grey));
          int padding = DisplayUtils.dpToPx(20);
          // Padding is applied only when the text view is first created, so it persists on the
          // container after that.
          footerContainer.setPadding(
              padding,
              (int)(padding *1.5), // larger top padding
              padding,
              padding);
          setStyledTooltip(attachTextView, R.string.tooltip_attach_note_or_nb);
        }
        footerView = attachTextView;
      } else {
        if (this.attachCard == null) {
          attachCard = new SmallMessageCard(hostActivity, getAccount(), R.string.messagecard_attach_note_or_nb_title, R.string.messagecard_attach_note_or_nb_body, 0);
          attachCard.setDismissible(false);
          attachCard.setTitleGravity(1); // Gravity.CENTER_HORIZONTAL
          attachCard.setBodyGravity(1);
          // A card source with size 0 gives the card no actions; together with
          // setDismissible(false), the card is purely informational.
          CardViewCreator.CardSource emptyCardSource = new CardViewCreator.CardSource() {
            @Override
            public boolean isAvailable(int card) {
              return true;
            }

            @Override
            public String getCardId(int card) {
              return null;
            }

            @Override
            public int size() {
              return 0;
            }
          };
          attachCard.setCardActions(emptyCardSource);
        }

        // The card view is rebuilt on every load, so the container is emptied first.
        messageCardContainer.removeAllViews();
        messageCardContainer.addView(attachCard.createView(hostActivity, getAccount().getInfo(), null));
        footerView = messageCardContainer;
        // This relies on the card layout containing an EvernoteTextView with id body, whose text
        // is then replaced by the styled tooltip.
        EvernoteTextView bodyView = (EvernoteTextView) footerView.findViewById(R.id.body);
        setStyledTooltip(bodyView, R.string.tooltip_attach_note_or_nb);
      }
      footerContainer.addView(footerView);
    }
    listView.setAdapter(null);
    listView.setAdapter(adapter);
  }

  /**
   * Replaces "%s" in the string resource with the puck icon text. The icon character gets the puck
   * font, a dark color and 1.5x size, and the surrounding text keeps the view's current size.
   */
  private void setStyledTooltip(EvernoteTextView titleView, int stringId) {
    //formatting the tooltip
    final String template = hostActivity.getString(stringId);
    final String iconText = hostActivity.getString(R.string.puck_share_notebook);
    // Taken before the replace; since the text before "%s" is unchanged, this is also where the
    // icon starts in the formatted string.
    final int puckIndex = template.indexOf("%s");
    final String formattedString = template.replace("%s", iconText);
    SpannableStringBuilder spannable = new SpannableStringBuilder(formattedString);
    Typeface puckFont = EvernoteFont.PUCK.getTypeface(Evernote.getAppContext());
    AbsoluteSizeSpan defaultSizeSpan = new AbsoluteSizeSpan(((int)titleView.getTextSize()), false);
    TypefaceSpan retroSpan = new TypefaceSpan(puckFont);
    ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(hostActivity.getResources().getColor(R.color.pref_dark_elephant));
    RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan((float)1.5);

    spannable.setSpan(defaultSizeSpan, 0, puckIndex, 0);
    // The icon spans cover exactly one character from puckIndex, so they line up with the icon
    // only when the icon string is one character long.
    spannable.setSpan(retroSpan, puckIndex, puckIndex + 1, 0);
    spannable.setSpan(foregroundSpan, puckIndex, puckIndex + 1, 0);
    spannable.setSpan(relativeSizeSpan, puckIndex,puckIndex+1, 0);
    spannable.setSpan(defaultSizeSpan, puckIndex +1, formattedString.length(), 0);

    titleView.setText(spannable);
  }

  /**
   * Returns -1 as the "unknown" sentinel that loadData checks for.
   */
  protected long getOutboundThreadId() {
    if (null == outboundThreadId) {
      return -1;
    } else {
      return this.outboundThreadId;
    }
  }

  protected long getThreadId() {
    if (null == threadId) {
      return -1;
    } else {
      return this.threadId;
    }
  }

  /**
   * Callable from any thread: off the main thread it posts the update to the activity, and it
   * drops the update, with a warning, if there is no activity.
   */
  protected void updateProgressBarVisibility(final boolean visible) {

    // If this is being called from the UI thread, just do it
    if (DisplayUtils.isMainThread()) {
      setProgressWhenFocused(visible);
    } else { // If not, do it on the UI thread
      Activity activity = getFragmentParentActivity();

      if (null != activity) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            setProgressWhenFocused(visible);
          }
        });
      } else {
        LOG.warn("updateProgressBarVisiblityOnUIThread - called from background thread and getFragmentParentActivity() returned null", null);
      }
    }
  }

  public void refreshData() {
    loadData(false);
  }

  /**
   * Autoboxes both ids, so neither is null afterward, and starts a fresh load.
   */
  public void setThreadIds(long threadId, long outboundThreadId) {
    this.threadId = threadId;
    this.outboundThreadId = outboundThreadId;
    loadData(false);
  }

  /**
   * Latest accepted result from loadData; it stays null until the first load finishes.
   */
  ThreadInfo threadInfo = null;

  /**
   * Picks the id to query: threadId if known, otherwise outboundThreadId. If neither is known it
   * aborts before showing progress. fromInit is used only in the debug log.
   */
  private void loadData(boolean fromInit) {

    if (DEBUG) {
      LOG.debug("loadData - calledFromInit = " + fromInit, null);
    }

    if (null != infoTask) {
      if (DEBUG) {
        LOG.debug("loadData - called; mMessageThreadInfoAsyncTask is not null; canceling existing task", null);
      }

      infoTask.cancel(true);

      infoTask = null;
    }

    FragmentActivity parentActivity = getFragmentParentActivity();
    if (null == parentActivity) {
      LOG.error("loadData - getFragmentParentActivity() returned null; aborting", null);
      return;
    }

    // Example: threadId null and outboundThreadId 42 gives a request for 42 with threadIdUnknown
    // true. threadId 7 requests 7 with false.
    boolean threadIdUnknown = (getThreadId() < 0);

    long threadIdToRequestInfoWith = (getThreadId() < 0) ? getOutboundThreadId() : getThreadId();

    if (threadIdToRequestInfoWith == -1) {
      LOG.error("loadData - threadIdForInfoRequest is -1L; aborting", null);

      return;
    }

    // Shown right away, then again in onPreExecute. It is hidden only after a matching result is
    // applied.
    updateProgressBarVisibility(true);

    infoTask = new MessageThreadInfoAsyncTask(parentActivity, getAccount(),
        threadIdToRequestInfoWith, threadIdUnknown,
        new TaskCallback() {

          @Override
          public void onPreExecute() {
            updateProgressBarVisibility(true);
          }

          @Override
          public void onPostExecute(Exception exception, Object taskResult) {
            ThreadInfo result = (ThreadInfo) taskResult;
            if (result == null) {
              LOG.error("loadData/result - data is null; aborting", null);
              return;
            }

            if (null == getFragmentParentActivity()) {
              LOG.error("loadData/result - getFragmentParentActivity() is null; aborting", null);
              return;
            }

            // Results that arrive after the fragment is detached or is being removed are dropped,
            // so nothing touches views that are gone.
            if (!isAdded() || isRemoving()) {
              LOG.error("loadData/result - fragment is not added or is being removed; aborting", null);

              return;
            }

            threadInfo = result;

            if (null != onLoadedCallback) {
              onLoadedCallback.run();
            }

            // Rejects stale results: an outbound result must match the current outbound id and any
            // other result must match threadId, e.g. a result for thread 5 after setThreadIds
            // switched to 9 is ignored.
            if (threadInfo.outbound) {
              if (threadInfo.threadId != getOutboundThreadId()) {
                LOG.warn("loadData/result - getOutboundThreadId() and result.threadId do not match; aborting", null);

                return;
              }
            } else {
              if (threadInfo.threadId != getThreadId()) {
                LOG.warn("loadData/result - getThreadId() and result.threadId do not match; aborting", null);

                return;
              }
            }

            updateProgressBarVisibility(false);

            populateAdapters(threadInfo.businessUsers, threadInfo.externalPeople, threadInfo.notebooks, threadInfo.notes);

          }
    });

    // The thread pool executor lets this load run in parallel with other AsyncTasks instead of on
    // the serial default executor.
    infoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (DEBUG) {
      LOG.debug("onCreate - savedInstanceState is null = " + (null == savedInstanceState), null);
    }

    // The parent fragment must be an EvernoteFragment or null, or the cast throws.
    initPageFragment(mActivity, (EvernoteFragment) getParentFragment());
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    if (DEBUG) {
      LOG.debug("onCreateView - savedInstanceState is null = " + (null == savedInstanceState), null);
    }

    Bundle args = getArguments();

    Long threadIdFromArgs = null;
    if (args != null) {
      // The argument, if present, must be a Long or the cast throws; arguments take priority over
      // saved state.
      threadIdFromArgs = (Long)(args.get("ExtraThreadId"));
    }

    if ((null == threadIdFromArgs) && (null != savedInstanceState)) {
      threadIdFromArgs = (Long)(savedInstanceState.get("SSThreadId"));
    }

    // Only threadId is restored here; outboundThreadId comes only from setThreadIds.
    threadId = threadIdFromArgs;

    Tracker.trackPageView("/workChat_conversation_details");

    if (DEBUG) {
      LOG.debug("init - called", null);
    }

    this.backIcon = mActivity.getResources().getDrawable(R.drawable.ic_back_green);

    // The check mark is rendered from a puck font glyph at the h1 dimension and wrapped as a
    // drawable for the toolbar.
    final String checkString = hostActivity.getString(R.string.puck_check);
    final Bitmap checkPuckBitmap = PuckIconCache.renderPuckBitmap(hostActivity, checkString, EvernoteFont.PUCK, hostActivity.getResources().getDimension(R.dimen.h1), R.attr.iconsPrimary);
    checkIcon = new BitmapDrawable(checkPuckBitmap);

    greyColor = mActivity.getResources().getColor(R.color.en_enabled_grey);
    redColor = mActivity.getResources().getColor(R.color.work_chat_block_red);

    if (hostActivity instanceof RemoveParticipantActivity) {
      setTitleInternal(mActivity.getString(R.string.remove_people));
    }

    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.message_thread_info_layout, container, false);
    if(hostActivity instanceof BackgroundProvider){
      backgroundProvider = (BackgroundProvider) hostActivity;
      rootView.setBackgroundResource(backgroundProvider.getBackgroundResId());
    }

    listView = (ListView) rootView.findViewById(R.id.message_thread_info_list_view);

    listView.setOnItemClickListener(new InfoItemClickListener(this));

    // Inflated without a parent because populateAdapters later places it inside footerContainer.
    messageCardContainer = (FrameLayout) inflater.inflate(R.layout.work_chat_message_card, null, false);
    footerContainer = new LinearLayout(hostActivity);
    footerContainer.setGravity(Gravity.CENTER_HORIZONTAL);
    // The footer is added with selectable false so taps on the hint are not treated as list items.
    listView.addFooterView(footerContainer, null, false);

    // Runs last because the result callback fills listView and footerContainer, which must exist
    // by then.
    loadData(true);

    return rootView;
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);

    // Nothing is saved while the id is unknown, which matches the null check when onCreateView
    // restores it.
    if (null != threadId) {
      outState.putLong("SSThreadId", threadId);
    }
  }

  @Override
  public int getDialogId() {
    return 4725;
  }

  @Override
  public Dialog buildDialog(int id) {
    // Dialog ids: 4726 confirms removal, 4728 is a non-cancelable progress dialog shown while
    // removing, and 4727 shows errorTitle/errorMessage with a try-again button.
    switch (id) {
      case 4726: // confirm removal
        ArrayList<String> participantsNamesList = new ArrayList<>();
        for(MessagingRecipient p  : participants){
          participantsNamesList.add(p.contact.getName());
        }
        ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
        String participantNames;
        if (participantsNamesList.isEmpty()) {
          participantNames = null;
        } else if (participantsNamesList.size() > 1) {
          // Example: for A, B, C the leading names are "A, B" and the last is "C", both passed to
          // the name_list format; one name is used as is.
          String leadingNames = StringUtils.join(participantsNamesList.subList(0, participantsNamesList.size() - 1), ", ");
          participantNames = String.format(mActivity.getString(R.string.name_list), leadingNames,
              participantsNamesList.get(participantsNamesList.size() - 1));
        } else {
          participantNames = participantsNamesList.get(0);
        }
        String formattedMessage = String.format(mActivity.getString(R.string.remove_chat_participant_message), participantNames);
        builder.setMessage(formattedMessage);
        builder.setPositiveButton(R.string.ok, new RemoveDialogPositiveListener(this));
        builder.setNegativeButton(R.string.cancel, new RemoveDialogNegativeListener(this));
        return builder.create();
      case 4728: // removal in progress
        LoadingDialog progressDialog = new LoadingDialog(mActivity);
        progressDialog.setMessage(mActivity.getString(R.string.removing));
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        return progressDialog;
      case 4727: // error
        ENAlertDialogBuilder errorBuilder = new ENAlertDialogBuilder(mActivity);
        errorBuilder.setTitle(errorTitle);
        errorBuilder.setMessage(errorMessage);
        errorBuilder.setNegativeButton(R.string.ok, new ErrorDialogNegativeListener(this));
        errorBuilder.setPositiveButton(mActivity.getString(R.string.try_again).toUpperCase(), new ErrorDialogPositiveListener(this));
        return errorBuilder.create();
      default:
        return super.buildDialog(id);
    }
  }
  @Override
  protected String getFragmentName() {
    return "MessageThreadInfoFragment";
  }

  /**
   * Recipients picked for removal. When the set is non-empty, closing asks for confirmation and
   * the back icon becomes a check mark.
   */
  protected Set<MessagingRecipient> participants = new HashSet<>();

  private List<String> excludedAdapters = new ArrayList<>();

  /**
   * Must be called before the data loads, since populateAdapters reads the excluded names when it
   * builds the sections.
   */
  public void excludeAdapter(String s) {
    excludedAdapters.add(s);
  }

  /**
   * Closing with participants selected opens the removal confirmation instead of leaving.
   */
  @Override
  public void handleClose() {
    if (participants != null && participants.size() > 0) {
      betterShowDialog(4726);
    } else {
      super.handleClose();
    }
  }

  /**
   * Set while a removal request is in flight so that removeParticipants ignores repeated calls.
   */
  protected boolean updatingParticipants = false;

  /** The back arrow turns into a check mark while participants are picked for removal. */
  void updateNavigationIcon() {
    Toolbar toolbar = getToolbar();
    if (toolbar != null) {
      toolbar.setNavigationIcon(participants.isEmpty() ? backIcon : checkIcon);
    }
  }

  /**
   * Sends the selected participants' user ids to UpdateParticipantsAsyncTask. When offline it
   * shows the error dialog without starting a request.
   */
  protected void removeParticipants() {
    if (updatingParticipants) {
      return;
    }
    if (DisplayUtils.isNetworkUnreachable(mActivity)) {
      errorTitle = mActivity.getString(R.string.offline_title);
      errorMessage = mActivity.getString(R.string.offline_message);
      betterShowDialog(4727);
      return;
    }
    // Set before the task starts so a second call made before onPreExecute is still ignored.
    updatingParticipants = true;
    betterShowDialog(4728);
    final List<Long> removalIds = new ArrayList<>();
    for (MessagingRecipient p : participants) {
      removalIds.add((long) p.userId);
    }


    final UpdateParticipantsAsyncTask task = new UpdateParticipantsAsyncTask(getAccount(), threadId, new TaskCallback() {
      @Override
      public void onPreExecute() {
        updatingParticipants = true;
        // Once the fragment has exited, the task callbacks update only the flag and skip all
        // dialogs.
        if (mbIsExited) {
          return;
        }
        betterShowDialog(4728);
      }

      @Override
      public void onPostExecute(Exception exception, Object taskResult) {
        updatingParticipants = false;
        if (mbIsExited) {
          return;
        }
        betterRemoveDialog(4728);
        // Success needs both no exception and a non-null result. The removed ids then go back to
        // the caller as a long array under "participants_removed", and the activity finishes.
        if (exception == null && taskResult != null) {
          Intent intentToSend = new Intent();
          long[] removedIds = new long[removalIds.size()];
          for (int i = 0; i < removalIds.size(); i++){
            removedIds[i] = removalIds.get(i);
          }
          intentToSend.putExtra("participants_removed", removedIds);
          setResult(Activity.RESULT_OK, intentToSend);
          finishActivity();
        } else {
          LOG.debug("Failed to remove participants", exception);
          errorTitle = "";
          // The offline message is used only when the failure is a ThriftException and the network
          // is unreachable at that moment; other failures get the generic message with an empty
          // title.
          if (exception instanceof ThriftException && DisplayUtils.isNetworkUnreachable(mActivity)) {
            errorTitle = mActivity.getString(R.string.offline_title);
            errorMessage = mActivity.getString(R.string.offline_message);
          } else {
            errorTitle = "";
            errorMessage = mActivity.getString(R.string.error_message_generic);
          }
          betterShowDialog(4727);
        }
      }
      });
    task.setParticipantsToRemove(removalIds);
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

}
