package ecommerce.plobalapps.shopify;

import android.content.Context;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.List;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import org.json.JSONObject;

import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.helper.CommonFunctions;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.network.NetworkStatusChecker;

/**
 * Utility, SDKUtility and the app's other singletons keep the first Context they are given; each test
 * starts them afresh on its own application. Also the demo shop settings and product titles tests share.
 */
public final class ShopTestSupport {

    private ShopTestSupport() {
    }

    /**
     * Resets only Utility and SDKUtility; use freshSingletons when the other singletons must also
     * start over.
     */
    public static Utility freshUtility(Context context) throws Exception {
        clear(Utility.class, "utility");
        clear(SDKUtility.class, "instance");
        clear(SDKUtility.class, "client");
        return Utility.getInstance(context);
    }

    /** Clears Utility, SDKUtility and the other singletons (made again on the code's first call). */
    public static void freshSingletons() throws Exception {
        clear(Utility.class, "utility");
        clear(SDKUtility.class, "instance");
        clear(SDKUtility.class, "client");
        clear(CommonFunctions.class, "instance");
        clear(NetworkStatusChecker.class, "instance");
        clear(AppDataHandler.class, "instance");
        clear(Picasso.class, "singleton");
    }

    /** The shop settings of the app JSON ("ecomm"), with the shop at shopUrl and the given settings. */
    public static JSONObject ecomm(String shopUrl, JSONObject settings) throws Exception {
        return new JSONObject().put("app_api_key", "key").put("app_token", "token").put("shop_name", "Demo")
                .put("shop_url", shopUrl).put("settings", settings);
    }

    /** The products' titles, comma separated. */
    public static String titles(List<ProductModel> products) {
        StringBuilder text = new StringBuilder();
        for (ProductModel product : products) {
            // The separator goes only between titles: ["Classic Tee", "Canvas Tote"] gives
            // "Classic Tee, Canvas Tote", and an empty list gives "".
            text.append(text.length() == 0 ? "" : ", ").append(product.getTitle());
        }
        return text.toString();
    }

    /**
     * Works only on static fields, as it sets them with a null target. A renamed field, here or in
     * Picasso, throws NoSuchFieldException and fails every test that calls this.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
