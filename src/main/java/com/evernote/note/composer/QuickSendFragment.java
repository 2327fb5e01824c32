/*
 * Shows a small overlay that confirms where a quickly saved item goes: a notebook, optional tags,
 * an optional checkbox and a short message, then reports the choice to the hosting activity
 * through Callback. On first creation, onViewCreated reads the options from the argument Bundle
 * built by FragmentBuilder; after recreation they come from the @State fields. onViewCreated then
 * either shows an education panel or shows the message and schedules an automatic result after
 * 3000 ms, and loads the notebook on an RxJava io thread through NotebookLoader, applying the
 * result on the main thread. The notebook, tag and account pickers report back through
 * onActivityResult with request codes 1, 2 and 3. The timer, the share button, the back key and
 * touches outside the panel lead to postResult, which calls the callback once and finishes the
 * activity on any later call.
 */
package com.evernote.note.composer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.evernote.android.state.State;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.ui.AccountPickerActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.TagEditActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.MaterialProgressSpinner;
import com.evernote.util.AccountUtils;
import com.evernote.util.CollectionUtil;
import com.evernote.util.CrashReporter;
import com.evernote.util.LocaleUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;

import io.reactivex.internal.operators.single.SingleFromCallable;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import anim.AnimationListenerAdapter;
import io.reactivex.functions.Consumer;
import logging2.Logger2;
import provider.ProviderException;

public class QuickSendFragment extends EvernoteFragment {

    protected static final Logger2 LOG = Logger2.forTag("QuickSendFragment");

    /**
     * Notebook description handed to Callback and kept across recreation as a Parcelable.
     * writeToParcel and CREATOR use the same order: guid, name, linked flag, business flag. Each
     * boolean is stored as one byte, 1 for true and 0 for false.
     */
    public static class NotebookInfo implements Parcelable {
        private final String mNotebookGuid;
        private final String mNotebookName;
        private final boolean mLinked;
        private final boolean mBusiness;

        public static final android.os.Parcelable.Creator<NotebookInfo> CREATOR
                = new android.os.Parcelable.Creator<NotebookInfo>() {

            @Override
            public NotebookInfo createFromParcel(Parcel source) {
                // Reads the fields in the order writeToParcel writes them; any byte other than 1
                // reads back as false.
                return new NotebookInfo(LocaleUtils.readString(source), LocaleUtils.readString(source), (1 == source.readByte()), (1 == source.readByte()));
            }

            @Override
            public NotebookInfo[] newArray(int size) {
                return new NotebookInfo[size];
            }
        };

        NotebookInfo(String notebookGuid, String notebookName, boolean isLinked, boolean isBusiness) {
            mNotebookGuid = notebookGuid;
            mNotebookName = notebookName;
            mLinked = isLinked;
            mBusiness = isBusiness;
        }

        /**
         * An empty or null guid is replaced by the account's default notebook guid.
         * NotebookLoader.call then runs at once on the calling thread. Any exception, including
         * one from the account lookup, is logged and reported and makes this return null, so
         * callers must handle null.
         */
        public static NotebookInfo resolve(String notebookGuid, @NonNull Account2 account) {
            try {
                if (TextUtils.isEmpty(notebookGuid)) {
                    notebookGuid = account.getInfo().getDefaultNotebookGuid();
                }

                return new NotebookLoader(notebookGuid, account).call();
            } catch (Exception e) {
                LOG.error("NotebookInfo is null, even default notebook wasn't found", null);
                CrashReporter.reportException(e);
                return null;
            }
        }

        public String getGuid() {
            return mNotebookGuid;
        }

        public String getName() {
            return mNotebookName;
        }

