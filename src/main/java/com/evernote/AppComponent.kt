package com.evernote

/**
 * The application's root component. DaggerAppComponent builds it for the Application, which hands
 * it out as its component, so ComponentResolver finds every part of ApplicationComponent in it.
 */
interface AppComponent : ApplicationComponent
