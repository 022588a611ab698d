package ecommerce.plobalapps.shopify;

import android.content.Context;

import java.lang.reflect.Field;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import org.json.JSONObject;

/**
 * Utility and SDKUtility keep the first Context they are given; each test starts them afresh on
 * its own application.
 */
public final class ShopTestSupport {

    private ShopTestSupport() {
    }

    public static Utility freshUtility(Context context) throws Exception {
        clear(Utility.class, "utility");
        clear(SDKUtility.class, "instance");
        clear(SDKUtility.class, "client");
        return Utility.getInstance(context);
    }

    /** The shop settings of the app JSON ("ecomm"), with the shop at shopUrl and the given settings. */
    public static JSONObject ecomm(String shopUrl, JSONObject settings) throws Exception {
        return new JSONObject().put("app_api_key", "key").put("app_token", "token").put("shop_name", "Demo")
                .put("shop_url", shopUrl).put("settings", settings);
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