        public boolean isLinked() {
            return mLinked;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            LocaleUtils.writeString(dest, mNotebookGuid);
            LocaleUtils.writeString(dest, mNotebookName);
            dest.writeByte((byte) (mLinked ? 1 : 0));
            dest.writeByte((byte) (mBusiness ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Must be implemented by the hosting activity, since onAttach rejects any other host.
     * postResult passes the current notebook (null if the load has not finished yet), the tag list
     * (which may be null), the checkbox state and whether the share button caused the call.
     */
    public interface Callback {
        void onNotebookChosen(NotebookInfo notebookInfo, ArrayList<String> tags,
                              boolean isSelected, boolean share);
    }

    @State protected String mEducationTitle;
    @State protected String mEducationMessage;
    /**
     * A string resource that takes the notebook name as a format argument. It is -1 when not
     * given, and updateToast uses it only when it is above zero.
     */
    @State protected int mToastWithNotebookNameId;
    @State protected String mToastChecked;
    @State protected String mToastUnchecked;
    @State protected String mCheckBoxText;
    @State protected boolean mKeyBoxesChecked;
    @State protected boolean mShowShareText;
    @State protected boolean mShowTags;
    @State protected ArrayList<String> mTags;
    @State protected String mInitialNotebookGuid;
    /**
     * Not read from the arguments; it is set by the notebook load or the notebook picker, and
     * restored only after recreation.
     */
    @State protected NotebookInfo mNotebookInfo;
    /**
     * Set once the callback has run, and saved with the state, so a recreated fragment finishes
     * the activity instead of calling back a second time.
     */
    @State protected boolean mResultPosted;

    /**
     * Set when updateToast needs a notebook name that has not loaded yet; the load result then
     * calls updateToast again. It is not saved with the state.
     */
    protected boolean pendingToastUpdate;

    private Callback callback;
    private TextView toastView;
    private MaterialProgressSpinner progressSpinner;
    private ViewGroup optionsContainer;
    private View accountPickerContainer;
    private AvatarImageView avatarView;
    private View businessBadge;
    private TextView userNameView;
    private TextView businessNameView;
    private TextView notebookNameView;
    private View tagsPlusView;
    private CheckBox checkBox;
    private View educationView;
    private Handler handler;
    private BubbleField<String> tagBubbleField;

    private Animation clipDownAnimation;
    private Animation clipUpAnimation;
    private Animation growFadeInAnimation;
    private Animation shrinkFadeOutAnimation;

    /**
     * Posted with a 3000 ms delay whenever the message is shown, and posts a result that is not
     * shared. Each place that posts it calls cancelAutoHide first, so at most one copy waits in
     * the queue.
     */
    private final Runnable hideOptionsRunnable = new Runnable() {
        @Override
        public void run() {
            postResult(false);
        }
    };

    /**
     * Collects options into the argument Bundle under the KEY_ names that onViewCreated reads on
     * first creation. A key that is never set falls back to the default there: tags shown, share
     * button hidden, checkbox unchecked, no toast.
     */
    public static class FragmentBuilder {
        private final Bundle args;
        private Class<? extends QuickSendFragment> fragmentClass;

        public FragmentBuilder() {
            args = new Bundle();
            fragmentClass = QuickSendFragment.class;
        }

        public FragmentBuilder setFragmentClass(@NonNull Class<? extends QuickSendFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

        public FragmentBuilder setNotebookGuid(String notebookGuid) {
            args.putString("KEY_SELECTED_NOTEBOOK_GUID", notebookGuid);
            return this;
        }

        /**
         * A null message hides the whole checkbox row, because onViewCreated shows it only when
         * the label text is not empty.
         */
        public FragmentBuilder setCheckBox(@Nullable String message, boolean initialValue) {
            args.putString("KEY_CHECK_BOX_TEXT", message);
            args.putBoolean("KEY_CHECK_BOX_CHECKED", initialValue);
            return this;
        }

        public FragmentBuilder setEducation(@Nullable String title, @Nullable String message) {
            args.putString("KEY_EDUCATION_TITLE", title);
            args.putString("KEY_EDUCATION_MESSAGE", message);
            return this;
        }

        public FragmentBuilder setShowShareButton(boolean visible) {
            args.putBoolean("KEY_SHOW_SHARE_BUTTON", visible);
            return this;
        }

        public FragmentBuilder setShowTags(boolean visible) {
            args.putBoolean("KEY_SHOW_TAGS", visible);
            return this;
        }

        public FragmentBuilder setTags(ArrayList<String> tags) {
            args.putStringArrayList("KEY_TAGS", tags);
            return this;
        }

        /**
         * Stores the message under one of two keys. If only one of them is set, onViewCreated
         * copies it to the other, so the message shows whatever the checkbox state.
         */
        public FragmentBuilder setToast(@Nullable String message, boolean checked) {
            args.putString(checked ? "KEY_TOAST_CHECKED" : "KEY_TOAST_UNCHECKED", message);
            return this;
        }

        /**
         * The resource must take the notebook name as its format argument. When it is set,
         * updateToast overwrites both plain toast texts with it.
         */
        public FragmentBuilder setToastWithNotebookName(@StringRes int messageRes) {
            args.putInt("KEY_TOAST_WITH_NOTEBOOK_NAME", messageRes);
            return this;
        }

        /**
         * Creates fragmentClass through its no-argument constructor. If that throws, it logs and
         * falls back to a plain QuickSendFragment, so a fragment with these arguments is always
         * returned.
         */
        public QuickSendFragment build() {
            QuickSendFragment fragment;
            try {
                fragment = fragmentClass.newInstance();
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                fragment = new QuickSendFragment();
            }

            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    protected String getFragmentName() {
        return "QuickSendFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    /**
     * Throws before super is called when the host does not implement Callback, so postResult
     * always has a host to report to.
     */
    @Override
    public void onAttach(Activity activity) {
        if (!(activity instanceof Callback)) {
            throw new IllegalStateException("Activity must implement callback interface");
        }
        super.onAttach(activity);
        callback = (Callback) activity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A resource id of 0 clears the window's animation style, so the overlay opens and closes
        // without window transitions.
        mActivity.getWindow().setWindowAnimations(0);

        handler = new Handler();

        // Finishing the activity here does not stop onCreate, so the later lifecycle steps may
        // still run for an unusable account.
        if (!getAccount().isUsable()) {
            LOG.warn("User not signed in", null);
            ToastUtils.show(R.string.please_sign_in_to_evernote, 1, 0);
            mActivity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_clipper, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toastView = (TextView) view.findViewById(R.id.current_action_toast);
        progressSpinner = (MaterialProgressSpinner) view.findViewById(R.id.clip_elephant);

        optionsContainer = (ViewGroup) view.findViewById(R.id.clip_options);
        educationView = view.findViewById(R.id.clip_education);

        accountPickerContainer = view.findViewById(R.id.account_picker_item_container);
        avatarView = (AvatarImageView) view.findViewById(R.id.avatar);
        businessBadge = view.findViewById(R.id.business_badge);
        userNameView = (TextView) view.findViewById(R.id.user_name);
        businessNameView = (TextView) view.findViewById(R.id.business_name);
        notebookNameView = (TextView) view.findViewById(R.id.clip_notebook_text);
        tagBubbleField = (BubbleField) view.findViewById(R.id.clip_tags_bubble_field);
        tagsPlusView = view.findViewById(R.id.clip_tags_plus_view);
        checkBox = (CheckBox) view.findViewById(R.id.clip_checkbox);

        final View tagsContainer = view.findViewById(R.id.clip_tags_container);
        final View checkboxContainer = view.findViewById(R.id.clip_checkbox_container);
        final TextView checkboxText = (TextView)view.findViewById(R.id.clip_checkbox_text);
        // The activity sees checkbox changes only if it implements the listener; otherwise the
        // state is read only when postResult runs.
        if (mActivity instanceof CompoundButton.OnCheckedChangeListener) {
            checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) mActivity);
        }

        ((TransitionDrawable) progressSpinner.getDrawable()).setCrossFadeEnabled(true);

        // A single listener routes every clickable area by view id. The account picker uses
        // request code 3, which onActivityResult treats as an account switch.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.clip_elephant:
                        toggleOptions();
                        break;
                    case R.id.clip_tags_container:
                        openTagEditor();
                        break;
                    case R.id.clip_notebook_container:
                        openNotebookPicker();
                        break;
                    case R.id.clip_checkbox_container:
                        // Tapping the row toggles the checkbox, which also fires any listener the
                        // activity added above.
                        checkBox.setChecked(!checkBox.isChecked());
                        break;
                    case R.id.clip_share_button:
                        postResult(true);
                        break;
                    case R.id.account_picker_item_container:
                        AccountPickerActivity.Builder builder = new AccountPickerActivity.Builder();
                        builder.setAccount(getAccount());
                        startActivityForResult(builder.build(), 3);
                        break;
                }
            }
        };

        progressSpinner.setOnClickListener(listener);
        tagsContainer.setOnClickListener(listener);
        view.findViewById(R.id.clip_notebook_container).setOnClickListener(listener);
        checkboxContainer.setOnClickListener(listener);
        view.findViewById(R.id.clip_share_button).setOnClickListener(listener);
        accountPickerContainer.setOnClickListener(listener);

        tagBubbleField.getInputView().setMaxHeight(DisplayUtils.dpToPx(100.0F));
        // Acting on a bubble removes that tag from mTags, the list postResult reports, and then
        // redraws the bubbles.
        tagBubbleField.setActionListener(new BubbleField.ActionListener<String>() {
            @Override
            public void onAction(String tag, View triggerView) {
                mTags.remove(tag);
                tagBubbleField.refreshBubbles(true);
            }
        });
        tagBubbleField.getEditText().setHintTextColor(notebookNameView.getTextColors());
        tagBubbleField.setTextHint(mActivity.getString(R.string.add_tags_label));

        // Plays the press and release animations. The animation fields are loaded further down in
        // this method, before any touch can arrive.
        progressSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.startAnimation(clipDownAnimation);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        view.startAnimation(clipUpAnimation);
                        break;
                }

                return false; // return false - we want to handle the onClick event as well
            }
        });

