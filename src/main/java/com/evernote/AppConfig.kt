package com.evernote

/**
 * The app's configuration as handed to the shared start-up helper (AppInitHelper.evernoteConfig);
 * its callers read no member of it yet.
 */
class AppConfig
