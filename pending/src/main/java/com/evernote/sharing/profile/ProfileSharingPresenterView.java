package com.evernote.sharing.profile;

import net.grandcentrix.thirtyinch.g_2;

/**
 * Declares no members, so all behaviour comes from the superclass.
 */
public class ProfileSharingPresenterView extends g_2 {
}
