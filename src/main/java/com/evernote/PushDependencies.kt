package com.evernote

/**
 * The push side of what the application hands the editor (CeDependencyHolder.pushDeps).
 */
object PushDependencies
