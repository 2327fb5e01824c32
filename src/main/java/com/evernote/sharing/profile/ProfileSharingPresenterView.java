/*
 * Declares a presenter type that adds nothing to the base TiPresenter.
 */
package com.evernote.sharing.profile;

import net.grandcentrix.thirtyinch.TiPresenter;

public class ProfileSharingPresenterView extends TiPresenter {
}
