package ecommerce.plobalapps.shopify.query;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;
import java.util.UUID;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * The shop library's stored state, kept in one preferences file: the cart's lines (quantity per
 * product and variant) and its id, the wish list (product JSON by product id) and the products
 * cached per home layout. The checkout itself is held by SDKUtility.
 */
public class CartManager {
    private static final String PREFS = "cart_manager";
    private static final String CART_ID = "cart_id";
    private static final String CART_LINE = "cart_line:";
    private static final String WISH_LIST_ITEM = "wish_list_item:";
    private static final String LAYOUT_PRODUCTS = "layout_products:";

    private final Context context;
    private final SharedPreferences prefs;

    public CartManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Adds count to the stored quantity of the item's product and variant (see changeQuantity).
     */
    public String checkQuantity(ShoppingCartItem item, int count) {
        return changeQuantity(item, prefs.getInt(lineKey(item.getProduct().getProduct_id(), item.getVariant_id()), 0) + count);
    }

    /**
     * Sets the line's quantity, in the store and on the item, when the variant's stock allows it.
     * Returns the no_quantity text when a stock-tracked variant has fewer in stock, else "".
     */
    public String changeQuantity(ShoppingCartItem item, int quantity) {
        Variant variant = Utility.getInstance(context).getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
        if (variant.isQuantityCheck() && quantity > variant.getQuantity()) {
            return context.getString(R.string.no_quantity);
        }
        item.setQuantity(quantity);
        prefs.edit().putInt(lineKey(item.getProduct().getProduct_id(), item.getVariant_id()), quantity).commit();
        return "";
    }

    public void removeProduct(String productId, String variantId) {
        prefs.edit().remove(lineKey(productId, variantId)).commit();
    }

    /** The cart may be cleared once its checkout has become an order. */
    public boolean canClearCart() {
        return isCheckoutReady();
    }

    /** True when the current checkout has been completed into an order. */
    public boolean isCheckoutReady() {
        Checkout checkout = SDKUtility.getInstance(context).getCheckoutNew();
        return checkout != null && !TextUtils.isEmpty(checkout.orderId);
    }

    /** The stored cart's id; a cleared cart gets a new one. */
    public String getCartId() {
        String cartId = prefs.getString(CART_ID, "");
        if (TextUtils.isEmpty(cartId)) {
            cartId = UUID.randomUUID().toString();
            prefs.edit().putString(CART_ID, cartId).commit();
        }
        return cartId;
    }

    /** Drops the cart's lines and its id, so the next cart is a new one. */
    public void clearCart() {
        SharedPreferences.Editor editor = prefs.edit().remove(CART_ID);
        removeAll(editor, CART_LINE).commit();
    }

    /** Stores a wish-list product: its JSON under its id. */
    public void addItem(String productId, String productJson) {
        prefs.edit().putString(WISH_LIST_ITEM + productId, productJson).commit();
    }

    public void removeItem(String productId) {
        prefs.edit().remove(WISH_LIST_ITEM + productId).commit();
    }

    public void clearItems() {
        removeAll(prefs.edit(), WISH_LIST_ITEM).commit();
    }

    /** The logged-in customer's id (stored at login), or "" for a guest. */
    public String getUserId() {
        return Utility.getInstance(context).getUserDetailsByKey(Utility.ID);
    }

    /** Keeps a home layout's products (their JSON list) for when the shop can't be reached. */
    public void saveLayoutProducts(String layoutId, String json) {
        prefs.edit().putString(LAYOUT_PRODUCTS + layoutId, json).commit();
    }

    /** The products last kept for a layout, or "" when none are. */
    public String getLayoutProducts(String layoutId) {
        return prefs.getString(LAYOUT_PRODUCTS + layoutId, "");
    }

    /** Drops the products kept for the home layouts. */
    public void clearHistory() {
        removeAll(prefs.edit(), LAYOUT_PRODUCTS).commit();
    }

    private static String lineKey(String productId, String variantId) {
        return CART_LINE + productId + ":" + variantId;
    }

    private SharedPreferences.Editor removeAll(SharedPreferences.Editor editor, String prefix) {
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                editor.remove(entry.getKey());
            }
        }
        return editor;
    }
}
