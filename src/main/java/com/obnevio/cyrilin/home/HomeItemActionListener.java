/*
 * Popup action listener that only stores a FreshGuyTipHandler and a View; it overrides no
 * interface methods here.
 */
package com.obnevio.cyrilin.home;

import android.view.View;

import guidance.GuidancePopup;

public final class HomeItemActionListener implements GuidancePopup.ActionListener {
    public final FreshGuyTipHandler fragment;
    public final View view;

    public HomeItemActionListener(FreshGuyTipHandler freshGuyTipHandler, View view) {
        this.fragment = freshGuyTipHandler;
        this.view = view;
    }
}
