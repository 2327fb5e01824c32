package cashier;

/**
 * The cashier screen as its base fragment sees it: the colours and the SKU card background of the product sold, which
 * each product's screen gives, and the load of the product's display data (prices, SKUs, texts) that the screen starts
 * when its view is created and that ends in the screen's display-data callback.
 */
public interface CashierView {

    /** The colour of the pay and back buttons (the product's colour). */
    int getBackgroundColor();

    /** The text colour of the pay button. */
    int getButtonTextColor();

    /** The background (a selector) of the year and month SKU cards. */
    int getSelectorDrawableRes();

    /** Starts loading the product's display data. */
    void loadDisplayData();
}
