package billing;

/**
 * The store that handles an account's purchases, as BillingUtil.getBillingProviderType reports it
 * (null when no provider is available). The choice screens send prices only for these two.
 */
public enum BillingProviderType {
    /** Google Play billing. */
    GOOGLE,
    /** Billing through the service's web purchase pages. */
    WEB
}
