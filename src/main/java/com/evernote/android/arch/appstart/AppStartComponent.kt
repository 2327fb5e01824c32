package com.evernote.android.arch.appstart

/**
 * The app-start part of the application component (com.evernote.ApplicationComponent merges it);
 * the start code asks it for nothing yet.
 */
interface AppStartComponent
