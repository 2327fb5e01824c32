package com.evernote

/**
 * A change that the restrictions on the item do not allow for this account (WorkspaceDao: a
 * restricted name, description or type of a workspace).
 */
class PermissionException : Exception()
