/*
 * Keeps app-wide shop configuration and signed-in customer data in three Android SharedPreferences
 * files, and offers lookups over that data. A single process-wide instance is created by
 * getInstance with the first Context it receives. Almost every instance method relies on that
 * stored context and on the package-named preferences opened there, so getInstance must run before
 * anything else. storeEcomm turns the init JSON into credential strings and per-screen flags and
 * then starts the buy client; initShopData adds the shop domain and money formats from the shop
 * response. The user file holds login details and free key/value pairs, and logoutLocally clears
 * all of them, while getURL builds request URLs from the stored shop and proxy values.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.product.ProductParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.ConfigLoader;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class Utility {

    /**
     * Used only to label the storeRenewDays log lines.
     */
    private static final String TAG = Utility.class.getSimpleName();
    /**
     * Name of the preferences file that holds client account settings, written by
     * storeCustomerAccountSettings.
     */
    public static final String CLIENT_BASIC_DETAILS = "client_basic_details";
    /**
     * Name of the preferences file for the signed-in customer; IsUserLoggedIn, the key/value
     * helpers and logoutLocally all work on this one file.
     */
    public static final String USER_BASIC_DETAILS = "user_new_basic_details";
    public static final String ID = "ID";
    public static final String EMAIL = "EMAIL";
    public static final String FIRSTNAME = "FIRSTNAME";
    public static final String LASTNAME = "LASTNAME";
    /**
     * Key for the whole Customer serialized by Gson; its token is also written on its own under
     * CUSTOMERTOKEN.
     */
    public static final String CUSTOMEROBJECT = "CUSTOMERNEWOBJECT";
    public static final String CUSTOMERTOKEN = "CUSTOMERNEWTOKEN";
    /**
     * Key for the password in Base64 form, written only when a non-empty password is given.
     */
    public static final String PASS = "PASS";
    /**
     * Key under which storeRenewDays keeps half of the token's day span as a decimal string.
     */
    public static final String RENEW_DAYS = "renew_days";
    /**
     * Opened on CLIENT_BASIC_DETAILS in getInstance; the methods below reopen that file by name,
     * and Android hands back the same preferences object for the same name.
     */
    private static SharedPreferences client_sharedPreferences;
    /**
     * Preferences file named after the app package; it holds shop credentials, settings flags, the
     * shop domain and the countries cache.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * The Context from the first getInstance call, held in a static field for as long as the
     * process lives and used for resources and preference files.
     */
    private static Context myContext;
    private static Utility utility;

    private Utility() {
    }

    /**
     * Singleton
     */
    public static Utility getInstance(Context context) {
        // Only the first call initializes anything; later calls return the existing instance and
        // ignore their context argument.
        if (utility == null) {
            myContext = context;
            utility = new Utility();
            // Both files are opened once here, so the plain getters below can read without a
            // context lookup.
            sharedPreferences = myContext.getSharedPreferences(myContext.getPackageName(), Context.MODE_PRIVATE);
            client_sharedPreferences = myContext.getSharedPreferences(CLIENT_BASIC_DETAILS, Context.MODE_PRIVATE);
        }
        return utility;
    }

    /**
     * True only when the API key, token and shop URL are all non-empty in the package file; if any
     * one is missing, for example before the first storeEcomm, the result is false.
     */
    public boolean isEcomDataAvial() {
        if (!TextUtils.isEmpty(getApp_api_key()) && !TextUtils.isEmpty(getApp_token()) && !TextUtils.isEmpty(getShop_url()))
            return true;
        return false;

    }

    public boolean isBannerPresent() {
        // AppDataHandler is initialized with the stored context before its banner lists are read.
        AppDataHandler.init(myContext);
        ArrayList<BannerModel> arrayList = new ArrayList<BannerModel>();
        ArrayList<BannerModel> arrayList_promo = new ArrayList<BannerModel>();
        arrayList = AppDataHandler.getBanners();
        arrayList_promo = AppDataHandler.getPromoBanners();
        // A single main banner or a single promo banner is enough to return true.
        if (arrayList.size() > 0 || arrayList_promo.size() > 0)
            return true;
        else
            return false;

    }

    // STORE USER BASIC DETAILS
    public void storeUserDetails(String id, Date date, String email, String firstname, String lastname, String password,
                                 Customer cust) {
        SharedPreferences sharedpreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // String.valueOf turns a null id into the text "null", which IsUserLoggedIn would then
        // count as a non-empty ID.
        editor.putString(ID, String.valueOf(id));
        editor.putString(EMAIL, email);
        editor.putString(FIRSTNAME, firstname);
        // A null or empty password leaves any PASS stored earlier untouched. Base64.DEFAULT wraps
        // long output and ends it with a newline, so readers must decode the value rather than
        // compare the text directly.
        if (!TextUtils.isEmpty(password))
            editor.putString(PASS, Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        editor.putString(LASTNAME, lastname);
        Gson gson = new Gson();
        // cust must be non-null: after it is serialized, cust.token is read directly on the next
        // lines.
        String json = gson.toJson(cust);
        editor.putString(CUSTOMEROBJECT, json);
        // Writing the token separately lets it be read from CUSTOMERTOKEN without parsing the
        // whole customer JSON.
        String token = gson.toJson(cust.token);
        editor.putString(CUSTOMERTOKEN, token);
        // commit writes synchronously, so the login state can be read as soon as this method
        // returns.
        editor.commit();
    }

    //Logout User
    public void logoutLocally() {
        SharedPreferences sharedpreferences = myContext.getSharedPreferences(Utility.USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Removes every key in the user file, including values from storeKeyValuePair,
        // storeUserDetailsByKeyValuePair and RENEW_DAYS, so IsUserLoggedIn returns false
        // afterwards; the client and package files are left as they are.
        editor.clear();
        editor.commit();
    }

    public void storeCustomerAccountSettings(String customerAccountSettings) {
        SharedPreferences sharedpreferences = myContext.getSharedPreferences(CLIENT_BASIC_DETAILS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The key is a string resource, so this writer and getCustomerAccountSettings must use the
        // same resource.
        editor.putString(myContext.getString(R.string.customer_account), customerAccountSettings);
        editor.commit();
    }

    public String getCustomerAccountSettings() {
        SharedPreferences sharedpreferences = myContext.getSharedPreferences(CLIENT_BASIC_DETAILS, Context.MODE_PRIVATE);
        // A missing key and a stored empty string both come back as "".
        if (sharedpreferences.contains(myContext.getString(R.string.customer_account)))
            return sharedpreferences.getString(myContext.getString(R.string.customer_account), "");
        return "";
    }

    /**
     * Writes into the user file, so logoutLocally also wipes these pairs; any failure is sent to
     * ErrorReportTask instead of being thrown.
     */
    public void storeKeyValuePair(String key, String value) {
        try {
            SharedPreferences sharedpreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            new ErrorReportTask(myContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Performs the same lookup as getUserDetailsByKey on the same file, returning "" when the key
     * is absent.
     */
    public String getKeyValuePair(String key) {
        SharedPreferences sharedpreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        if (sharedpreferences.contains(key))
            return sharedpreferences.getString(key, "");
        return "";
    }

    /**
     * Copies the init JSON into the package file. The four required strings (app_api_key,
     * app_token, shop_name, shop_url) throw JSONException when absent, which sends control to the
     * outer catch; that catch reports the error and skips buy-client setup. Each optional section
     * under settings maps its flags to preference keys taken from string resources.
     */
    public void storeEcomm(JSONObject ecomm) {
        try {
            String sdkAppId = "";
            String sdkApiKey = "";
            // Every write below is queued on this one editor, and nothing reaches the file until a
            // commit.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("app_api_key", ecomm.getString("app_api_key"));
            editor.putString("app_token", ecomm.getString("app_token"));
            // The SDK values default to "" and are written even when absent, so a response without
            // them clears older values and forces every native flag below to false.
            if (ecomm.has("sdk_app_id")) {
                sdkAppId = ecomm.getString("sdk_app_id");
            }
            if (ecomm.has("sdk_api_key")) {
                sdkApiKey = ecomm.getString("sdk_api_key");
            }
            editor.putString("sdk_app_id", sdkAppId);
            editor.putString("sdk_api_key", sdkApiKey);
            editor.putString("shop_name", ecomm.getString("shop_name"));
            editor.putString("shop_url", ecomm.getString("shop_url"));
            // proxy_url is only overwritten when present; otherwise the earlier proxy stays stored
            // and getURL keeps using it.
            if (ecomm.has("proxy_url"))
                editor.putString("proxy_url", ecomm.getString("proxy_url"));
            // Both limits are reset to -1 on every call, so a banner or promo block without a
            // limit reads as -1 rather than a limit from an older response.
            editor.putInt(myContext.getString(R.string.tag_banner_limit), -1);
            editor.putInt(myContext.getString(R.string.tag_promo_limit), -1);
            if (ecomm.has("settings")) {
                JSONObject settings = ecomm.getJSONObject("settings");
                JSONObject obj;
                JSONObject main_obj;
                // The first getter that fails, for example a banner object without "show", stops
                // the rest of the settings parsing. Values queued before it are still committed
                // below, because this catch only reports the error.
                try {
                    if (settings.has("home")) {
                        obj = settings.getJSONObject("home");

                        // Within banner and promo, "show" is required and "limit" is optional.
                        if (obj.has("banner")) {
                            main_obj = obj.getJSONObject("banner");
                            editor.putBoolean(myContext.getString(R.string.tag_show_banner_images_on_home),
                                    main_obj.getBoolean("show"));
                            if (main_obj.has("limit"))
                                editor.putInt(myContext.getString(R.string.tag_banner_limit),
                                        main_obj.getInt("limit"));

                        }
                        if (obj.has("promo")) {
                            main_obj = obj.getJSONObject("promo");
                            editor.putBoolean(myContext.getString(R.string.tag_show_promo_images_on_home),
                                    main_obj.getBoolean("show"));
                            if (main_obj.has("limit"))
                                editor.putInt(myContext.getString(R.string.tag_promo_limit),
                                        main_obj.getInt("limit"));

                        }

                        // A featured_products block must carry both show and label. collection_id
                        // and sort_type are removed when absent, so an older collection is not
                        // reused with new settings.
                        if (obj.has("featured_products")) {
                            main_obj = obj.getJSONObject("featured_products");
                            editor.putBoolean(myContext.getString(R.string.tag_featured_products),
                                    main_obj.getBoolean("show"));
                            editor.putString(myContext.getString(R.string.tag_feature_product_label),
                                    main_obj.getString("label"));
                            if (main_obj.has("collection_id"))
                                editor.putString(myContext.getString(R.string.tag_feature_collection_id),
                                        main_obj.getString("collection_id"));
                            else
                                editor.remove(myContext.getString(R.string.tag_feature_collection_id));
                            if (main_obj.has("sort_type"))
                                editor.putString(myContext.getString(R.string.tag_feature_collection_sort_type),
                                        main_obj.getString("sort_type"));
                            else
                                editor.remove(myContext.getString(R.string.tag_feature_collection_sort_type));

                        }

                        if (obj.has("all_products")) {
                            main_obj = obj.getJSONObject("all_products");
                            editor.putBoolean(myContext.getString(R.string.tag_all_products),
                                    main_obj.getBoolean("show"));
                            editor.putString(myContext.getString(R.string.tag_all_product_label),
                                    main_obj.getString("label"));
                        }
                        // The same JSON key is read in the home, account, pdp, plp and search
                        // sections and stored under a separate per-screen preference key, which
                        // showOutOfStockProducts later reads with a default of true.
                        if (obj.has(myContext.getString(R.string.json_key_show_out_of_stock_products))) {
                            editor.putBoolean(myContext.getString(R.string.show_out_of_stock_products_home),
                                    obj.getBoolean(myContext.getString(R.string.json_key_show_out_of_stock_products)));
                        }
                        // Product actions are kept as the raw JSON string under a home-specific
                        // key; plp and search use their own keys below.
                        if (obj.has(myContext.getString(R.string.product_actions))) {
                            editor.putString(myContext.getString(R.string.product_actions_home),
                                    obj.getString(myContext.getString(R.string.product_actions)));
                        }
                    }
                    if (settings.has("category")) {
                        obj = settings.getJSONObject("category");

                        // Category banner and collections each keep only their show flag.
                        if (obj.has("banner")) {
                            main_obj = obj.getJSONObject("banner");
                            editor.putBoolean(myContext.getString(R.string.tag_is_category_banner),
                                    main_obj.getBoolean("show"));
                        }
                        if (obj.has("collections")) {
                            main_obj = obj.getJSONObject("collections");
                            editor.putBoolean(myContext.getString(R.string.tag_is_category),
                                    main_obj.getBoolean("show"));
                        }
                    }


                    if (settings.has("account")) {
                        obj = settings.getJSONObject("account");
                        if (obj.has("my_account")) {
                            main_obj = obj.getJSONObject("my_account");
                            editor.putBoolean(myContext.getString(R.string.tag_my_account_show),
                                    main_obj.getBoolean("show"));
                        }

                        if (obj.has("favourites")) {
                            main_obj = obj.getJSONObject("favourites");
                            editor.putBoolean(myContext.getString(R.string.tag_favourites), main_obj.getBoolean("show"));
                        }

                        // A native flag is true only when the JSON has it set to true and both SDK
                        // values are non-empty. For example, is_native_my_profile true with
                        // sdk_app_id "" stores false. The flag is written only when the account
                        // section exists; without that section the earlier value remains.
                        if (obj.has("is_native_my_profile") && !TextUtils.isEmpty(sdkApiKey) && !TextUtils.isEmpty(sdkAppId))
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeMyProfile), obj.getBoolean("is_native_my_profile"));
                        else
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeMyProfile), false);
                        if(obj.has(myContext.getString(R.string.json_key_show_out_of_stock_products))){
                            editor.putBoolean(myContext.getString(R.string.show_out_of_stock_products_account),
                                    obj.getBoolean(myContext.getString(R.string.json_key_show_out_of_stock_products)));
                        }
                    }
                    if (settings.has("cart")) {
                        obj = settings.getJSONObject("cart");
                    }
                    if (settings.has("overflow")) {
                        obj = settings.getJSONObject("overflow");
                        // Each overflow entry (contact_us, show_love, info, more) needs both label
                        // and show; a missing one throws into the inner catch.
                        if (obj.has("contact_us")) {
                            main_obj = obj.getJSONObject("contact_us");
                            editor.putString(myContext.getString(R.string.tag_showContactUs_title),
                                    main_obj.getString("label"));
                            editor.putBoolean(myContext.getString(R.string.tag_showContactUs),
                                    main_obj.getBoolean("show"));
                        }

                        if (obj.has("show_love")) {
                            main_obj = obj.getJSONObject("show_love");
                            editor.putString(myContext.getString(R.string.tag_show_love_title),
                                    main_obj.getString("label"));
                            editor.putBoolean(myContext.getString(R.string.tag_show_love),
                                    main_obj.getBoolean("show"));
                        }

                        if (obj.has("info")) {
                            main_obj = obj.getJSONObject("info");
                            editor.putString(myContext.getString(R.string.tag_info_title),
                                    main_obj.getString("label"));
                            editor.putBoolean(myContext.getString(R.string.tag_info),
                                    main_obj.getBoolean("show"));
                        }

                        if (obj.has("more")) {
                            main_obj = obj.getJSONObject("more");
                            editor.putString(myContext.getString(R.string.tag_more_title),
                                    main_obj.getString("label"));
                            editor.putBoolean(myContext.getString(R.string.tag_more),
                                    main_obj.getBoolean("show"));
                        }

                        // is_native_login lives under overflow and follows the same SDK gating as
                        // the other native flags.
                        if (obj.has("is_native_login") && !TextUtils.isEmpty(sdkApiKey) && !TextUtils.isEmpty(sdkAppId))
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeLogin), obj.getBoolean("is_native_login"));
                        else
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeLogin), false);

                    }
                    if (settings.has("pdp")) {
                        obj = settings.getJSONObject("pdp");
                        // The PDP more_info and shipping_charges blocks each keep only their show
                        // flag.
                        if (obj.has("more_info")) {
                            main_obj = obj.getJSONObject("more_info");
                            editor.putBoolean(myContext.getString(R.string.tag_moreInfoFromPDP),
                                    main_obj.getBoolean("show"));
                        }
                        if (obj.has("shipping_charges")) {
                            main_obj = obj.getJSONObject("shipping_charges");
                            editor.putBoolean(myContext.getString(R.string.tag_displayShppingCharges),
                                    main_obj.getBoolean("show"));
                        }
                        // Same gating: no SDK credentials means native buy now is stored as false.
                        if (obj.has("is_native_buy_now") && !TextUtils.isEmpty(sdkApiKey) && !TextUtils.isEmpty(sdkAppId))
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeBuyNow), obj.getBoolean("is_native_buy_now"));
                        else
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeBuyNow), false);
                        // The description object is stored as its raw JSON text, to be parsed by
                        // whoever reads it.
                        if (obj.has("description")) {
                            main_obj = obj.getJSONObject("description");
                            editor.putString(myContext.getString(R.string.tag_description),
                                    main_obj.toString());
                        }
                        if (obj.has("buy_now")) {
                            main_obj = obj.getJSONObject("buy_now");
                            // A buy_now block without "show" removes the key, so readers fall back
                            // to their own default.
                            if (main_obj.has("show")) {
                                editor.putBoolean(myContext.getString(R.string.show_buy_now),
                                        main_obj.getBoolean("show"));
                            } else {
                                editor.remove(myContext.getString(R.string.show_buy_now));
                            }
                        }
                        if (obj.has("integrations")) {
                            main_obj = obj.getJSONObject("integrations");
                            if (main_obj.has("limespot")) {
                                // The LimeSpot value is kept under tag_analytics_pdp plus the
                                // suffix "LIMESPOT". It is removed when integrations lacks it, but
                                // left alone when the integrations block itself is missing.
                                editor.putString(
                                        myContext.getString(R.string.tag_analytics_pdp) + "LIMESPOT",
                                        main_obj.getString("limespot"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "LIMESPOT");
                            }
                        }
                        if(obj.has(myContext.getString(R.string.json_key_show_out_of_stock_products))){
                            editor.putBoolean(myContext.getString(R.string.show_out_of_stock_products_pdp),
                                    obj.getBoolean(myContext.getString(R.string.json_key_show_out_of_stock_products)));
                        }
                    }
                    if (settings.has("plp")) {
                        obj = settings.getJSONObject("plp");
                        if (obj.has("sorting")) {
                            // This commit writes everything queued on the editor so far, not only
                            // sorting. A missing sorting array is stored as "" rather than
                            // removed.
                            editor.putString("sorting", obj.getJSONArray("sorting").toString()).commit();
                        } else {
                            editor.putString("sorting", "").commit();
                        }
                        if (obj.has("filters")) {
                            main_obj = obj.getJSONObject("filters");
                            // dynamic_filters_exclude is stored as a plain string and removed when
                            // absent.
                            if (main_obj.has("dynamic_filters_exclude")) {
                                String filters = main_obj.getString("dynamic_filters_exclude");
                                editor.putString(myContext.getString(R.string.dynamic_filters_exclude), filters);
                            } else {
                                editor.remove(myContext.getString(R.string.dynamic_filters_exclude));
                            }
                            // When filters exist but have no "show", the show flag and collections
                            // key keep their earlier values. Only a missing filters block removes
                            // show_filters, and even then the collections key stays.
                            if (main_obj.has("show")) {
                                boolean showFilters = main_obj.getBoolean("show");
                                editor.putBoolean(myContext.getString(R.string.show_filters), showFilters);
                                if (main_obj.has("collections_key")) {
                                    String collections_key = main_obj.getString("collections_key");
                                    editor.putString(myContext.getString(R.string.filters_collection_key), collections_key);
                                }
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.show_filters));
                        }
                        if(obj.has(myContext.getString(R.string.json_key_show_out_of_stock_products))){
                            editor.putBoolean(myContext.getString(R.string.show_out_of_stock_products_plp),
                                    obj.getBoolean(myContext.getString(R.string.json_key_show_out_of_stock_products)));
                        }
                        if (obj.has(myContext.getString(R.string.product_actions))) {
                            editor.putString(myContext.getString(R.string.product_actions_plp),
                                    obj.getString(myContext.getString(R.string.product_actions)));
                        }
                    }
                    // isNull is true both for a missing key and for a JSON null, so a null section
                    // is skipped instead of making getJSONObject throw.
                    if (!settings.isNull("user_addresses")) {
                        obj = settings.getJSONObject("user_addresses");
                        editor.putString(myContext.getString(R.string.tag_user_addresses), obj.toString());

                    }
                    if (!settings.isNull("search")) {
                        obj = settings.getJSONObject("search");
                        if(obj.has(myContext.getString(R.string.json_key_show_out_of_stock_products))){
                            editor.putBoolean(myContext.getString(R.string.show_out_of_stock_products_search),
                                    obj.getBoolean(myContext.getString(R.string.json_key_show_out_of_stock_products)));
                        }
                        if (obj.has(myContext.getString(R.string.product_actions))) {
                            editor.putString(myContext.getString(R.string.product_actions_search),
                                    obj.getString(myContext.getString(R.string.product_actions)));
                        }
                        // The barcode scanner flag uses the same resource string as both the JSON
                        // key and the preference key.
                        if (obj.has(myContext.getString(R.string.barcode_scanner))) {
                            editor.putBoolean(myContext.getString(R.string.barcode_scanner),
                                    obj.getBoolean(myContext.getString(R.string.barcode_scanner)));
                        }
                        if (obj.has(myContext.getString(R.string.integrations))) {
                            // The preference key joins the integrations and search resource
                            // strings, and the value is removed when the search block has no
                            // integrations entry.
                            editor.putString(myContext.getString(R.string.integrations)
                                    + myContext.getString(R.string.search),
                                    obj.getString(myContext.getString(R.string.integrations)));
                        } else {
                            editor.remove(myContext.getString(R.string.integrations)
                                    + myContext.getString(R.string.search));
                        }
                    }
                    if (settings.has("login_register")) {
                        obj = settings.getJSONObject("login_register");

                        // Terms and privacy URLs are removed when absent, so a link dropped from
                        // the response disappears from the app.
                        if (obj.has("tos_url")) {
                            editor.putString(myContext.getString(R.string.tag_tos_url),
                                    obj.getString("tos_url"));
                        } else {
                            editor.remove(myContext.getString(R.string.tag_tos_url));

                        }
                        if (obj.has("privacy_url")) {
                            editor.putString(myContext.getString(R.string.tag_privacy_url),
                                    obj.getString("privacy_url"));
                        } else {
                            editor.remove(myContext.getString(R.string.tag_privacy_url));

                        }

                    }


                    if (settings.has("checkout")) {
                        obj = settings.getJSONObject("checkout");

                        if (obj.has("payment_options")) {
                            // Payment options are kept as JSON array text; when the key is absent,
                            // the earlier list stays stored.
                            JSONArray paymentOptions = obj.getJSONArray("payment_options");

                            editor.putString(myContext.getString(R.string.tag_payment_options), paymentOptions.toString());
                        }

                        // A literal key is used here instead of a resource; a missing or null
                        // has_discounts removes it.
                        if (!obj.isNull("has_discounts")) {
                            editor.putBoolean("plobal_has_discounts", obj.getBoolean("has_discounts"));
                        } else {
                            editor.remove("plobal_has_discounts");
                        }

                        // Native checkout and track order are both tied to the SDK credentials
                        // being present.
                        if (obj.has("is_native_checkout") && !TextUtils.isEmpty(sdkApiKey) && !TextUtils.isEmpty(sdkAppId))
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeCheckout), obj.getBoolean("is_native_checkout"));
                        else
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeCheckout), false);

                        if (obj.has("show_track_order") && !TextUtils.isEmpty(sdkApiKey) && !TextUtils.isEmpty(sdkAppId))
                            editor.putBoolean(myContext.getString(R.string.tag_showTrackOrder), obj.getBoolean("show_track_order"));
                        else
                            editor.putBoolean(myContext.getString(R.string.tag_showTrackOrder), false);

                        // The same resource string serves as the JSON key and the preference key.
                        // A null or missing URL leaves the earlier one in place.
                        if (!obj.isNull(myContext.getString(R.string.tag_cart_checkout_url))) {
                            editor.putString(myContext.getString(R.string.tag_cart_checkout_url), obj.getString(myContext.getString(R.string.tag_cart_checkout_url)));
                        }

                        // The mobile discount is removed when absent, unlike the checkout URL
                        // above.
                        if (obj.has(myContext.getString(R.string.tag_mobile_discount))) {
                            editor.putString(myContext.getString(R.string.tag_mobile_discount), obj.getString(myContext.getString(R.string.tag_mobile_discount)));
                        } else {
                            editor.remove(myContext.getString(R.string.tag_mobile_discount));
                        }

                        if (obj.has("payment_success")) {
                            JSONObject objPaymentSuccess = obj.getJSONObject("payment_success");
                            if (objPaymentSuccess.has("integrations")) {
                                JSONObject objIntegration = objPaymentSuccess.getJSONObject("integrations");
                                // Checkout LimeSpot analytics use tag_analytics_checkout plus
                                // "LIMESPOT", following the same rule as the PDP entry.
                                if (objIntegration.has("limespot")) {
                                    editor.putString(
                                            myContext.getString(R.string.tag_analytics_checkout) + "LIMESPOT",
                                            objIntegration.getString("limespot"));
                                } else {
                                    editor.remove(myContext.getString(R.string.tag_analytics_checkout) + "LIMESPOT");
                                }
                            }
                        }

                    }

                    if (settings.has("currency")) {
                        obj = settings.getJSONObject("currency");
                        if (obj.has("multi_currency")) {
                            main_obj = obj.getJSONObject("multi_currency");
                            // Multi-currency ends up true only when enabled is true and currencies
                            // is a non-empty array. Example: enabled true with currencies []
                            // stores false, and the currency list key keeps its previous text. A
                            // missing or null enabled, or a missing multi_currency block, also
                            // stores false; a missing currency section changes nothing.
                            if (!main_obj.isNull("enabled")) {
                                boolean isMultiCurrencyEnabled = main_obj.getBoolean("enabled");
                                if (isMultiCurrencyEnabled) {
                                    if (!main_obj.isNull("currencies")) {

                                        JSONArray currencyArray = main_obj.getJSONArray("currencies");
                                        if (currencyArray.length() > 0) {
                                            editor.putString(myContext.getString(R.string.tag_multi_currency_list), currencyArray.toString());
                                        } else {
                                            isMultiCurrencyEnabled = false;
                                        }
                                    } else {
                                        isMultiCurrencyEnabled = false;
                                    }
                                }

                                editor.putBoolean(myContext.getString(R.string.tag_multi_currency), isMultiCurrencyEnabled);
                            } else {
                                editor.putBoolean(myContext.getString(R.string.tag_multi_currency), false);
                            }
                        } else {
                            editor.putBoolean(myContext.getString(R.string.tag_multi_currency), false);
                        }
                    }

                } catch (Exception e) {
                    new ErrorReportTask(myContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }

                // Writes all values queued on this editor, including the credentials and limits
                // put before settings parsing. It runs even after the inner catch, so partial
                // settings are saved.
                editor.commit();
            }
            // The buy client is set up after the settings commit and also after an inner parsing
            // failure, but not when a required top-level field was missing.
            SDKUtility.getInstance(myContext).initializeBuyClient();
        } catch (Exception e) {
            new ErrorReportTask(myContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    // CHECK IF USER IS LOGGED IN OR NOT
    public boolean IsUserLoggedIn() {
        // A user counts as logged in when the user file holds a non-empty ID; logoutLocally clears
        // it.
        SharedPreferences sharedpreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        if (sharedpreferences.contains(ID) && !TextUtils.isEmpty(sharedpreferences.getString(ID, "")))
            return true;
        return false;
    }

    public String getApp_api_key() {
        // Each getter below reads the package file and returns "" when the key has never been
        // written.
        return sharedPreferences.getString("app_api_key", "");
    }


    public String get_Sdk_api_key() {
        return sharedPreferences.getString("sdk_api_key", "");
    }

    public String get_Sdk_App_ID() {
        return sharedPreferences.getString("sdk_app_id", "");
    }

    public String getApp_token() {
        return sharedPreferences.getString("app_token", "");
    }

    public String getMobile_api_key() {
        return sharedPreferences.getString("mobile_api_key", "");
    }

    public String getMobile_channel_id() {
        return sharedPreferences.getString("mobile_channel_id", "");
    }

    public String getShop_name() {
        return sharedPreferences.getString("shop_name", "");
    }

    public String getShop_url() {
        return sharedPreferences.getString("shop_url", "");
    }

    /**
     * Filled by initShopData from the shop response.
     */
    public String getShopDomain() {
        return sharedPreferences.getString("shop_domain", "");
    }

    /**
     * Returns "" until a response containing proxy_url has been stored.
     */
    public String getProxy_url() {
        return sharedPreferences.getString("proxy_url", "");
    }


    public String getURL(int type) {
        String buf = null;
        switch (type) {
            case LibConstants.REQUEST_TYPE.SHOP_JSON_REQUEST:
                buf = "/admin/shop.json";
                break;

            case LibConstants.REQUEST_TYPE.LOGIN_REQUEST:
                buf = "/account/";
                break;

            case LibConstants.REQUEST_TYPE.INIT_REQUEST:
                // The init call is the one absolute URL here, so it works before any shop_url is
                // stored.
                return "https://api.shopapp.example/app3/api/shopify/init";

            case LibConstants.REQUEST_TYPE.FEATURED_PRODUCTS:
                buf = getProxy_url() + "?func=getPaginatedProductsByCollection&collection=featured_mobile_products";
                break;

            case LibConstants.REQUEST_TYPE.CATEGORY_SUBCATEGORY_PRODUCTS_REQUEST:
                // Paths ending in "=" expect the caller to append the value, such as the category
                // URL, auth, ids, collection id or title.
                buf = getProxy_url() + "?func=getProductsListing&categories_url=";
                break;

            case LibConstants.REQUEST_TYPE.PAGES_REQUEST:
                buf = getProxy_url() + "?func=getPages&auth=";
                break;

            case LibConstants.REQUEST_TYPE.ALL_CATEGORY_REQUEST:
                buf = getProxy_url() + "?func=getNavigationLinks";
                break;

            case LibConstants.REQUEST_TYPE.HOME_PAGE_BANNERS_REQUEST:
                buf = getProxy_url() + "?func=getHomePageResources";
                break;

            case LibConstants.REQUEST_TYPE.CUSTOMER_ACCOUNT_SETTINGS:
                buf = getProxy_url() + "?func=getCustomerAccountSetting";
                break;

            case LibConstants.REQUEST_TYPE.ALL_CATEGORY_PREVIEW_REQUEST:// navigation links for preview mode
                buf = getProxy_url() + "?func=getNavigationLinks&app=preview";
                break;

            case LibConstants.REQUEST_TYPE.CART_OUTOFSTOCK_REQUEST:
                // Cart stock checks and the full product list use the same path.
                buf = "/admin/products.json";
                break;

            case LibConstants.REQUEST_TYPE.ALL_PRODUCT_REQUEST:
                buf = "/admin/products.json";
                break;

            case LibConstants.REQUEST_TYPE.SINGLE_PRODUCT_REQUEST:
                buf = "/admin/products.json?ids=";
                break;

            case LibConstants.REQUEST_TYPE.PRODUCT_REQUEST:
                buf = "/admin/products.json?collection_id=";
                break;

            case LibConstants.REQUEST_TYPE.PRODUCT_SEARCH_REQUEST:
                buf = "/admin/products.json?title=";
                break;

            case LibConstants.REQUEST_TYPE.SMART_COLLECTION_REQUEST:
                buf = "/admin/smart_collections.json";
                break;

            case LibConstants.REQUEST_TYPE.CUSTOM_COLLECTION_REQUEST:
                buf = "/admin/custom_collections.json";
                break;

            case LibConstants.REQUEST_TYPE.PAGE_REQUEST:
                buf = "/admin/pages.json";
                break;

            case LibConstants.REQUEST_TYPE.ORDER_REQUEST:
                buf = "/admin/orders.json";
                break;

            case LibConstants.REQUEST_TYPE.TRANSACTION_REQUEST:
                // The @order_id token is returned literally, for the caller to replace.
                buf = "/admin/orders/@order_id/transactions.json";
                break;

            case LibConstants.REQUEST_TYPE.POLICIES_REQUEST:
                buf = "/admin/policies.json";
                break;
            case LibConstants.REQUEST_TYPE.GET_COUNTRY_LIST_REQUEST:
                buf = "/admin/countries.json";
                break;
            case LibConstants.REQUEST_TYPE.CHECKOUT_ADMIN_REQUEST:
                buf = "/admin/checkouts/";
                break;
        }

        return "https://" + getShop_url() + buf;
    }

    public void setAllCountriesResponse(String res) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Caches the raw countries response text in the package file; getAllCountriesResponse
        // returns "" before the first call.
        editor.putString(myContext.getResources().getString(R.string.tag_all_countries_response), res);
        editor.commit();
    }

    public String getAllCountriesResponse() {
        return sharedPreferences.getString(myContext.getResources().getString(R.string.tag_all_countries_response), "");
    }

    /**
     * Defaults to true for an unknown key. The catch covers a key holding a non-boolean, where
     * getBoolean throws ClassCastException, and that case also yields true.
     */
    public boolean showOutOfStockProducts(String key) {
        boolean isShowOutOfStock = true;
        try {
            isShowOutOfStock = sharedPreferences.getBoolean(key, true);
        } catch (Exception e) {
        }
        return isShowOutOfStock;
    }

    public String getUserDetailsByKey(String key) {
        SharedPreferences sharedpreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        if (sharedpreferences.contains(key))
            return sharedpreferences.getString(key, "");
        return "";
    }


    /**
     * Writes to the same user file as storeKeyValuePair, so logoutLocally removes these values
     * too.
     */
    public void storeUserDetailsByKeyValuePair(String key, String value) {
        try {
            SharedPreferences sharedpreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(key,value);
            editor.commit();
        } catch (Exception e) {
            new ErrorReportTask(myContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    public void storeRenewDays(Customer.Token token) {

        try {
            // The elapsed time between now and the token date is asked for in days, and the cast
            // to int drops any fraction.
            int renewDays = (int) ProductParser.elapsedTime(Calendar.getInstance().getTime(), token.date, TimeUnit.DAYS);
            // Integer division halves the count, so 29 days stores "14" and 1 day stores "0".
            String str_renewdays = String.valueOf(renewDays / 2);
            ConfigLoader.log(TAG, "Token renewal days : " + renewDays);
            ConfigLoader.log(TAG, "Token renewal half days : " + str_renewdays);
            // Stored in the user file, so logoutLocally clears it along with the login. A null
            // token throws into the catch and nothing is stored.
            storeUserDetailsByKeyValuePair(RENEW_DAYS, str_renewdays);
        } catch (Exception e) {
            new ErrorReportTask(myContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * An empty or null response is ignored. The JSON must contain a "shop" object; if it does not,
     * the exception is reported and none of the steps below run.
     */
    public void initShopData(String shopResponse) {
        if (!TextUtils.isEmpty(shopResponse)) {

            try {
                JSONObject response = new JSONObject(shopResponse);
                JSONObject shopObj = response.getJSONObject("shop");
                if (shopObj.has("domain")) {
                    String domainName = shopObj.getString("domain");

                    if (!TextUtils.isEmpty(domainName)) {

                        // Same package-named file as the sharedPreferences field, so getShopDomain
                        // sees the new value.
                        SharedPreferences sharedpreferences = myContext.getSharedPreferences(myContext.getPackageName(),
                                Context.MODE_PRIVATE);// store shop domain
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("shop_domain", domainName);
                        editor.commit();
                    }
                }

                if (shopObj.has("currency")) {
                    String currencyCode = shopObj.getString("currency");
                    if (!TextUtils.isEmpty(currencyCode)) {
                        // An empty currency code leaves the currency already set on AppConfig
                        // unchanged.
                        AppConfig.config.setCurrency(currencyCode);
                    }
                }

                if (shopObj.has("money_format")) {
                    String currencyFormat = shopObj.getString("money_format");
                    // Html.fromHtml turns HTML entities and tags into plain text before the
                    // placeholder check.
                    currencyFormat = Html.fromHtml(currencyFormat).toString().trim();
                    // checkMoneyFormat returns null when the format has no "{{", and that null
                    // becomes the stored store format.
                    currencyFormat = checkMoneyFormat(currencyFormat);
                    AppConfig.config.setStore_currency_format(currencyFormat);

                    // A selected currency's own format replaces the display format, while the
                    // store format saved above stays based on the shop.
                    if (AppConfig.config.getSelectedCurrency() != null)
                        currencyFormat = checkMoneyFormat(Html.fromHtml(AppConfig.config.getSelectedCurrency().getCurrency_format()).toString().trim());

                    AppConfig.config.setCurrency_format(currencyFormat);
                }
            } catch (Exception e) {
                new ErrorReportTask(myContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Replaces the first {{...}} placeholder with one of two resource formats. For "$ {{amount}}
     * USD", start is 2 and the first "}}" sits at 10, so end is 12 and format is "{{amount}}". If
     * the placeholder contains the amount_no_decimals text, the integer resource format is used;
     * otherwise the plain one. Every occurrence of that exact placeholder is replaced.
     */
    public String checkMoneyFormat(String currencyFormat) {
        String newFormat = null;
        if (currencyFormat.contains("{{")) {
            int start = currencyFormat.indexOf("{{");
            // indexOf("}}") searches from the start of the whole string, not from the opening
            // braces.
            int end = currencyFormat.indexOf("}}") + 2;
            String format = currencyFormat.substring(start, end);
            if (format.contains(myContext.getString(R.string.amount_no_decimals))) {
                newFormat = currencyFormat.replace(format, myContext.getString(R.string.plobal_currency_format_integer));
            } else {
                newFormat = currencyFormat.replace(format, myContext.getString(R.string.plobal_currency_format));
            }
        }
        // Null when the input has no "{{".
        return newFormat;
    }

    /**
     * Returns products in the order of the comma-separated ids, taking the first product matching
     * each id. Ids with no matching product are skipped, and a repeated id adds the same product
     * twice. For example "3,1" over products 1, 2, 3 gives [3, 1].
     */
    public static ArrayList<ProductModel> sortProductsByIds(String productIds, ArrayList<ProductModel> products) {
        String[] productIdArray = productIds.split(",");
        ArrayList<ProductModel> sortedProducts = new ArrayList<ProductModel>();

        for (int i = 0; i < productIdArray.length; i++) {
            for (int j = 0; j < products.size(); j++) {
                ProductModel model = products.get(j);
                // Ids are not trimmed, so "1, 2" looks for " 2" and does not find 2. A product
                // whose id is null makes equals throw.
                if (model.getProduct_id().equals(productIdArray[i])) {
                    sortedProducts.add(model);
                    break;
                }
            }
        }

        return sortedProducts;
    }

    /**
     * Case-insensitive match on the variant id, returning the first match. The result is null when
     * the list is null or nothing matches, and a null selectedVariantId throws once the list is
     * non-empty.
     */
    public Variant getVariantByVariantId(String selectedVariantId, ArrayList<Variant> variants) {
        Variant selectedVariant = null;
        if (variants != null) {
            for (int i = 0; i < variants.size(); i++) {

                if (selectedVariantId.equalsIgnoreCase(variants.get(i).getVariants_Id())) {
                    selectedVariant = variants.get(i);
                    break;
                }
            }
        }
        return selectedVariant;
    }
}
