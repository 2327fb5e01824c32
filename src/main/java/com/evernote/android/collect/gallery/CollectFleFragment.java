/*
 * Base class for the collect introduction-style screens. It inflates a shared layout, binds the
 * title, description, legal text, yes button, image, container and coordinator views to fields,
 * and attaches a SnackbarBehavior to the container. Subclasses fill these views with text and
 * click handlers in their own onViewCreated, after calling this one.
 */
package com.evernote.android.collect.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.obnevio.R;

public abstract class CollectFleFragment extends Fragment {
    protected ViewGroup container;
    private CoordinatorLayout coordinatorLayout;
    protected ImageView imageView;
    protected TextView legalView;
    protected TextView titleView;
    protected TextView yesButton;
    protected TextView descriptionView;
    private SnackbarBehavior snackbarBehavior;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.collect_fragment_fle, viewGroup, false);
    }

    @Override
    @CallSuper
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        this.titleView = (TextView) view.findViewById(R.id.collect_textView_title);
        this.descriptionView = (TextView) view.findViewById(R.id.collect_textView_description);
        this.legalView = (TextView) view.findViewById(R.id.collect_textView_legal);
        this.yesButton = (TextView) view.findViewById(R.id.collect_textView_yes);
        this.imageView = (ImageView) view.findViewById(R.id.collect_svgImageView);
        this.container = (ViewGroup) view.findViewById(R.id.collect_container);
        this.coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.collect_coordinator_layout);
        View buttonContainer = view.findViewById(R.id.collect_button_container);
        View scrollView = view.findViewById(R.id.collect_scrollView);
        // The behavior receives the button container and scroll view. It is set on the container's
        // coordinator layout params, which requires the container to be a direct child of a
        // CoordinatorLayout.
        this.snackbarBehavior = new SnackbarBehavior(buttonContainer, scrollView);
        ((CoordinatorLayout.LayoutParams) this.container.getLayoutParams()).setBehavior(this.snackbarBehavior);
    }

    public CoordinatorLayout getCoordinatorLayout() {
        return this.coordinatorLayout;
    }
}
