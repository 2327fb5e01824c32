package providers;

/**
 * The account data sources a screen can ask for by type. Each constant holds its one provider.
 */
public enum ProviderType {
    /** The business's user profiles (user_profile table, refreshed from the business user list). */
    UserProfiles(new UserProfileProvider());

    private final UserProfileProvider provider;

    ProviderType(UserProfileProvider provider) {
        this.provider = provider;
    }

    public UserProfileProvider getProvider() {
        return provider;
    }
}
