package ecommerce.plobalapps.shopify.buy3.model;

/**
 * The discount code applied to the current checkout, and the amount it takes off.
 */
public class LocalDiscount {
    /**
     * Kept only in SDKUtility and cleared with the checkout. amount is text, not a number.
     */
    public String code;
    public boolean applied;
    public String amount;
}
