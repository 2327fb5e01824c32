package com.evernote.messaging;

/**
 * Gives the display name of a chat identity by its id: what the identity name lookup task asks, off the main thread,
 * for each id of its set.
 */
public interface IdentityLookup
{
  /** The name shown for the identity with this id, or null when the identity is unknown. */
  String getNameForIdentity(int identityId);
}
