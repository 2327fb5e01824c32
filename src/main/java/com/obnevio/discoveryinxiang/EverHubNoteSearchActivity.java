/*
 * Hosts a search screen where one edit box drives two fragments in a shared container: a history
 * list, shown at start and whenever the box is emptied, and a result list, shown once a non-empty
 * search is submitted. The text watcher toggles the clear button and falls back to history.
 * performSearch swaps to results and hands them the text. switchFragment records which fragment is
 * current, so repeated searches reuse the result fragment already shown instead of replacing it.
 */
package com.obnevio.discoveryinxiang;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.search.ActionModeListeningEditText;
import com.evernote.ui.widget.SimpleTextWatcher;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.StringUtils2;
import com.obnevio.R;
import com.obnevio.base.BaseActivity;
import com.obnevio.base.BaseFragment;

import java.util.HashMap;

public class EverHubNoteSearchActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;
    private EverHubSearchResultFragment resultFragment;
    private EverHubNoteSearchHistoryFragment historyFragment;
    private EvernoteFragment currentFragment2;
    public ActionModeListeningEditText searchInput;
    private ImageView clearButton;
    /**
     * Runs after each edit. Any text shows the clear button; an empty box hides it and returns to
     * history, which also happens when setText is given an empty keyword.
     */
    private TextWatcher textWatcher = new SimpleTextWatcher()
    {
        public void onTextChanged(CharSequence text, int start, int before, int count) {}

        public void afterTextChanged(Editable editable)
        {
            if (editable.length() > 0)
            {
                clearButton.setVisibility(View.VISIBLE);
            }
            else
            {
                // An emptied search box goes back to the history list.
                clearButton.setVisibility(View.GONE);
                showHistoryFragment();
            }
        }
    };

    private String getSearchText()
    {
        return searchInput.getText().toString();
    }

    /**
     * Switches to history unless it is already current, creating it once and reusing it after
     * that, then asks for the soft keyboard so the user can type again. When history is already
     * showing nothing happens, so repeated empty edits do not rebuild the transaction.
     */
    private void showHistoryFragment()
    {
        if ((currentFragment2 != historyFragment) || (!(currentFragment2 instanceof EverHubNoteSearchHistoryFragment)))
        {
            if (this.historyFragment == null ) {
                this.historyFragment = new EverHubNoteSearchHistoryFragment();
            }
            switchFragment(this.historyFragment);
            ((InputMethodManager)getSystemService("input_method")).showSoftInput(this.searchInput, 1);
            getWindow().setSoftInputMode(5);
        }

    }

    /**
     * From another fragment this swaps in the result fragment, creating it on first use, but only
     * when the text is not empty; an empty box leaves the current fragment in place. When results
     * already show, the text is resubmitted without a switch. The keyboard is hidden in every
     * case.
     */
    final void performSearch()
    {
        if ((this.currentFragment2 != this.resultFragment) || (!(this.currentFragment2 instanceof EverHubSearchResultFragment)))
        {
            if (this.resultFragment == null)
            {
                this.resultFragment = new EverHubSearchResultFragment();
            }
            if (!StringUtils2.isEmpty(getSearchText()))
            {
                switchFragment(this.resultFragment);
                this.resultFragment.submitSearch(getSearchText());
            }
        }
        else
        {
            resultFragment.submitSearch(this.getSearchText());
        }
        KeyboardUtils.hideKeyboard(this, this.searchInput.getApplicationWindowToken(), 0);
    }

    /**
     * Runs the transaction at once, so the fragment is attached before performSearch calls
     * submitSearch on it. commitAllowingStateLoss avoids the exception a plain commit throws after
     * state is saved. currentFragment2 is set last, and it is what the other methods compare
     * against.
     */
    private void switchFragment(BaseFragment fragment)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, "search_history_fragment");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        this.currentFragment2 = fragment;
    }

    /**
     * Used when a history keyword is tapped: fills the box, moves the cursor to the end and
     * searches. setText fires the watcher first, so a non-empty keyword shows the clear button.
     * For example, "cat" puts the cursor at 3 and submits "cat".
     */
    public void setSearchKeyword(String keyword) {
        this.searchInput.setText(keyword);
        this.searchInput.setSelection(keyword.length());
        this.performSearch();
    }

    /**
     * Passing 0 for both animations closes the screen without a transition.
     */
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_search);
        ((TextView) this.findViewById(R.id.tv_cancle)).setOnClickListener(new SearchCloseListener(this));
        this.clearButton = this.findViewById(R.id.search_clear);
        this.clearButton.setOnClickListener(new ClearSearchListener(this));
        this.searchInput = this.findViewById(R.id.search);
        this.searchInput.setHint(this.getResources().getString(R.string.everhub_search_hint));
        this.searchInput.setFocusable(true);
        this.searchInput.setFocusableInTouchMode(true);
        this.searchInput.requestFocus();
        this.searchInput.addTextChangedListener(this.textWatcher);
        this.searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        // History is the starting fragment, and the box already has focus from the lines above.
        this.showHistoryFragment();
        HashMap params = new HashMap();
        params.put("ver", "2022");
        Tracker.trackEvent("discover", "search_page", "show_search_page", null, params);
    }
}
