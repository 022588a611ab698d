package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.buy3.GraphClient;
import ecommerce.plobalapps.shopify.buy3.model.Customer;

/**
 * Holds the shop client and the stored customer for the shop library's requests.
 */
public class SDKUtility {
    private static SDKUtility instance;
    private static GraphClient client;
    private Context context;

    private SDKUtility(Context context) {
        this.context = context;
    }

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
        client = new GraphClient(context);
    }

    public static GraphClient graphClient() {
        return client;
    }

    /**
     * The customer saved at login (Utility.storeUserDetails), or null when none is saved.
     */
    public static Customer getCustomer() {
        if (instance == null) {
            return null;
        }
        String json = instance.context.getSharedPreferences(Utility.USER_BASIC_DETAILS, Context.MODE_PRIVATE)
                .getString(Utility.CUSTOMEROBJECT, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, Customer.class);
    }
}
