package u7;

/**
 * The sources a message recipient can come from. A recipient item keeps its source's provider and is written to a
 * Parcel by the provider's name, which is the constant's name: valueOf(name).getProvider() gives the same provider back.
 */
public enum ContactProviderType
{
  /** The account's chat identities (people met in work chat threads, picked from their avatars). */
  Identities;

  private final ContactProvider provider = new ContactProvider(this);

  /** The one provider of this source. */
  public ContactProvider getProvider()
  {
    return provider;
  }
}
