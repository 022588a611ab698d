package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.buy3.GraphClient;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.model.LocalDiscount;

/**
 * Holds the shop client, the stored customer and the checkout in progress for the shop library's
 * requests.
 */
public class SDKUtility {
    private static SDKUtility instance;
    private static GraphClient client;
    private Context context;
    private Checkout checkout;
    private LocalDiscount localDiscount;

    private SDKUtility(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; contexts given later are ignored.
     */
    public static SDKUtility getInstance(Context context) {
        if (instance == null) {
            instance = new SDKUtility(context);
        }
        return instance;
    }

    /**
     * Builds the shop client; called once the shop's settings are stored (Utility.storeEcomm).
     */
    public void initializeBuyClient() {
        // Each call replaces the client for all later callers. graphClient() returns null until
        // this has run once.
        client = new GraphClient(context);
    }

    public static GraphClient graphClient() {
        return client;
    }

    /**
     * The customer saved at login (Utility.storeUserDetails), or null when none is saved.
     */
    public static Customer getCustomer() {
        // Needs the context of an instance, so there is no customer before getInstance has run.
        if (instance == null) {
            return null;
        }
        String json = instance.context.getSharedPreferences(Utility.USER_BASIC_DETAILS, Context.MODE_PRIVATE)
                .getString(Utility.CUSTOMEROBJECT, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Gson fills Customer by field name from the JSON stored at login.
        return new Gson().fromJson(json, Customer.class);
    }

    /** The checkout in progress, as the shop last answered it, or null when none is. */
    public Checkout getCheckoutNew() {
        return checkout;
    }

    public void setCheckoutNew(Checkout checkout) {
        this.checkout = checkout;
    }

    /** The discount code applied to the checkout in progress, or null. */
    public LocalDiscount getLocalDiscount() {
        return localDiscount;
    }

    public void setLocalDiscount(LocalDiscount localDiscount) {
        this.localDiscount = localDiscount;
    }

    /** Forgets the checkout in progress and its discount. */
    public void clearCheckOut() {
        // Cleared together so a discount never outlives its checkout.
        checkout = null;
        localDiscount = null;
    }
}
