package cashier;

/**
 * The cashier screen as a receiver of clicks on its SKU cards. The base payment fragment takes these clicks in its own
 * click handler (the cards get the fragment as their click listener), so the type declares nothing of its own.
 */
public interface SkuClickCallback {
}
