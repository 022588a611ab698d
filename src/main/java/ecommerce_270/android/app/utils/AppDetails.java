package ecommerce_270.android.app.utils;

import android.content.Context;

import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce_270.android.app.R;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;

/**
 * This build's identity towards the back end (app id and api key), and the hand-over of a loaded
 * app's shop settings to the shop library.
 */
public class AppDetails {

    private final Context context;

    private AppDetails(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new instance holding the application context, so an Activity passed in is
     * never kept alive by it.
     */
    public static AppDetails getInstance(Context context) {
        return new AppDetails(context.getApplicationContext());
    }

    /**
     * Both values are string resources, so they differ per build, not per user.
     */
    public String getAppId() {
        return context.getString(R.string.app_id);
    }

    public String getApiKey() {
        return context.getString(R.string.api_key);
    }

    /** The "app_details" every request carries: {"app_id", "api_key"}. */
    public JSONObject getAppDetails() {
        JSONObject details = new JSONObject();
        try {
            details.put("app_id", getAppId());
            details.put("api_key", getApiKey());
        } catch (JSONException e) {
            AppLogger.log("App details: " + e);
        }
        return details;
    }

    /** Stores the app's dependency_json.ecomm object (shop address, keys, settings) for the shop library. */
    public void setEcommConfig(JSONObject ecomm) {
        Utility.getInstance(context).storeEcomm(ecomm);
    }

    /** A category of type product as the product it points at: its id, name and handle. */
    public ProductModel toProductModel(CategoryModel category) {
        // Only id, title and handle are set, and the category id becomes the product id.
        // ProductDetailsActivity fetches the rest when it finds no variants.
        ProductModel product = new ProductModel();
        product.setProduct_id(category.getCategory_id());
        product.setTitle(category.getCategory_name());
        product.setProductHandle(category.getHandle());
        return product;
    }
}