        // Adds a translucent black scrim behind the panel, with alpha 0x66 out of 0xFF, about 40
        // percent.
        view.findViewById(R.id.clip_layout).setBackgroundColor(0x66000000);

        clipDownAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.clip_elephant_down);
        clipUpAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.clip_elephant_up);
        growFadeInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.grow_fade_in_bottom_fast);
        shrinkFadeOutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.shrink_fade_out_bottom_fast);
        // Hides the container only after the shrink animation ends, so it stays visible while it
        // animates out.
        shrinkFadeOutAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                optionsContainer.setVisibility(View.GONE);
            }
        });

        // Reads the arguments only on first creation. After recreation the restored @State fields
        // must not be overwritten, and mNotebookInfo and mResultPosted never come from the
        // arguments.
        if (savedInstanceState == null) {
            Bundle extras = getArguments();

            mToastWithNotebookNameId = extras.getInt("KEY_TOAST_WITH_NOTEBOOK_NAME", -1);
            mToastChecked = extras.getString("KEY_TOAST_CHECKED", null);
            mToastUnchecked = extras.getString("KEY_TOAST_UNCHECKED", null);
            mEducationTitle = extras.getString("KEY_EDUCATION_TITLE", null);
            mEducationMessage = extras.getString("KEY_EDUCATION_MESSAGE", null);
            mCheckBoxText = extras.getString("KEY_CHECK_BOX_TEXT", null);
            mShowShareText = extras.getBoolean("KEY_SHOW_SHARE_BUTTON", false);
            mShowTags = extras.getBoolean("KEY_SHOW_TAGS", true);
            mKeyBoxesChecked = extras.getBoolean("KEY_CHECK_BOX_CHECKED", false);
            mTags = extras.getStringArrayList("KEY_TAGS");
            mInitialNotebookGuid = extras.getString("KEY_SELECTED_NOTEBOOK_GUID", null);
        }

        // When only one toast text is given, it is copied to the other. For example, only
        // KEY_TOAST_CHECKED = "Saved" makes both texts "Saved". If both are empty nothing is
        // copied, and updateToast shows no text unless a notebook-name resource is set.
        if (TextUtils.isEmpty(mToastChecked) && !TextUtils.isEmpty(mToastUnchecked)) {
            mToastChecked = mToastUnchecked;
        } else if (!TextUtils.isEmpty(mToastChecked) && TextUtils.isEmpty(mToastUnchecked)) {
            mToastUnchecked = mToastChecked;
        }

        // The checkbox row appears only when it has label text; the saved checked state is applied
        // only in that case.
        if (!TextUtils.isEmpty(mCheckBoxText)) {
            checkboxText.setText(mCheckBoxText);
            checkBox.setChecked(mKeyBoxesChecked);
            checkboxContainer.setVisibility(View.VISIBLE);
        } else {
            checkboxContainer.setVisibility(View.GONE);
        }

        TextView titleView = (TextView) view.findViewById(R.id.clip_education_title);
        TextView messageView = (TextView) view.findViewById(R.id.clip_education_message);
        // Without education text, the message shows at once and the result is posted after 3000 ms
        // unless the user opens the options. With education text, no timer is set and the panel
        // waits for the user, with the spinner expanded.
        if (TextUtils.isEmpty(mEducationTitle) && TextUtils.isEmpty(mEducationMessage)) {
            // show the toast and post the result automatically after a short delay
            cancelAutoHide();
            progressSpinner.collapse();
            updateToast();
            handler.postDelayed(hideOptionsRunnable, 3000);
        } else {
            titleView.setText(mEducationTitle);
            messageView.setText(mEducationMessage);
            educationView.setVisibility(View.VISIBLE);
            educationView.startAnimation(growFadeInAnimation);
            progressSpinner.expand();
            toastView.setVisibility(View.GONE);
        }

        View shareTextContainer = view.findViewById(R.id.clip_share_container);
        if (mShowShareText) {
            shareTextContainer.setVisibility(View.VISIBLE);
        } else {
            shareTextContainer.setVisibility(View.GONE);
        }

        if (mShowTags) {
            tagsContainer.setVisibility(View.VISIBLE);
        } else {
            tagsContainer.setVisibility(View.GONE);
        }

        // Runs even when mTags is null, so the plus view is updated in every case.
        setTags(mTags);

        // After recreation the saved notebook is reused. Otherwise it loads in the background, so
        // mNotebookInfo stays null until the load returns.
        if (mNotebookInfo == null) {
            loadNotebook(mInitialNotebookGuid);
        } else {
            notebookNameView.setText(mNotebookInfo.getName());
        }

        updateAccountInfo(getAccount());

        // Skips the refresh while the tag input holds typed text.
        if (TextUtils.isEmpty(tagBubbleField.getInputText())) {
            tagBubbleField.refreshBubbles(false);
        }
    }

    /**
     * An empty guid falls back to the default notebook for a personal account and to the business
     * notebook otherwise. The loader runs on the io scheduler and its result is applied on the
     * main thread: it stores mNotebookInfo, shows the name, refreshes the account row and retries
     * a deferred toast. Errors go to RxJava's handler for missing error callbacks and are not
     * shown in this view.
     */
    private void loadNotebook(String guid) {
        if (TextUtils.isEmpty(guid)) {
            final Account2 account = getAccount();
            if (account.isPersonal()) {
                guid = account.getInfo().getDefaultNotebookGuid();
            } else {
                guid = account.getInfo().getBusinessNotebookGuid();
            }
        }

        NotebookLoader loader = new NotebookLoader(guid, getAccount());
        io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleFromCallable<>(loader)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<NotebookInfo>() {
            @Override
            public void accept(NotebookInfo notebookInfo) throws Exception {
                mNotebookInfo = notebookInfo;
                notebookNameView.setText(notebookInfo.getName());
                updateAccountInfo(getAccount());
                if (pendingToastUpdate) {
                    updateToast();
                }
            }
        }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }


    /**
     * The account row is shown only when more than one account exists. A business account shows
     * the badge and business name in place of the avatar; a personal account loads its avatar from
     * the photo URL.
     */
    private void updateAccountInfo(@NonNull Account2 account) {
        if (!AccountUtils.accountManager().hasMultipleAccounts()) {
            accountPickerContainer.setVisibility(View.GONE);
        } else {
            accountPickerContainer.setVisibility(View.VISIBLE);
            userNameView.setText(account.getInfo().getUsername());
            if(account.isBusinessAccount()) {
                avatarView.setVisibility(View.GONE);
                businessBadge.setVisibility(View.VISIBLE);
                businessNameView.setVisibility(View.VISIBLE);
                businessNameView.setText(account.getInfo().getBusinessName());
            } else {
                avatarView.setVisibility(View.VISIBLE);
                businessBadge.setVisibility(View.GONE);
                businessNameView.setVisibility(View.GONE);
                avatarView.loadAvatar(account.getInfo().getPhotoUrl());
            }
        }
    }

    /**
     * Request codes match openNotebookPicker (1), openTagEditor (2) and the account picker click
     * (3). Any result, including a cancel, reopens the options panel if it is hidden, and
     * showOptions also cancels any pending automatic result.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        if (responseCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    boolean isLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                    boolean isBusiness = data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false);
                    String nbTitle = data.getStringExtra("EXTRA_NB_TITLE");
                    String nbGuid = data.getStringExtra("EXTRA_NB_GUID");
                    // Builds NotebookInfo straight from the picker extras, without NotebookLoader;
                    // a missing flag reads as false.
                    mNotebookInfo = new NotebookInfo(nbGuid, nbTitle, isLinked, isBusiness);
                    notebookNameView.setText(nbTitle);
                    break;
                case 2:
                    setTags(data.getStringArrayListExtra("TAGS"));
                    break;
                case 3:
                    Account2 switchedAccount = AccountUtils.accountManager().getAccountFromIntent(data);
                    AccountInfo2 accountInfo2 = switchedAccount != null ? switchedAccount.getInfo() : null;
                    // Switches only when the picker returned a different account with readable
                    // info. Its business or default notebook is then loaded and replaces the
                    // current one when the load returns.
                    if(accountInfo2 != null && !switchedAccount.equals(getAccount())) {
                        String guid;

                        if(switchedAccount.isBusinessAccount()) {
                            guid = accountInfo2.getBusinessNotebookGuid();
                        } else {
                            guid = accountInfo2.getDefaultNotebookGuid();
                        }
                        mActivity.setAccount(switchedAccount, false);
                        updateAccountInfo(switchedAccount);
                        loadNotebook(guid);
                    }
                    break;
            }
        }

        boolean visible = optionsContainer.getVisibility() == View.VISIBLE;
        if (!visible) {
            showOptions();
        }
    }

    /**
     * A null list leaves the bubble field's items unchanged but still stores null in mTags. The
     * plus view is hidden when the list is empty.
     */
    private void setTags(ArrayList<String> tags) {
        mTags = tags;
        if (tags != null) {
            tagBubbleField.setItems(tags);
            tagBubbleField.refreshBubbles(true);
        }

        tagsPlusView.setVisibility(CollectionUtil.isCollectionEmpty(tags) ? View.GONE : View.VISIBLE);
    }

    private void cancelAutoHide() {
        handler.removeCallbacks(hideOptionsRunnable);
    }

    /**
     * Removes the timer before the views go away, so the delayed postResult cannot run against a
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        cancelAutoHide();
        super.onDestroyView();
    }

    /**
     * If the education panel is up, it is swapped out without animation, because onViewCreated
     * already expanded the spinner for it. Otherwise the options grow in and the spinner expands.
     * In both cases the automatic result is cancelled and the message hidden, so the user has to
     * finish by touching outside, sharing or pressing back.
     */
    private void showOptions() {
        optionsContainer.setVisibility(View.VISIBLE);

        if (educationView.getVisibility() != View.GONE) {
            educationView.setVisibility(View.GONE);
        } else {
            optionsContainer.startAnimation(growFadeInAnimation);
            progressSpinner.expand();
        }

        cancelAutoHide();
        toastView.setVisibility(View.GONE);
    }

    /**
     * Handles three cases in order. Visible education text swallows the event and stays up. Open
     * options shrink away, the message shows and the 3000 ms automatic result restarts. With
     * nothing open, the result is posted at once. Every branch returns true.
     */
    private boolean dismissPanel() {
        if (educationView.getVisibility() != View.GONE) {
            return true;
        } else if (optionsContainer.getVisibility() != View.GONE) {
            optionsContainer.clearAnimation();
            optionsContainer.startAnimation(shrinkFadeOutAnimation);
            cancelAutoHide();
            progressSpinner.collapse();
            updateToast();
            handler.postDelayed(hideOptionsRunnable, 3000);
            return true;
        } else {
            postResult(false);
            return true;
        }
    }

    /**
     * Acts only on ACTION_DOWN that lands outside both the spinner and the options panel; the
     * coordinates are truncated to whole pixels. Every other event returns false and is not
     * consumed.
     */
    @Override
    public final boolean handleTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final int eventX = (int) event.getX();
            final int eventY = (int) event.getY();

            if (!ViewUtil2.isPointInView(progressSpinner, eventX, eventY)
                    && !ViewUtil2.isPointInView(optionsContainer, eventX, eventY)) {
                return dismissPanel();
            }
        }

        return false;
    }

    @Override
    public final boolean handleKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back posts a result that is not shared, even if the options are open; other keys are not
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            postResult(false);
            return true;
        }
        return false;
    }

    /**
     * Sends the current tags and, for a linked notebook, its guid; the edited list returns under
     * request code 2.
     */
    protected void openTagEditor() {
        final Intent intent = new Intent(mActivity, TagEditActivity.class);
        intent.putExtra("UPDATE_TAGS", false);
        intent.putExtra("TAG_LIST", mTags);
        if (mNotebookInfo != null && mNotebookInfo.isLinked()) {
            intent.putExtra("LINKED_NOTEBOOK_GUID", mNotebookInfo.getGuid());
        }
        startActivityForResult(intent, 2);
    }

    /**
     * Hides the panel through dismissPanel, so closing the options also restarts the message and
     * the 3000 ms timer.
     */
    protected void toggleOptions() {
        boolean visible = optionsContainer.getVisibility() == View.VISIBLE;
        if (!visible) {
            showOptions();
        } else {
            dismissPanel();
        }
    }

    /**
     * Disables account switching inside the picker, which leaves switching to the separate account
     * picker; the choice returns under request code 1.
     */
    protected void openNotebookPicker() {
        final Intent intent = new Intent(mActivity, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
        if (mNotebookInfo != null) {
            intent.putExtra("EXTRA_SELECTED_NB_GUID", mNotebookInfo.getGuid());
        }
        startActivityForResult(intent, 1);
    }

    /**
     * The first call reports to the callback and sets mResultPosted. Any later call, for example
     * the timer after a share, finishes the activity instead. The callback may receive a null
     * notebook if the load has not finished.
     */
    protected void postResult(boolean shared) {
        cancelAutoHide();
        if (!mResultPosted) {
            callback.onNotebookChosen(mNotebookInfo, mTags, checkBox.isChecked(), shared);
            mResultPosted = true;
        } else {
            mActivity.finish();
        }
    }

    /**
     * With a notebook-name resource, the message needs the loaded name: if it is not loaded yet,
     * the update is deferred through pendingToastUpdate. Once loaded, both texts become the
     * formatted message, for example "Saved to Work" from "Saved to %s" and a notebook named Work.
     * The text shown depends on the checkbox state at the moment this runs.
     */
    protected void updateToast() {
        if (mToastWithNotebookNameId > 0) {
            if (mNotebookInfo == null) {
                pendingToastUpdate = true;
                return;
            } else {
                String message = mActivity.getString(mToastWithNotebookNameId, mNotebookInfo.getName());
                mToastChecked = message;
                mToastUnchecked = message;
            }
        }

        if (!TextUtils.isEmpty(mToastChecked) && !TextUtils.isEmpty(mToastUnchecked)) {
            toastView.setText(checkBox.isChecked() ? mToastChecked : mToastUnchecked);
            toastView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the given value into a NotebookInfo. It first asks the notebook helper for a name with
     * the flag false, and a non-empty name gives a plain notebook. Otherwise it asks again with
     * the flag true: if a name is found and a linked notebook exists for the value, the result is
     * a linked notebook with its business flag. Every other case, including a ProviderException
     * from the existence check, falls back to resolveDefaultNotebook, and other exceptions reach
     * the caller.
     */
    public static class NotebookLoader implements Callable<NotebookInfo> {
        private final String guidOrName;
        private final Account2 account;

        public NotebookLoader(final String guidOrName, final Account2 account) {
            this.guidOrName = guidOrName;
            this.account = account;
        }

        @Override
        public NotebookInfo call() throws Exception {
            final String guidOrName = this.guidOrName;

            String nbName = account.getNotebookHelper().getNotebookNameOrShareName(guidOrName, false);
            if (!TextUtils.isEmpty(nbName)) {
                return new NotebookInfo(guidOrName, nbName, false, false);
            }

            nbName = account.getNotebookHelper().getNotebookNameOrShareName(guidOrName, true);
            if (TextUtils.isEmpty(nbName)) {
                return resolveDefaultNotebook();
            }

            try {
                if (account.getNotebookHelper().linkedNotebookExists(guidOrName)) {
                    final boolean isBusinessNotebook = account.getNotebookHelper().isBusinessNotebook(guidOrName);
                    return new NotebookInfo(guidOrName, nbName, true, isBusinessNotebook);
                } else {
                    return resolveDefaultNotebook();
                }
            } catch (ProviderException e) {
                LOG.error(e.getMessage(), e);
                return resolveDefaultNotebook();
            }
        }

        /**
         * Picks the business notebook guid when either the user or the account is business, and
         * the default guid otherwise. Here defaultNbTitle holds that guid and guid holds the name
         * read back for it, which matches NotebookInfo's guid-then-name order. The business flag
         * comes from the account type, not from the notebook.
         */
        private NotebookInfo resolveDefaultNotebook() {
            final boolean isBusiness = account.getInfo().isBusinessUser() || account.getInfo().isBusinessAccount();
            final String defaultNbTitle;
            if (isBusiness) {
                defaultNbTitle = account.getInfo().getBusinessNotebookGuid();
            } else {
                defaultNbTitle = account.getInfo().getDefaultNotebookGuid();
            }
            final boolean isLinked = account.getNotebookHelper().isLinkedNotebook(defaultNbTitle);
            final String guid = account.getNotebookHelper().getNotebookNameOrShareName(defaultNbTitle, isBusiness);
            return new NotebookInfo(defaultNbTitle, guid, isLinked, isBusiness);
        }
    }
}
