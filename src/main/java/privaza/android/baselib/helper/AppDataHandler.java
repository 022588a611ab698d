/*
 * Holds the running app's state in one lazily created instance: the cart, the buy-now item, the
 * wish list, the address and the orders. Banners, promo banners and categories are static lists
 * shared by every caller. The cart keeps one line per product and variant pair, and the wish list
 * keeps one entry per product id if callers look entries up before adding. setCartId and
 * setCustomerId empty their list when the owning id changes. The clear methods each reset one
 * group of state. The track methods only write to the log through ConfigLoader.log.
 */
package privaza.android.baselib.helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.WishListItem;

/**
 * In-memory state of the running app: cart, buy-now item, wish list, address, orders, banners and
 * categories, plus the analytics event sink.
 */
public class AppDataHandler {

    public static boolean categoryLoadFailed;
    /**
     * The list objects themselves never change, only their contents; the getters hand out these
     * same lists, so clearCacheData also empties any list a caller is holding.
     */
    private static final ArrayList<BannerModel> banners = new ArrayList<>();
    private static final ArrayList<BannerModel> promoBanners = new ArrayList<>();
    private static final ArrayList<CategoryModel> categories = new ArrayList<>();
    private static AppDataHandler instance;

    private final ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
    private final ArrayList<WishListItem> wishListItems = new ArrayList<>();
    private ShoppingCartItem buyNowItem;
    private AddressModel address;
    private ArrayList<OrderDetailsItemModel> orderDetails;
    private String customerId;
    private String cartId;
    private boolean categoriesLoaded;
    private boolean userLoggedIn;

    private AppDataHandler() {
    }

    /**
     * synchronized so two threads calling first at the same time cannot create two instances; the
     * context is not kept.
     */
    public static synchronized AppDataHandler getInstance(Context context) {
        if (instance == null) {
            instance = new AppDataHandler();
        }
        return instance;
    }

    /**
     * Only forces the instance to be created.
     */
    public static void init(Context context) {
        getInstance(context);
    }

    public static ArrayList<BannerModel> getBanners() {
        return banners;
    }

    public static ArrayList<BannerModel> getPromoBanners() {
        return promoBanners;
    }

    public static ArrayList<CategoryModel> getCategories() {
        return categories;
    }

    public void setCategoriesLoaded(boolean categoriesLoaded) {
        this.categoriesLoaded = categoriesLoaded;
    }

    /**
     * The cart holds one line per product and variant: -1 when the item's pair is not in it.
     */
    public int indexOfCartItem(ShoppingCartItem item) {
        // Linear scan returning the first match; since addCartItem never adds a second line for a
        // pair, at most one line matches.
        for (int i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem line = cartItems.get(i);
            // Example: with a cart holding (p1, v1) and (p1, v2), an item for (p1, v2) returns 1,
            // and an item for (p2, v1) returns -1.
            if (line.getProduct().getProduct_id().equals(item.getProduct().getProduct_id())
                    && line.getVariant_id().equals(item.getVariant_id())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the line, or replaces the line of the same product and variant (a quantity change).
     */
    public void addCartItem(ShoppingCartItem item) {
        int index = indexOfCartItem(item);
        if (index == -1) {
            cartItems.add(item);
        } else {
            cartItems.set(index, item);
        }
    }

    public void removeCartItem(int index) {
        // The index must be valid: ArrayList.remove throws for -1 or an index past the end.
        cartItems.remove(index);
    }

    public ArrayList<ShoppingCartItem> getCartItems() {
        // The live list is returned, so changes made by callers go straight into the cart.
        return cartItems;
    }

    public void clearCart() {
        cartItems.clear();
    }

    /**
     * The in-memory cart belongs to one cart id; a different id starts an empty cart.
     */
    public void setCartId(String cartId) {
        // Example: the first id "a" keeps the items, "a" again keeps them, and "b" clears them;
        // setting null after "a" also clears them, because "a".equals(null) is false.
        if (this.cartId != null && !this.cartId.equals(cartId)) {
            cartItems.clear();
        }
        this.cartId = cartId;
    }

    public ShoppingCartItem getBuyNowItem() {
        return buyNowItem;
    }

    public void setBuyNowItem(ShoppingCartItem buyNowItem) {
        this.buyNowItem = buyNowItem;
    }

    /**
     * -1 when no wish-list entry holds a product with this product's id.
     */
    public int findWishListIndex(ProductModel product) {
        for (int i = 0; i < wishListItems.size(); i++) {
            // Matches by product id only, so two variants of one product share a single wish-list
            // entry.
            if (wishListItems.get(i).getProduct().getProduct_id().equals(product.getProduct_id())) {
                return i;
            }
        }
        return -1;
    }

    public void addWishListItem(WishListItem item) {
        // Nothing checks for duplicates here, so callers check findWishListIndex for -1 first.
        wishListItems.add(item);
    }

    public void removeWishListItem(int index) {
        wishListItems.remove(index);
    }

    public ArrayList<WishListItem> getWishListItems() {
        return wishListItems;
    }

    public void clearWishList() {
        wishListItems.clear();
    }

    /**
     * The in-memory wish list belongs to one customer; a different customer starts an empty list.
     */
    public void setCustomerId(String customerId) {
        // Same rule as setCartId: the first id or the same id keeps the list, and any other id,
        // null included, empties it.
        if (this.customerId != null && !this.customerId.equals(customerId)) {
            wishListItems.clear();
        }
        this.customerId = customerId;
    }

    public AddressModel getDefaultAddress() {
        return address;
    }

    /**
     * Returns the same field as getDefaultAddress.
     */
    public AddressModel getAddressModel() {
        return address;
    }

    /** The customer's default address, as the account requests last read it from the shop. */
    public void setDefaultAddress(AddressModel address) {
        this.address = address;
    }

    public void setOrderDetails(ArrayList<OrderDetailsItemModel> orderDetails) {
        this.orderDetails = orderDetails;
    }

    public void setUserLoggedIn(boolean userLoggedIn) {
        this.userLoggedIn = userLoggedIn;
    }

    /**
     * With cartId at null, the next setCartId keeps the (now empty) cart whatever id it is given.
     */
    public void clearSessionData() {
        cartId = null;
        cartItems.clear();
        buyNowItem = null;
    }

    /**
     * Resetting customerId means the next setCustomerId never clears the list.
     */
    public void clearCustomerData() {
        customerId = null;
        wishListItems.clear();
    }

    public void clearAddressData() {
        address = null;
    }

    public void clearOrderData() {
        orderDetails = null;
    }

    /**
     * Clears the shared static lists and also resets this instance's categoriesLoaded flag.
     */
    public void clearCacheData() {
        banners.clear();
        promoBanners.clear();
        categories.clear();
        categoriesLoaded = false;
    }

    public void track(String event) {
        ConfigLoader.log("Analytics", "event " + event);
    }

    /**
     * The properties appear in the order they were inserted, as given by LinkedHashMap's toString.
     */
    public void track(String event, LinkedHashMap properties) {
        ConfigLoader.log("Analytics", "event " + event + " " + properties);
    }

    public void trackCharged(LinkedHashMap properties, ArrayList<HashMap<String, Object>> items) {
        ConfigLoader.log("Analytics", "charged " + properties + " items " + items);
    }
}
