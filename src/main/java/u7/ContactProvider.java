package u7;

/**
 * The source a recipient item was taken from; each ContactProviderType has exactly one, so providers compare by
 * identity. Its name is its type's constant name, which is what a recipient item writes to a Parcel.
 */
public final class ContactProvider
{
  private final ContactProviderType type;

  ContactProvider(ContactProviderType type)
  {
    this.type = type;
  }

  /** The name the provider is stored under: its type's constant name. */
  public String getName()
  {
    return type.name();
  }

  @Override
  public String toString()
  {
    return getName();
  }
}
