/*
 * Builds the add-notebook panel. When the arguments set IS_FAVORITE_TAB, its content is replaced
 * with a new-favorite entry whose click is delegated to this fragment. After a favorite is
 * created, onFavoriteCreated tracks the event and reports success to the registered listener.
 */
package com.obnevio.ralverix.notebook;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.task.ui.fragment.DelegatingViewClickListener;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.R;
import com.obnevio.ralverix.util.FavoriteActions;

import kotlin.Unit;
import logging2.Logger2;

public class RalveRixNewNotebookFragment extends EvernoteFragment {
    public static final int DEFAULT_VALUE = 0;
    View rootView;
    private NewFavoriteListener listener;
    private LinearLayout rootLayout;
    private boolean isFavoriteTab;

    static {
        Logger2.forClass(RalveRixNewNotebookFragment.class);
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return null;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ever_pen_add_note_book, container, false);

        rootLayout = rootView.findViewById(R.id.ll_root);
        if (getArguments() != null) {
            // Missing arguments or a missing key leave isFavoriteTab false, so the default layout
            // is kept.
            isFavoriteTab = getArguments().getBoolean("IS_FAVORITE_TAB", false);
        }
        if (isFavoriteTab) {//新建智能笔记本只在favorite tab展示
            rootLayout.removeAllViews();
            View v = LayoutInflater.from(getContext()).inflate(R.layout.smart_pen_new_notebook, rootLayout, false);
            TextView tvNewFavorite = v.findViewById(R.id.tv_new_favorite);
            // The click is forwarded to this fragment with code 6 through
            // DelegatingViewClickListener.
            tvNewFavorite.setOnClickListener(new DelegatingViewClickListener(this, 6));
            rootLayout.addView(v);
        }

        return rootView;
    }

    /**
     * Static, taking the fragment explicitly. The creation is always tracked with the new guid,
     * but the listener is told only when one has been set through setListener.
     */
    public static Unit onFavoriteCreated(RalveRixNewNotebookFragment fragment, final String guid) {
        FavoriteActions.INSTANCE.trackFavoritesCabinet("new_favorite", guid);
        if (fragment.listener != null) {
            fragment.listener.onResult(true);
        }
        return null;
    }

    public void setListener(final NewFavoriteListener listener) {
        this.listener = listener;
    }

    interface NewFavoriteListener {
        void onResult(boolean success);
    }
}
