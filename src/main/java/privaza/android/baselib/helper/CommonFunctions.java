/*
 * Provides one process-wide helper that sends analytics events, reads and writes app settings in
 * SharedPreferences, and formats colors and prices from the loaded app configuration. An analytics
 * event goes from a caller's macro map and a feature/action key to the JSON rules cached under
 * "GOOGLE_ANALYTICS_RESPONSE". There the matching action template has its macros replaced as text,
 * is parsed again, and its "clevertap" and Google Analytics parts are sent. loadAppConfig parses
 * the cached client-details JSON into the static AppConfig.config and
 * AppConfig.PersonalizerConfig, and the color and currency methods read those, so configured
 * values apply only after it has run. All instance methods use the one Context captured by the
 * first getInstance call, and the two shared Tracker fields are created lazily on first use. Many
 * methods catch their own failures and either report them through ErrorReportTask or ignore them,
 * then return a default.
 */
package privaza.android.baselib.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.R;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.ThemeModel;
import privaza.android.baselib.model.TrackerModel;
import privaza.android.baselib.model.UserBasicInfo;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.currency.CurrencyRateFetcher;

public class CommonFunctions {
    /**
     * Singleton created by the first getInstance call and never reset, so the whole process shares
     * one helper.
     */
    private static CommonFunctions instance;
    /**
     * Context from the first getInstance call; later calls keep it even when they pass a different
     * one. Every instance method reads resources and preferences through it.
     */
    private static Context context;
    /**
     * Tracker for the configured tracking id, built lazily by getGaTracker and shared by
     * sendScreenView and sendGoogleAnalyticsEvent.
     */
    private static Tracker gaTracker = null;
    /**
     * Second tracker with a fixed id, built lazily by getDefaultTracker; sendScreenView sends each
     * screen view to it as well.
     */
    private static Tracker defaultTracker = null;

    private CommonFunctions() {
        //Do nothing.
    }

    /**
     * Returns the shared helper and creates it on first use. The Context is stored only in that
     * first call, so passing another Context later does not change which one the helper uses.
     */
    public static CommonFunctions getInstance(Context mContext) {
        if (instance == null) {
            context = mContext;
            instance = new CommonFunctions();
        }
        return instance;
    }

    /**
     * Sends one app event to each analytics entry in the cached rules. jsonObject names the
     * feature and action to look up; map holds macro strings and their values, and each macro
     * found in the action's JSON text is replaced before that text is parsed again. The map is
     * changed in place by addDefaultMacros. Its values must be Strings because each one is cast;
     * any other type throws, and the catch ends the whole call, including the remaining entries.
     */
    public void sendAnalyticsEvents(HashMap<String, Object> map, JSONObject jsonObject) {
        try {
            // Adds ".0" to quantities and adds the app name before substitution, so a quantity of
            // "3" reaches the clevertap properties as "3.0" and is sent as a Float there.
            addDefaultMacros(map);

            // Empty when nothing is cached; no event is sent then.
            String googleAnalyticsResponse = instance.getGoogleAnalyticsResponse();
            if (!TextUtils.isEmpty(googleAnalyticsResponse)) {

                // The cached rules are parsed again on every event, so a newly cached response
                // applies from the next call.
                JSONObject object = new JSONObject(googleAnalyticsResponse);
                if (!object.isNull("analytics")) {

                    JSONArray jsonArray = object.getJSONArray("analytics");
                    //Loop for clevertap and google analytics
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject feature = jsonArray.getJSONObject(i);
                        // Each analytics entry can carry its own credentials and tracking id; a
                        // missing or JSON-null key gives null here.
                        String clevertap_account_id = !feature.isNull("clevertap_account_id") ? feature.getString("clevertap_account_id") : null;
                        String clevertap_token = !feature.isNull("clevertap_token") ? feature.getString("clevertap_token") : null;
                        String gaTrackingId = !feature.isNull("ga_tracking_id") ? feature.getString("ga_tracking_id") : null;

                        // Runs for every entry on every event, but saveCleverTapCredentials writes
                        // only when both values are non-empty, so an entry without credentials
                        // leaves earlier ones in place.
                        saveCleverTapCredentials(clevertap_account_id, clevertap_token);

                        // Null when the entry has no "data" block or lacks the requested feature
                        // or action; that entry is then skipped and the loop goes on to the next.
                        JSONObject actionObject = findActionData(feature, jsonObject);

                        if (actionObject != null) {
                            String json = null;
                            // With a null or empty map no text is substituted and the action is
                            // sent exactly as configured.
                            if (map != null && map.size() > 0) {
                                json = actionObject.toString();

                                // The currency macro is replaced first, always with the store
                                // currency code from AppConfig, whatever the map holds.
                                json = json.replace(context.getString(R.string.tag_analytics_macro_currency), AppConfig.config.getCurrency());

                                for (Map.Entry<String, Object> stringObjectEntry : map.entrySet()) {
                                    // Keys are matched as plain substrings of the JSON text, in
                                    // the HashMap's iteration order, so if one macro is a prefix
                                    // of another, the order decides which text gets replaced.
                                    if (!stringObjectEntry.getKey().equalsIgnoreCase(context.getString(R.string.tag_clever_tap_products_list))) {
                                        if (stringObjectEntry.getValue() != null) {
                                            // Escaping keeps the spliced text valid JSON: a value
                                            // of He said "hi" goes in as He said \"hi\", so new
                                            // JSONObject(json) below still parses.
                                            String value = escapeQuotes((String) stringObjectEntry.getValue());
                                            json = json.replace(stringObjectEntry.getKey(), value);
                                        }
                                    }
                                }
                            }

                            // Presence checks below use the untouched actionObject, while sent
                            // values come from filledAction. filledAction holds the substituted
                            // copy, or actionObject itself when there was no map to apply.
                            JSONObject filledAction = json == null ? actionObject : new JSONObject(json);

                            if (!actionObject.isNull("clevertap")) {
                                // Only an object value is sent; a string or array stored under
                                // "clevertap" is passed over.
                                Object data = filledAction.get("clevertap");
                                if (data instanceof JSONObject) {
                                    sendClevertapEvent((JSONObject) data);
                                }
                            }

                            if (!actionObject.isNull(context.getString(R.string.tag_google_analytics))) {
                                // send_ga defaults to true. Boolean.valueOf returns true only for
                                // "true" in any letter case, so the value "false", and also any
                                // other text such as "no", turns the GA hit off.
                                boolean send_ga = true;
                                if (map != null) {
                                    if (map.containsKey(context.getString(R.string.tag_analytics_send_ga))) {
                                        send_ga = Boolean.valueOf((String) map.get(context.getString(R.string.tag_analytics_send_ga)));
                                    }
                                    // The GA hit is sent only when a map was passed, because this
                                    // test sits inside the map null check.
                                    if (send_ga) {
                                        sendGaEvent(filledAction.getJSONObject(context.getString(R.string.tag_google_analytics)), gaTrackingId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a JSON error or a ClassCastException from a non-String map
            // value, is reported here and the remaining entries are not processed.
            new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
        }
    }

    // Escapes backslashes and double quotes so the value can be placed inside a JSON string.
    private String escapeQuotes(String v) {
        // Backslashes are replaced before quotes. In this order a"b becomes a\"b; in the reverse
        // order it would become a\\"b, which ends the JSON string early.
        final String[] search = new String[]{
                "\\",
                "\""};
        final String[] replace = new String[]{
                "\\\\",
                "\\\""};

        for (int i = 0; i < search.length; i++) {
            v = v.replace(search[i], replace[i]);
        }
        return v;
    }

    // Reverses escapeQuotes.
    private String unescapeQuotes(String v) {
        final String[] search = new String[]{
                "\\\\",
                "\\\""};
        final String[] replace = new String[]{
                "\\",
                "\""};
        for (int i = 0; i < search.length; i++) {
            v = v.replace(search[i], replace[i]);
        }
        return v;
    }

    /**
     * Adds nothing when the map is null or empty, so the app-name macro is present only in events
     * that already carry a macro. Each quantity value is turned into text with ".0" appended: 2
     * (Integer or String) becomes "2.0". Because the map is changed in place, passing the same map
     * twice gives "2.0.0", which isNumeric rejects.
     */
    private void addDefaultMacros(HashMap<String, Object> map) {

        if (map != null && map.size() > 0) {

            if (map.containsKey(context.getString(R.string.tag_analytics_macro_quantity))) {
                map.put(context.getString(R.string.tag_analytics_macro_quantity), map.get(context.getString(R.string.tag_analytics_macro_quantity)) + ".0");
            }
            if (map.containsKey(context.getString(R.string.tag_analytics_macro_previous_quantity))) {
                map.put(context.getString(R.string.tag_analytics_macro_previous_quantity), map.get(context.getString(R.string.tag_analytics_macro_previous_quantity)) + ".0");
            }
            if (map.containsKey(context.getString(R.string.tag_analytics_macro_new_quantity))) {
                map.put(context.getString(R.string.tag_analytics_macro_new_quantity), map.get(context.getString(R.string.tag_analytics_macro_new_quantity)) + ".0");
            }
            // The app name comes from AppConfig, so it is set only after loadAppConfig has run.
            map.put(context.getString(R.string.tag_analytics_macro_app_name), AppConfig.config.getName());
        }
    }

    /**
     * Sends one GA event hit built from the "events" block of the action's Google Analytics
     * object, and sends nothing when that block is missing. A missing field stays "" or 0. The
     * value is read as text, parsed as a float and rounded, so "12.6" sends 13 and "abc" throws
     * and is reported. Each call makes a new Tracker for the given id.
     */
    private void sendGaEvent(JSONObject data, String ga_tracking_id) {
        ConfigLoader.log("Test", "" + data.toString());
        String category = "";
        String action = "";
        String label = "";
        long value = 0;

        try {
            if (!data.isNull("events")) {
                JSONObject events = data.getJSONObject("events");

                if (!events.isNull("action")) {
                    action = events.getString("action");
                }
                if (!events.isNull("category")) {
                    category = events.getString("category");
                }
                if (!events.isNull("label")) {
                    label = events.getString("label");
                }
                if (!events.isNull("value")) {
                    // Math.round(float) returns an int, so a value beyond the int range is clamped
                    // to Integer.MAX_VALUE or MIN_VALUE.
                    value = Math.round(Float.parseFloat(events.getString("value")));
                }

                GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
                Tracker tracker = analytics.newTracker(ga_tracking_id);

                tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(Math.round(value)).build());
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
            e.printStackTrace();
        }
    }

    /**
     * Turns the action's "event_name" and "properties" into a typed property map and passes them
     * to AppDataHandler. A missing "event_name" throws and nothing is tracked. Each property value
     * must be a JSON primitive: a nested object or array makes getAsJsonPrimitive throw, and the
     * whole event is reported and dropped.
     */
    private void sendClevertapEvent(JSONObject data) {
        try {
            ConfigLoader.log("Analytics", "Analytics : Clevertap");
            String event_name = data.getString("event_name");
            ConfigLoader.log("Analytics", "Event Name : " + event_name);

            LinkedHashMap map = null;
            if (!data.isNull("properties")) {
                Object properties = data.get("properties");

                if (properties instanceof JSONObject) {
                    ConfigLoader.log("Analytics", "Properties :");
                    map = new LinkedHashMap();

                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(data.getJSONObject("properties").toString()).getAsJsonObject();

                    for (Map.Entry<String, JsonElement> jsonElementEntry : object.entrySet()) {
                        String key = jsonElementEntry.getKey();
                        JsonPrimitive primitiveValue = object.getAsJsonPrimitive(key);
                        String value = primitiveValue.getAsString().trim();
                        // Html.fromHtml decodes entities and drops tags, so "&amp;" becomes "&".
                        // Newlines are then removed so the value stays on one line.
                        value = Html.fromHtml(value.trim()).toString();
                        if (value.contains("\n")) {
                            value = value.replace("\n", "");
                        }

                        // A value that still holds the gift-card, coupon or variant-name macro got
                        // no substitution, so that property is left out rather than sent with the
                        // macro text in it.
                        boolean is_valid = true;
                        if (value.contains(context.getString(R.string.tag_analytics_macro_gift_card_price)))
                            is_valid = false;
                        if (value.contains(context.getString(R.string.tag_analytics_macro_coupon_code_price)))
                            is_valid = false;
                        if (value.contains(context.getString(R.string.tag_analytics_macro_coupon_discount_price)))
                            is_valid = false;
                        if (value.contains(context.getString(R.string.tag_analytics_macro_variant_name)))
                            is_valid = false;

                        if (is_valid) {
                            // Typing rules: text with a dot that parses as a number becomes a
                            // Float ("12.50" gives 12.5); "true" or "false" in any case becomes a
                            // Boolean; empty text is dropped; anything else, including whole
                            // numbers like "3", stays a String.
                            if (value.contains(".") && isNumeric(value)) {
                                map.put(key, Float.parseFloat(value));
                                ConfigLoader.log("Analytics", key + " : " + map.get(key) + " : Float");
                            } else {
                                if (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("false")) {
                                    map.put(key, Boolean.parseBoolean(value));
                                    ConfigLoader.log("Analytics", key + " : " + map.get(key) + " : Boolean");
                                } else if (TextUtils.isEmpty(value)) {
                                    // Each key is visited once and nothing was put under it yet,
                                    // so an empty value simply never enters the map.
                                    map.remove(key);
                                } else {
                                    map.put(key, value);
                                    ConfigLoader.log("Analytics", key + " : " + map.get(key) + " : String");
                                }
                            }
                        }
                    }
                }
            }

            // The name "Charged", in any letter case, is a purchase and takes the path below.
            // Other events go to track with the property map, or without it when the action had no
            // properties object.
            if (!event_name.equalsIgnoreCase("Charged")) {
                if (map == null) {
                    AppDataHandler.getInstance(context).track(event_name);
                } else {
                    AppDataHandler.getInstance(context).track(event_name, map);
                }
            } else {
                // Items come from the single buy-now item when one is set, otherwise from the
                // whole cart. The action's "product_details" template becomes one product map per
                // item. map can still be null here when the action had no properties.
                ArrayList<HashMap<String, Object>> items = new ArrayList<>();

                AppDataHandler appDataHandler = AppDataHandler.getInstance(context);
                ArrayList<ShoppingCartItem> shoppingCartItems = null;

                ShoppingCartItem buyNowItem = appDataHandler.getBuyNowItem();
                if (buyNowItem == null) {
                    shoppingCartItems = appDataHandler.getCartItems();
                } else {
                    shoppingCartItems = new ArrayList<>();
                    shoppingCartItems.add(buyNowItem);
                }

                for (int j = 0; j < shoppingCartItems.size(); j++) {
                    // When an item's product data fails partway, buildProductParams still returns
                    // the map filled so far, possibly empty, and it is added to the list.
                    HashMap<String, Object> item = buildProductParams(shoppingCartItems.get(j), data);
                    items.add(item);
                }
                AppDataHandler.getInstance(context).trackCharged(map, items);
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
        }
    }

    /**
     * Returns the first feature whose "feature_id" equals id, ignoring case, or null. When no
     * client details are cached, getFeaturesJson returns null and the resulting exception is
     * swallowed, so null is returned then too. A feature without "feature_id" ends the search the
     * same way.
     */
    public JSONObject getFeatureById(String id) {
        try {
            JSONArray jsonArray = getFeaturesJson();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("feature_id").equalsIgnoreCase(id)) {
                    return jsonObject;
                }
            }
        } catch (Exception ignored) {
            //Do nothing.
        }

        return null;
    }

    /**
     * Same lookup as getFeatureById but returns "feature_name", or "" when nothing matches. A null
     * featureId or missing cached details throws inside the try, is reported, and also gives "".
     */
    public String getFeatureName(String featureId) {
        String featureName = "";
        try {
            JSONArray jsonArray = getFeaturesJson();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (featureId.equalsIgnoreCase(object.getString("feature_id"))) {
                    featureName = object.getString("feature_name");
                    break;
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
        }
        return featureName;
    }

    /**
     * True when Double.parseDouble accepts the text. That includes forms such as " 1.5 ", "1.5f",
     * "1e3" and "NaN", so callers that also require a dot still let "1.5f" through. Null or any
     * other text gives false.
     */
    public static boolean isNumeric(String value) {
        boolean is_numeric = false;
        try {
            Double.parseDouble(value);
            is_numeric = true;
        } catch (Exception ignored) {
            //Do nothing.
        }
        return is_numeric;
    }

    /**
     * Fills the charged action's "product_details" template for one cart item and types each value
     * as sendClevertapEvent does, except that empty strings are kept. Returns an empty map when
     * the template is absent. On any failure the error is reported and the map filled so far is
     * returned.
     */
    private LinkedHashMap<String, Object> buildProductParams(ShoppingCartItem shopCartItem, JSONObject object) {

        ProductModel productModel = shopCartItem.getProduct();
        LinkedHashMap productMap = new LinkedHashMap<>();

        try {
            if (!object.isNull("product_details")) {

                // Starts from the variant at the item's stored index. The loop then replaces it
                // with the last variant whose id matches the item's variant id, ignoring case, and
                // keeps the indexed one when nothing matches. An index outside the list throws
                // before the loop runs.
                Variant variant = productModel.getVariantList().get(shopCartItem.getVariantIndex());
                for (int k = 0; k < shopCartItem.getProduct().getVariantList().size(); k++) {
                    String variantId = shopCartItem.getProduct().getVariantList().get(k).getVariants_Id();
                    variant = shopCartItem.getVariant_id().equalsIgnoreCase(variantId) ? shopCartItem.getProduct().getVariantList().get(k) : variant;
                }

                // Substitution works on the template's JSON text, so every occurrence of a macro
                // is replaced, and Gson parses the result again below.
                String json = object.getJSONObject("product_details").toString();

                // The title is decoded from HTML and put on one line: "Tee &amp; Cap" becomes "Tee
                // & Cap".
                String title = productModel.getTitle();
                title = Html.fromHtml(title).toString();
                if (title.contains("\n")) {
                    title = title.replace("\n", "");
                }

                // "%.2f" is formatted in Locale.US so the decimal mark is always a dot: 12.5 gives
                // "12.50" whatever the device locale, and isNumeric below sends it as a Float.
                String price = String.format(Locale.US, "%.2f", variant.getPrice());
                // Formatted price text holds only digits, a dot and possibly a minus sign, so
                // these steps leave it unchanged, and it goes into the JSON without escaping.
                price = Html.fromHtml(price).toString();
                if (price.contains("\n")) {
                    price = price.replace("\n", "");
                }

                String variantTitle = variant.getTitle();
                variantTitle = Html.fromHtml(variantTitle).toString();
                if (variantTitle.contains("\n")) {
                    variantTitle = variantTitle.replace("\n", "");
                }

                // The ids and names are escaped before going into the JSON text, so a quote or
                // backslash in them keeps it parsable.
                json = json.replace(context.getString(R.string.tag_analytics_macro_product_id), escapeQuotes(productModel.getProduct_id()));
                json = json.replace(context.getString(R.string.tag_analytics_macro_product_title), escapeQuotes(title));
                json = json.replace(context.getString(R.string.tag_analytics_macro_product_price), price);
                json = json.replace(context.getString(R.string.tag_analytics_macro_variant_id), escapeQuotes(variant.getVariants_Id()));
                json = json.replace(context.getString(R.string.tag_analytics_macro_variant_name), escapeQuotes(variantTitle));
                // Quantity gets ".0" so that 2 becomes "2.0" and is typed as a Float below, as in
                // addDefaultMacros.
                json = json.replace(context.getString(R.string.tag_analytics_macro_quantity), shopCartItem.getQuantity() + ".0");

                // The shipping macro becomes one of two fixed resource strings, chosen by whether
                // the selected variant requires shipping.
                if (variant.isShippingRequires()) {
                    json = json.replace(context.getString(R.string.tag_analytics_macro_shipping), context.getString(R.string.tag_analytics_macro_require_shipping));
                } else {
                    json = json.replace(context.getString(R.string.tag_analytics_macro_shipping), context.getString(R.string.tag_analytics_macro_no_require_shipping));
                }

                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(json).getAsJsonObject();

                for (Map.Entry<String, JsonElement> jsonElementEntry : jsonObject.entrySet()) {
                    String key = jsonElementEntry.getKey();
                    // getAsString needs a primitive. A nested object or array in the template
                    // throws here, and the values after it are not added.
                    String value = jsonObject.get(key).getAsString();

                    if (value.contains(".") && isNumeric(value)) {
                        productMap.put(key, Float.parseFloat(value));
                        ConfigLoader.log("Analytics", key + " : " + productMap.get(key) + " : Float");
                    } else {
                        if (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("false")) {
                            productMap.put(key, Boolean.parseBoolean(value));
                            ConfigLoader.log("Analytics", key + " : " + productMap.get(key) + " : Boolean");
                        } else {
                            productMap.put(key, value);
                            ConfigLoader.log("Analytics", key + " : " + productMap.get(key) + " : String");
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
        }
        return productMap;
    }

    /**
     * Looks up object.data[feature][action], where the feature and action names come from
     * jsonObject under the feature-name and action tag keys. Returns null when there is no "data"
     * block. A missing feature, action or key throws, is reported and also gives null, so each
     * configured entry without the feature sends one error report per event.
     */
    private JSONObject findActionData(JSONObject object, JSONObject jsonObject) {

        try {
            if (!object.isNull("data")) {
                JSONObject data = object.getJSONObject("data");

                JSONObject featureData = data.getJSONObject(jsonObject.getString(context.getString(R.string.tag_analytics_feature_name)));
                ConfigLoader.log("Analytics", "Feature Name : " + jsonObject.getString(context.getString(R.string.tag_analytics_feature_name)));
                ConfigLoader.log("Analytics", "Action       : " + jsonObject.getString(context.getString(R.string.tag_analytics_action)));
                return featureData.getJSONObject(jsonObject.getString(context.getString(R.string.tag_analytics_action)));
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
        }
        return null;
    }

    /**
     * Sends a GA event to each entry of the cached response's "data" array whose "events" map
     * enables action. With platform "android" and category "cart", the category sent is
     * "android_cart". customerAction "AppViewed-S" is sent unchanged; any other action gets "a_"
     * in front, so "AddToCart" is sent as "a_AddToCart".
     */
    public void sendTrackedEvent(String category, String action, String itemId, long value, String customerAction) {
        String googleAnalyticResponse = getGoogleAnalyticsResponse();

        if (!TextUtils.isEmpty(AppConfig.config.getPlatform())) {
            category = AppConfig.config.getPlatform() + "_" + category;
        }

        if (!TextUtils.isEmpty(googleAnalyticResponse)) {
            try {
                JSONObject gaObject = new JSONObject(googleAnalyticResponse);
                if (gaObject.has("data")) {
                    JSONArray gaArray = gaObject.getJSONArray("data");

                    if (gaArray != null) {
                        for (int i = 0; i < gaArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) gaArray.get(i);
                            // Every entry needs "ga_tracking_id". A missing one throws, the catch
                            // below silently stops the loop, and later entries get nothing.
                            String ga_tracking_id = jsonObject.getString("ga_tracking_id");

                            if (jsonObject.has("events")) {
                                JSONObject jsonEvents = jsonObject.getJSONObject("events");
                                boolean canSendEvent = false;
                                // An action absent from the map counts as disabled. A non-boolean
                                // value throws and ends the loop in the same way.
                                if (jsonEvents.has(action)) {
                                    canSendEvent = jsonEvents.getBoolean(action);
                                }
                                if (canSendEvent) {

                                    GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
                                    if (customerAction.equalsIgnoreCase("AppViewed-S")) {
                                        analytics.newTracker(ga_tracking_id).send(new HitBuilders.EventBuilder().setCategory(category).setAction(customerAction).setLabel(itemId).setValue(value).build());
                                    } else {
                                        analytics.newTracker(ga_tracking_id).send(new HitBuilders.EventBuilder().setCategory(category).setAction("a_" + customerAction).setLabel(itemId).setValue(value).build());
                                    }

                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {

            } catch (Exception e) {

            }
        }
    }

    /**
     * Creates the shared tracker once from the tracking id configured at that moment; later config
     * changes do not affect it. Sessions time out after 300 seconds, and uncaught exceptions are
     * reported through GA.
     */
    private Tracker getGaTracker() {
        if (gaTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            analytics.setDryRun(false);
            gaTracker = analytics.newTracker(AppConfig.config.getGa_trackingId());
            gaTracker.setSessionTimeout(300L);
            gaTracker.enableExceptionReporting(true);
        }
        return gaTracker;
    }

    /**
     * Same settings as getGaTracker, but with a fixed tracking id that does not depend on
     * AppConfig.
     */
    private Tracker getDefaultTracker() {
        if (defaultTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            analytics.setDryRun(false);
            defaultTracker = analytics.newTracker("UA-00000000-0");
            defaultTracker.setSessionTimeout(300L);
            defaultTracker.enableExceptionReporting(true);
        }
        return defaultTracker;
    }


    /**
     * Sends one screen-view hit to each of the two shared trackers. A screen name set on a GA
     * Tracker stays on it, so later hits from these trackers, including sendGoogleAnalyticsEvent,
     * carry the last screen name.
     */
    public void sendScreenView(String str_screen_name) {

        if (gaTracker == null) {
            gaTracker = getGaTracker();
        }

        if (defaultTracker == null) {
            defaultTracker = getDefaultTracker();
        }

        gaTracker.setScreenName(str_screen_name);
        defaultTracker.setScreenName(str_screen_name);

        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        defaultTracker.send(new HitBuilders.ScreenViewBuilder().build());

        GoogleAnalytics.getInstance(context).setDryRun(false);
    }

    /**
     * Width in pixels from the stored Context's display metrics; loadAppConfig halves it for the
     * image settings.
     */
    public int getScreenWidth() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    /**
     * Returns the configured header background, or the orange default when none is set. A
     * malformed color string or a null header theme throws, is reported, and the default is
     * returned.
     */
    public int getHeaderBgColor() {
        int color = Color.parseColor("#ff911a");
        try {
            if (!TextUtils.isEmpty(AppConfig.config.getHeaderThemeModel().getBg_color())) {
                return Color.parseColor(AppConfig.config.getHeaderThemeModel().getBg_color());
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
        }
        return color;
    }

    /**
     * Same pattern for the status-bar color loaded from "status_bar_color", with white as the
     * default.
     */
    public int getHeaderSecondaryColor() {
        int color = Color.parseColor("#ffffff");
        try {
            if (!TextUtils.isEmpty(AppConfig.config.getHeaderThemeModel().getSecondary_bg_color())) {
                return Color.parseColor(AppConfig.config.getHeaderThemeModel().getSecondary_bg_color());
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", "Common Functions").execute();
        }
        return color;
    }

    /**
     * Header text color from "text_color", white by default; bad values are reported and give
     * white.
     */
    public int getHeaderTextColor() {
        int color = Color.parseColor("#ffffff");
        try {
            if (!TextUtils.isEmpty(AppConfig.config.getHeaderThemeModel().getText_color())) {
                return Color.parseColor(AppConfig.config.getHeaderThemeModel().getText_color());
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", "Common Functions").execute();
        }
        return color;
    }

    /**
     * Header icon color from "icon_color", white by default; bad values are reported and give
     * white.
     */
    public int getHeaderIconColor() {
        int color = Color.parseColor("#ffffff");
        try {
            if (!TextUtils.isEmpty(AppConfig.config.getHeaderThemeModel().getIcon_color())) {
                return Color.parseColor(AppConfig.config.getHeaderThemeModel().getIcon_color());
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", "Common Functions").execute();
        }
        return color;
    }

    /**
     * Picks the bar color by menu type: white for the menu_type_3 value, the header background for
     * menu_type_9, and white for any other or empty type. For menu_type_9 an empty or malformed
     * header color throws in parseColor, is reported, and white is returned.
     */
    public int getMenuBarColor() {
        int color = Color.parseColor("#ffffff");
        try {
            if (!TextUtils.isEmpty(AppConfig.config.getMenu_type())) {
                if (context.getResources().getString(R.string.menu_type_3).equals(AppConfig.config.getMenu_type())) {
                    color = Color.parseColor("#ffffff");
                } else if (context.getResources().getString(R.string.menu_type_9).equals(AppConfig.config.getMenu_type())) {
                    color = Color.parseColor(AppConfig.config.getHeaderThemeModel().getBg_color());
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
        }
        return color;
    }

    /**
     * Inverse of getMenuBarColor: the header background for menu_type_3, white for menu_type_9,
     * and white for anything else.
     */
    public int getMenuAltBarColor() {
        int color = Color.parseColor("#ffffff");
        try {
            if (!TextUtils.isEmpty(AppConfig.config.getMenu_type())) {
                if (context.getResources().getString(R.string.menu_type_3).equals(AppConfig.config.getMenu_type())) {
                    color = Color.parseColor(AppConfig.config.getHeaderThemeModel().getBg_color());
                } else if (context.getResources().getString(R.string.menu_type_9).equals(AppConfig.config.getMenu_type())) {
                    color = Color.parseColor("#ffffff");
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
        }
        return color;
    }

    /**
     * Finds the feature in AppConfig.features by id, ignoring case, and parses its active color.
     * No match or an empty list falls back to getMenuAltBarColor, and so does a bad color string,
     * which is also reported.
     */
    public int getActiveTabColor(String feature_id) {
        try {
            if (AppConfig.features.size() > 0) {
                for (int i = 0; i < AppConfig.features.size(); i++) {
                    if (AppConfig.features.get(i).getFeatureId().equalsIgnoreCase(feature_id)) {
                        return Color.parseColor(AppConfig.features.get(i).getActiveColor());
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
        }
        return getMenuAltBarColor();
    }

    /**
     * Same lookup for the inactive color. It falls back to getTabUnselectedColor and ignores
     * errors.
     */
    public int getInactiveTabColor(String feature_id) {
        try {
            if (AppConfig.features.size() > 0)
                for (int i = 0; i < AppConfig.features.size(); i++) {
                    if (AppConfig.features.get(i).getFeatureId().equalsIgnoreCase(feature_id)) {
                        return Color.parseColor(AppConfig.features.get(i).getInactiveColor());
                    }
                }
        } catch (Exception ignored) {
            //Do nothing.
        }
        return getTabUnselectedColor();
    }

    /**
     * Same lookup for the badge background. It falls back to getTabSelectedColor and ignores
     * errors.
     */
    public int getBadgeBgColor(String feature_id) {
        try {
            if (AppConfig.features.size() > 0) {
                for (int i = 0; i < AppConfig.features.size(); i++) {
                    if (AppConfig.features.get(i).getFeatureId().equalsIgnoreCase(feature_id)) {
                        return Color.parseColor(AppConfig.features.get(i).getBadgeBgColor());
                    }
                }
            }
        } catch (Exception ignored) {
            //Do nothing.
        }
        return getTabSelectedColor();
    }

    /**
     * Same lookup for the badge text color. It falls back to white and ignores errors.
     */
    public int getBadgeTextColor(String feature_id) {
        int color = Color.parseColor("#ffffff");
        try {
            if (AppConfig.features.size() > 0) {
                for (int j = 0; j < AppConfig.features.size(); j++) {
                    if (AppConfig.features.get(j).getFeatureId().equalsIgnoreCase(feature_id)) {
                        return Color.parseColor(AppConfig.features.get(j).getBadgeText());
                    }
                }
            }
        } catch (Exception ignored) {
            //Do nothing.
        }
        return color;
    }

    /**
     * menu_type_3 uses the tab_unselection_color resource. menu_type_9 uses "#CC000000", which
     * parseColor reads as AARRGGBB: black at alpha 0xCC (204 of 255). Any other type gives white.
     */
    public int getTabUnselectedColor() {
        int color = Color.parseColor("#ffffff");
        try {
            if (!TextUtils.isEmpty(AppConfig.config.getMenu_type())) {
                if (context.getResources().getString(R.string.menu_type_3).equals(AppConfig.config.getMenu_type())) {
                    color = context.getResources().getColor(R.color.tab_unselection_color);
                } else if (context.getResources().getString(R.string.menu_type_9).equals(AppConfig.config.getMenu_type())) {
                    color = Color.parseColor("#CC000000");
                }
            }
        } catch (Exception e) {
            //Do nothing.
        }
        return color;
    }

    /**
     * menu_type_3 takes the header background, which itself defaults to orange. menu_type_9 takes
     * the same translucent black as the unselected color, and other types take white.
     */
    public int getTabSelectedColor() {
        int color = Color.parseColor("#ffffff");
        try {
            if (!TextUtils.isEmpty(AppConfig.config.getMenu_type())) {
                if (context.getResources().getString(R.string.menu_type_3).equals(AppConfig.config.getMenu_type())) {
                    color = getHeaderBgColor();
                } else if (context.getResources().getString(R.string.menu_type_9).equals(AppConfig.config.getMenu_type())) {
                    color = Color.parseColor("#CC000000");
                }
            }
        } catch (Exception e) {
            //Do nothing.
        }
        return color;
    }

    /**
     * Sends an event hit through the shared tracker for the configured id and creates that tracker
     * if needed. Any failure is ignored.
     */
    public void sendGoogleAnalyticsEvent(String category, String action, String label, int value) {
        try {
            if (gaTracker == null) {
                gaTracker = getGaTracker();
            }

            gaTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
        } catch (Exception e) {
            //Do nothing.
        }
    }

    /**
     * Returns the stored push registration id, or "" when none is stored or the app version
     * differs from the one saveRegistrationId recorded. The Integer.MIN_VALUE default means a
     * missing stored version never equals a real versionCode, which Android requires to be
     * positive.
     */
    public String getRegistrationId() {
        final SharedPreferences prefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        String registrationId = prefs.getString("regId", "");

        if (registrationId.isEmpty()) {
            ConfigLoader.log("", "Registration not found.");
            return "";
        }
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        // getAppVersionCode throws when the package lookup fails, and this method does not catch
        // that.
        int currentVersion = getAppVersionCode();

        if (registeredVersion != currentVersion) {
            ConfigLoader.log("", "App version changed.");
            return "";
        }

        ConfigLoader.log("", "registrationId=" + registrationId);

        return registrationId;
    }

    /**
     * Reads this app's versionCode from PackageManager. A lookup failure is rethrown as a
     * RuntimeException; getAppVersionCodeSafe returns 0 instead.
     */
    public int getAppVersionCode() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ConfigLoader.log("RegisterActivity", "I never expected this! Going down, going down!" + e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores the id together with the current versionCode so that getRegistrationId drops it after
     * an update. commit writes synchronously on the calling thread.
     */
    public void saveRegistrationId(String registrationId) {
        final SharedPreferences prefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        int appVersion = getAppVersionCode();

        ConfigLoader.log("", "Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("regId", registrationId);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    /**
     * Writes only when both values are non-empty, so a single missing value leaves the stored pair
     * unchanged. apply writes in the background.
     */
    public void saveCleverTapCredentials(String clever_tap_account_id, String clever_tap_token) {
        if (!TextUtils.isEmpty(clever_tap_account_id) && !TextUtils.isEmpty(clever_tap_token)) {
            SharedPreferences preferences = context.getSharedPreferences("clever_tap", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("clever_tap_account_id", clever_tap_account_id);
            editor.putString("clever_tap_access_token", clever_tap_token);
            editor.apply();
        }
    }

    /**
     * Writes both values with no checks; for SharedPreferences, putString with null removes that
     * key.
     */
    public void saveIntercomCredentials(String intercom_app_id, String intercom_api_key) {
        SharedPreferences preferences = context.getSharedPreferences("intercom", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("intercom_app_id", intercom_app_id);
        editor.putString("intercom_api_key", intercom_api_key);
        editor.apply();
    }

    /**
     * Returns 0 instead of throwing when the package lookup fails, so callers can read 0 as
     * unknown.
     */
    public int getAppVersionCodeSafe() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception ignored) {
            //Do nothing.
            return 0;
        }
    }

    /**
     * Reads the value written by saveMacId from the "GCM" preferences, "" when absent, and logs
     * it.
     */
    public String getMacId() {
        SharedPreferences prefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        String mac_id = prefs.getString("SP_MAC_ID", "");
        ConfigLoader.log(CommonFunctions.class.getSimpleName(), "MAC_ID=" + mac_id);
        return mac_id;
    }

    /**
     * Synchronous commit into the same "GCM" file that holds the registration data.
     */
    public void saveMacId(String mac_id) {
        final SharedPreferences prefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        ConfigLoader.log(CommonFunctions.class.getSimpleName(), "Saving mac address in shared pref = " + mac_id);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SP_MAC_ID", mac_id);
        editor.commit();
    }

    /**
     * Upper-cases only the first character: "hello world" gives "Hello world". An empty string
     * throws StringIndexOutOfBoundsException and null throws NullPointerException.
     */
    public String capitalize(String line) {
        StringBuilder retVal = new StringBuilder(line);
        retVal.setCharAt(0, Character.toUpperCase(retVal.charAt(0)));
        return retVal.toString();
    }

    /**
     * Matches the whole string against the platform email pattern; null throws.
     */
    public boolean isValidEmail(String str_email) {
        return Patterns.EMAIL_ADDRESS.matcher(str_email).matches();
    }

    /**
     * Accepts text that the platform treats as a global phone number and that has 10 to 13
     * characters, counting any "+": "+12345678901" (12) passes and "+12345678901234" (15) fails.
     */
    public boolean isValidPhone(String str_phone) {
        return PhoneNumberUtils.isGlobalPhoneNumber(str_phone) && str_phone.length() <= 13 && str_phone.length() >= 10;
    }

    /**
     * Rebuilds AppConfig.config and AppConfig.PersonalizerConfig from the client-details JSON
     * cached in the package-named preferences. Nothing changes when that text is empty or its
     * "error" is not 0. Required keys are read with getString or getJSONObject. If one is missing,
     * the exception is reported and loading stops at that point, while settings already applied
     * stay changed.
     */
    public void loadAppConfig() {

        try {
            final SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String clientDetailsJson = sp.getString(context.getResources().getString(R.string.review_client_details), "");

            if (!TextUtils.isEmpty(clientDetailsJson)) {

                JSONObject jsonObject = new JSONObject(clientDetailsJson);

                if (jsonObject.getInt("error") == 0) {
                    JSONObject appObj = jsonObject.getJSONObject("app");

                    String menu_type = appObj.getString("menu_type");
                    ThemeModel themeModel = new ThemeModel();
                    String name = appObj.getString("name");
                    String app_id = appObj.getString("app_id");
                    String app_key = appObj.getString("app_key");

                    JSONObject theme_json = appObj.getJSONObject("theme_json");
                    // A flat "header_color" is read first and a "bg_color" inside "header"
                    // overrides it: header_color "#111111" with header.bg_color "#222222" gives
                    // "#222222".
                    String bg_color = "";
                    if (theme_json.has("header_color")) {
                        bg_color = theme_json.getString("header_color");
                    }
                    if (theme_json.has("header")) {
                        // getString followed by a parse accepts "header" either as an object or as
                        // a string holding object JSON.
                        JSONObject headerJSONObj = new JSONObject(theme_json.getString("header"));

                        if (headerJSONObj.has("bg_color")) {
                            bg_color = headerJSONObj.getString("bg_color");
                        }
                        if (headerJSONObj.has("status_bar_color")) {
                            themeModel.setSecondary_bg_color(headerJSONObj.getString("status_bar_color"));
                        }
                        if (headerJSONObj.has("text_color")) {
                            themeModel.setText_color(headerJSONObj.getString("text_color"));
                        }
                        if (headerJSONObj.has("icon_color")) {
                            themeModel.setIcon_color(headerJSONObj.getString("icon_color"));
                        }
                        if (headerJSONObj.has("title_config")) {
                            JSONObject jsonTitleConfig = headerJSONObj.getJSONObject("title_config");
                            ThemeModel.AppLogoModel appLogoModel = new ThemeModel.AppLogoModel();
                            // Once title_config exists, show_logo is required. Logo path and type
                            // are read only when it is true, and position defaults to "left".
                            boolean show_logo = jsonTitleConfig.getBoolean("show_logo");

                            if (show_logo) {
                                appLogoModel.setLogo_path(jsonTitleConfig.isNull("logo_path") ? "" : jsonTitleConfig.getString("logo_path"));
                                appLogoModel.setType(jsonTitleConfig.getString("logo_type"));
                            }
                            appLogoModel.setPosition(jsonTitleConfig.has("position") ? jsonTitleConfig.getString("position") : "left");
                            appLogoModel.setShow(show_logo);
                            themeModel.setAppLogoModel(appLogoModel);
                        }
                    }
                    themeModel.setBg_color(bg_color);

                    String logo_path = appObj.getString("logo_path");
                    String app_features = appObj.getString("features_json");
                    String splash_path = appObj.getString("splash_path");
                    String start_feature = !appObj.isNull("start_feature") ? appObj.getString("start_feature") : "";
                    AppConfig.config.setStart_feature(start_feature);

                    AppConfig.config.setMenu_type(menu_type);
                    AppConfig.config.setMenu_name("Testing");
                    if (appObj.has("client_id")) {
                        String client_id = appObj.getString("client_id");
                        AppConfig.config.setClient_id(client_id);
                    }
                    if (jsonObject.has("client")) {
                        JSONObject client = jsonObject.getJSONObject("client");

                        if (client.has("intercom_user_id")) {
                            String intercom_user_id = client.getString("intercom_user_id");
                            AppConfig.config.setIntercom_user_id(intercom_user_id);
                        }

                        if (client.has("email")) {
                            String email = client.getString("email");
                            AppConfig.config.setEmail(email);
                        }
                    }

                    AppConfig.config.setName(name);
                    AppConfig.config.setLogo_path(logo_path);
                    AppConfig.config.setSplash_path(splash_path);

                    AppConfig.config.setApp_id(app_id);
                    AppConfig.config.setApp_key(app_key);
                    AppConfig.config.setHeaderThemeModel(themeModel);
                    AppConfig.config.setApp_download_link("");
                    AppConfig.config.setApp_download_text("");

                    // Applied only when present and non-null; otherwise AppConfig keeps its
                    // earlier value.
                    if (appObj.has("deep_link") && !appObj.isNull("deep_link")) {
                        boolean deepLink = appObj.getBoolean("deep_link");
                        AppConfig.config.setIs_deep_linking_enable(deepLink);
                    }

                    if (!appObj.isNull("dependency_json")) {
                        JSONObject dependencyObject = appObj.getJSONObject("dependency_json");

                        if (!dependencyObject.isNull("ecomm")) {
                            JSONObject ecommObject = dependencyObject.getJSONObject("ecomm");

                            if (!ecommObject.isNull("settings")) {
                                JSONObject ecommSettings = ecommObject.getJSONObject("settings");

                                if (!ecommSettings.isNull("image_config")) {

                                    JSONObject imageConfigJSONObj = ecommSettings.getJSONObject("image_config");
                                    if (!imageConfigJSONObj.isNull("product")) {

                                        JSONObject productImageConfig = imageConfigJSONObj.getJSONObject("product");

                                        ImageConfigModel imageConfigModel = new ImageConfigModel();
                                        imageConfigModel.setImage_alignment_type(productImageConfig.isNull("image_alignment_type") ? "" : productImageConfig.getString("image_alignment_type"));
                                        imageConfigModel.setImage_view_type(productImageConfig.isNull("image_view_type") ? "" : productImageConfig.getString("image_view_type"));

                                        // Half the display width is stored with the image
                                        // settings, for example 540 on a screen 1080 pixels wide.
                                        int half_width_px = getScreenWidth() / 2;
                                        imageConfigModel.setHalf_width_px(half_width_px);

                                        AppConfig.config.setImageConfigModel(imageConfigModel);
                                    }
                                }

                                if (!ecommSettings.isNull("integrations")) {
                                    JSONObject jsonIntegrations = ecommSettings.getJSONObject("integrations");

                                    // Setting for limespot
                                    if (!jsonIntegrations.isNull("limespot")) {
                                        JSONObject jsonLimespot = jsonIntegrations.getJSONObject("limespot");

                                        // A missing or null "enabled" counts as false. When
                                        // disabled, only the access token is cleared and the other
                                        // personalizer fields keep their earlier values.
                                        boolean enabled = jsonLimespot.isNull("enabled") ? false : jsonLimespot.getBoolean("enabled");
                                        AppConfig.PersonalizerConfig.enabled = enabled;

                                        if (enabled) {
                                            AppConfig.PersonalizerConfig.containerGuid = jsonLimespot.isNull("ContainerGuid") ? "" : jsonLimespot.getString("ContainerGuid");
                                            AppConfig.PersonalizerConfig.baseUrl = jsonLimespot.isNull("base_url") ? "https://personalizer.io/v1/" : jsonLimespot.getString("base_url");
                                            AppConfig.PersonalizerConfig.integrationPartyGuid = jsonLimespot.isNull("IntegrationPartyGuid") ? "" : jsonLimespot.getString("IntegrationPartyGuid");
                                            // The access token is not part of the config JSON; it
                                            // comes from the same preferences under its own key.
                                            AppConfig.PersonalizerConfig.accessToken = sp.getString("LIMESPOTAUTHENTICATION", "");

                                        } else {
                                            AppConfig.PersonalizerConfig.accessToken = "";
                                        }
                                    }
                                }

                                if (!ecommSettings.isNull("currency")) {

                                    JSONObject currencyObject = ecommSettings.getJSONObject("currency");
                                    if (!currencyObject.isNull("separator_format")) {
                                        String separator_format = currencyObject.getString("separator_format");
                                        AppConfig.config.setCurrency_separator_format(separator_format);
                                    }

                                    // When multi-currency is enabled with a non-empty currency
                                    // list and a conversion_rates url, a currency is chosen and
                                    // stored in AppConfig. When it is disabled or the list is
                                    // missing or empty, the selection is cleared. When it is
                                    // enabled but the rates block or its url is missing or empty,
                                    // the earlier selection stays as it was.
                                    if (currencyObject.has("multi_currency")) {

                                        JSONObject multiCurrencyObject = currencyObject.getJSONObject("multi_currency");

                                        if (!multiCurrencyObject.isNull("enabled")) {

                                            boolean multi_currency_enabled = multiCurrencyObject.getBoolean("enabled");
                                            CurrencyModel selectedCurrencyModel = null;

                                            if (multi_currency_enabled) {

                                                if (!multiCurrencyObject.isNull("currencies")) {
                                                    JSONArray currency_values_array = multiCurrencyObject.getJSONArray("currencies");
                                                    if (currency_values_array.length() > 0) {

                                                        // Stays with an empty code unless auto-detect is on
                                                        // and the device locale has a currency;
                                                        // findCurrencyModel ignores an empty code.
                                                        CurrencyModel auto_detected_currency = new CurrencyModel();
                                                        if (!multiCurrencyObject.isNull("auto_detect")) {
                                                            if (multiCurrencyObject.getBoolean("auto_detect")) {
                                                                // A locale without a region has no currency: nothing is
                                                                // auto-detected then and the default applies.
                                                                try {
                                                                    Currency currency = Currency.getInstance(Locale.getDefault());
                                                                    auto_detected_currency.setCurrency_code(currency.getCurrencyCode());
                                                                    auto_detected_currency.setName(currency.getDisplayName());
                                                                } catch (Exception ignored) {
                                                                    //Do nothing.
                                                                }
                                                            }
                                                        }
                                                        if (!multiCurrencyObject.isNull("conversion_rates")) {
                                                            JSONObject ratesAPIJSON = multiCurrencyObject.getJSONObject("conversion_rates");
                                                            // "url" is required once "conversion_rates" exists;
                                                            // a missing key throws and ends the load.
                                                            String conversion_rates_api = ratesAPIJSON.getString("url");

                                                            if (!TextUtils.isEmpty(conversion_rates_api)) {

                                                                // The url is committed before a currency is chosen,
                                                                // so it is saved even when selection fails later.
                                                                SharedPreferences.Editor spEditor = sp.edit();
                                                                spEditor.putString("CURRENCY_VALUES_URL", conversion_rates_api);
                                                                spEditor.commit();

                                                                // "default_currency" is required here; a missing key
                                                                // throws and ends the load.
                                                                String default_currency = multiCurrencyObject.getString("default_currency");

                                                                //Reading stored currency.
                                                                String selected_currency = sp.getString(context.getString(R.string.tag_selected_currency), "");

                                                                // Empty or unreadable stored selection text gives
                                                                // null, so the auto-detected or default currency is
                                                                // used instead.
                                                                CurrencyModel selected_currency_model = parseSelectedCurrency(selected_currency);

                                                                selectedCurrencyModel = findCurrencyModel(currency_values_array, auto_detected_currency, selected_currency_model, default_currency);

                                                            }
                                                        }
                                                    } else {
                                                        multi_currency_enabled = false;
                                                    }
                                                } else {
                                                    multi_currency_enabled = false;
                                                }
                                            }

                                            if (multi_currency_enabled) {
                                                if (selectedCurrencyModel != null) {
                                                    // A rate already held in memory for the same
                                                    // currency code is kept, so reloading the config
                                                    // does not drop a fetched rate.
                                                    if (AppConfig.config.getSelectedCurrency() != null && AppConfig.config.getSelectedCurrency().getCurrency_code().equals(selectedCurrencyModel.getCurrency_code()) && AppConfig.config.getSelectedCurrency().getRate() != 0) {
                                                        selectedCurrencyModel.setRate(AppConfig.config.getSelectedCurrency().getRate());
                                                    }

                                                    if (selectedCurrencyModel.getRate() == 0) {
                                                        // Otherwise the rate falls back to the cached text
                                                        // under the code followed by "CURRENCY_RATE", e.g.
                                                        // "EURCURRENCY_RATE". Missing, unparsable or zero
                                                        // text leaves the rate at 0, which the converting
                                                        // formatter treats as no conversion.
                                                        String rate = sp.getString(selectedCurrencyModel.getCurrency_code() + "CURRENCY_RATE", "");
                                                        if (!TextUtils.isEmpty(rate)) {
                                                            try {
                                                                double tempRate = Double.parseDouble(rate);
                                                                if (tempRate != 0) {
                                                                    selectedCurrencyModel.setRate(tempRate);
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                    AppConfig.config.setSelectedCurrency(selectedCurrencyModel);
                                                }
                                            } else {
                                                AppConfig.config.setSelectedCurrency(null);
                                            }
                                        }
                                    }
                                }
                            }

                            if (!ecommObject.isNull("additional_details")) {
                                JSONObject jsonAdditionalDetails = ecommObject.getJSONObject("additional_details");

                                // Copied only when the key is present; otherwise the earlier
                                // domain stays.
                                if (jsonAdditionalDetails.has("myshopify_domain")) {
                                    String myshopify_domain = jsonAdditionalDetails.getString("myshopify_domain");
                                    AppConfig.config.setMyshopify_domain(myshopify_domain);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
        }
    }

    /**
     * Picks the currency to display from the configured list in this order: the stored selection
     * if its code is listed, then the auto-detected currency if listed, then the default. With
     * list [USD, EUR], no stored selection, auto-detected EUR and default USD, the result is EUR;
     * with auto-detected JPY it is USD. The stored selection is returned as parsed, with its own
     * format and decimals, as soon as its code is reached. The result is null when nothing matches
     * or when an entry lacks "value", "format", "decimal", or a "label" that is needed.
     */
    private CurrencyModel findCurrencyModel(JSONArray currency_values_array, CurrencyModel auto_detected_currency, CurrencyModel selected_currency_model, String default_currency) {

        CurrencyModel selectedCurrencyModel = null, defaultCurrencyModel = null, autoCurrencyModel = null;
        try {
            for (int k = 0; k < currency_values_array.length(); k++) {

                CurrencyModel currencyModel = new CurrencyModel();
                JSONObject currency = currency_values_array.getJSONObject(k);
                String value = currency.getString("value");
                String currency_format = currency.getString("format");
                String currency_decimal = currency.getString("decimal");

                currencyModel.setDecimal(currency_decimal);
                currencyModel.setCurrency_code(value);
                currencyModel.setCurrency_format(currency_format);
                if (selected_currency_model != null && value.equals(selected_currency_model.getCurrency_code())) {
                    return selected_currency_model;
                }
                if (!TextUtils.isEmpty(default_currency) && default_currency.equals(value)) {

                    // The name prefers Java's display name for the code; "label" stays only for
                    // codes that Currency does not know.
                    String currencyName = currency.getString("label");
                    try {
                        Currency convertCurrency = Currency.getInstance(value);
                        currencyName = convertCurrency.getDisplayName();
                    } catch (Exception ignored) {
                        //Do nothing.
                    }
                    currencyModel.setName(currencyName);
                    defaultCurrencyModel = currencyModel;
                }

                if (auto_detected_currency != null && !TextUtils.isEmpty(auto_detected_currency.getCurrency_code())) {
                    if (auto_detected_currency.getCurrency_code().equals(value)) {

                        String currencyName = currency.getString("label");
                        try {
                            Currency convertCurrency = Currency.getInstance(value);
                            currencyName = convertCurrency.getDisplayName();
                        } catch (Exception ignored) {
                            //Do nothing.
                        }
                        currencyModel.setName(currencyName);
                        autoCurrencyModel = currencyModel;
                    }
                }
            }
            if (autoCurrencyModel != null) {
                selectedCurrencyModel = autoCurrencyModel;
            } else {
                selectedCurrencyModel = defaultCurrencyModel;
            }
        } catch (Exception ignored) {
            //Do nothing.
        }

        return selectedCurrencyModel;
    }

    /**
     * Parses the stored selection JSON, which needs "currency_code", "currency_format", "decimal"
     * and "name". Empty input, bad JSON or a missing key gives null. The display name is replaced
     * by Java's name when the code is a known currency.
     */
    private CurrencyModel parseSelectedCurrency(String selected_currency) {

        CurrencyModel selectedCurrencyModel = null;

        try {
            if (!TextUtils.isEmpty(selected_currency)) {

                selectedCurrencyModel = new CurrencyModel();

                JSONObject currency_json_object = new JSONObject(selected_currency);

                String currency_code = currency_json_object.getString("currency_code");
                String currency_format = currency_json_object.getString("currency_format");
                String currency_decimals = currency_json_object.getString("decimal");
                selectedCurrencyModel.setDecimal(currency_decimals);

                selectedCurrencyModel.setCurrency_format(currency_format);
                selectedCurrencyModel.setCurrency_code(currency_code);

                String name = currency_json_object.getString("name");
                try {
                    Currency convertCurrency = Currency.getInstance(currency_code);
                    name = convertCurrency.getDisplayName();
                } catch (Exception ignored) {
                    //Do nothing.
                }
                selectedCurrencyModel.setName(name);
            }
        } catch (Exception ignored) {
            selectedCurrencyModel = null;
        }

        return selectedCurrencyModel;
    }

    /**
     * Copies the saved user fields from the "UserDetails" preferences into UserBasicInfo's static
     * setters; each missing field becomes "".
     */
    public void loadUserDetails() {
        SharedPreferences sp = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        UserBasicInfo.setFbUserEmail(sp.getString("email", ""));
        UserBasicInfo.setFbUserName(sp.getString("name", ""));
        UserBasicInfo.setPlobalUserId(sp.getString("user_id", ""));
        UserBasicInfo.setPlobalAccessToken(sp.getString("access_token", ""));
    }

    /**
     * Adds the flag with the separator the URL needs: "a.example/p" gives
     * "a.example/p?browsingOnApp=true", "a.example/p?x=1" gives
     * "a.example/p?x=1&browsingOnApp=true", and "a.example/p?" gets the flag straight after the
     * "?". A URL already holding the flag is returned unchanged, and null throws.
     */
    public String appendBrowsingFlag(String url) {
        String new_url = url;
        if (!url.contains("browsingOnApp=true")) {
            if (url.endsWith("?")) {
                new_url = url + "browsingOnApp=true";
            } else if (url.contains("?")) {
                new_url = url + "&browsingOnApp=true";
            } else {
                new_url = url + "?browsingOnApp=true";
            }
        }
        return new_url;
    }

    /**
     * Finds the feature whose "app_feature_id" matches, ignoring case, and returns its JSON text
     * with "menu_position" set to its index in features_json, so the third entry gets 2. The array
     * is parsed fresh from preferences on each call, so the added field is never saved. Returns ""
     * when nothing matches or nothing is cached.
     */
    public String getMenuItemJson(String feature_id) {
        try {

            JSONArray jsonArray = getFeaturesJson();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (feature_id.equalsIgnoreCase(jsonObject.getString("app_feature_id"))) {
                    jsonObject.put("menu_position", i);
                    return jsonObject.toString();
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
        }
        return "";
    }

    /**
     * Parses "features_json" from the "app" object of the cached client details on every call.
     * Returns null when nothing is cached; a parse failure or missing key is reported and also
     * gives null, so callers must handle null.
     */
    public JSONArray getFeaturesJson() {

        final SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String clientDetails = preferences.getString(context.getResources().getString(R.string.review_client_details), "");

        try {
            if (!TextUtils.isEmpty(clientDetails)) {
                JSONObject jsonObject = getAppObject(clientDetails);
                return jsonObject.getJSONArray("features_json");
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
        }

        return null;
    }

    /**
     * Returns the "app" object of the response, or null after reporting when the text is not JSON
     * or has no "app" key.
     */
    private JSONObject getAppObject(String response) {

        JSONObject app = null;
        try {
            JSONObject object = new JSONObject(response);
            app = object.getJSONObject("app");
        } catch (Exception e) {
            new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
        }

        return app;
    }

    /**
     * Returns the stored counter and saves it plus one, so successive calls give 0, 1, 2 and so
     * on. The counter lives in the "GCM" preferences and survives restarts; after
     * Integer.MAX_VALUE the saved value wraps to a negative number.
     */
    public int nextNoteId() {
        SharedPreferences sp = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        int id = sp.getInt("noteId", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("noteId", id + 1);
        editor.commit();
        return id;
    }

    /**
     * False until setTokenSent(true) has been committed.
     */
    public boolean isTokenSent() {
        SharedPreferences preferences = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        boolean status = preferences.getBoolean("SP_DEVICE_TOKEN_SENT", false);

        ConfigLoader.log(CommonFunctions.class.getSimpleName(), "isTokenSent=" + status);

        return status;
    }

    /**
     * Synchronous commit into the "GCM" preferences; isTokenSent reads the same key.
     */
    public void setTokenSent(boolean status) {
        final SharedPreferences prefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        ConfigLoader.log(CommonFunctions.class.getSimpleName(), "Saving isTokenSent in shared pref = " + status);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("SP_DEVICE_TOKEN_SENT", status);
        editor.commit();
    }

    /**
     * Raw analytics rules text cached under GOOGLE_ANALYTICS_RESPONSE, or "" when absent;
     * sendAnalyticsEvents, sendTrackedEvent and sendGoogleAnalytics each parse it again on every
     * call.
     */
    public String getGoogleAnalyticsResponse() {
        final SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp.getString("GOOGLE_ANALYTICS_RESPONSE", "");
    }

    /**
     * Formats a price given as text, with no currency conversion. With the integer-token format
     * the price is rounded half up (12.5 gives 13) and only the bare number is returned; with the
     * plain token the number is formatted with no decimals and also returned bare. Otherwise, or
     * after an error, the format string, or the default unit when no format is set, is placed in
     * front of the number. Unparsable price text fails again outside the try and throws to the
     * caller.
     */
    public String formatCurrency(String price) {
        String currency_format = context.getString(R.string.my_currency_unit);

        if (!TextUtils.isEmpty(AppConfig.config.getCurrency_format())) {
            try {
                currency_format = AppConfig.config.getCurrency_format();
                if (currency_format.contains(context.getString(R.string.plobal_currency_format_integer))) {
                    double tempPrice = Double.valueOf(price);
                    long price_without_decimal = Math.round(tempPrice);

                    return formatNumber("", 0, RoundingMode.FLOOR, price_without_decimal);

                } else if (currency_format.contains(context.getString(R.string.plobal_currency_format))) {

                    Double price_value = Double.parseDouble(price);
                    // FLOOR only matters in regional mode: 12.9 gives "12" there, while the %.0f
                    // path rounds to "13".
                    return formatNumber("", 0, RoundingMode.FLOOR, price_value);
                }

            } catch (Exception e) {
                new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
            }
        }

        Double price_value = Double.parseDouble(price);
        String formatedPrice = formatNumber("", 0, RoundingMode.FLOOR, price_value);

        return currency_format + formatedPrice;

    }

    /**
     * Converts the price into the selected currency when one is set, differs from the store
     * currency and has a rate, then puts the number into the format in place of its token. Price
     * "10" at rate 0.9 with decimal "2" and the plain token becomes 9.0 and prints as "9.00"
     * outside regional mode. When the selected currency equals the store currency or has no rate,
     * the store currency format is used with the unconverted price.
     */
    public String formatCurrencyConverted(String price) {
        String currency_format = context.getString(R.string.my_currency_unit);

        if (!TextUtils.isEmpty(AppConfig.config.getCurrency_format())) {
            try {
                currency_format = AppConfig.config.getCurrency_format();
                if (currency_format.contains(context.getString(R.string.plobal_currency_format_integer))) {

                    Double toBeConverted = Double.parseDouble(price);

                    if (AppConfig.config.getSelectedCurrency() != null) {

                        CurrencyModel selectedCurrencyModel = AppConfig.config.getSelectedCurrency();

                        if (!selectedCurrencyModel.getCurrency_code().equals(AppConfig.config.getCurrency())) {
                            if (selectedCurrencyModel.getRate() != 0.0) {
                                toBeConverted = convertCurrency(toBeConverted, selectedCurrencyModel);
                            } else {
                                currency_format = AppConfig.config.getStore_currency_format();
                            }
                        } else {
                            currency_format = AppConfig.config.getStore_currency_format();
                        }
                    }

                    // Math.round rounds half up before formatting, so 9.5 prints as "10".
                    String price_without_decimal_string = formatNumber("", 0, null, Math.round(toBeConverted));
                    // replaceAll treats the token as a regular expression and the number as a
                    // replacement string; digits, separators and spaces pass through unchanged.
                    return currency_format.replaceAll(context.getString(R.string.plobal_currency_format_integer), price_without_decimal_string);

                } else if (currency_format.contains(context.getString(R.string.plobal_currency_format))) {

                    Double toBeConverted = Double.parseDouble(price);
                    int decimals = 2;
                    if (AppConfig.config.getSelectedCurrency() != null) {

                        CurrencyModel selectedCurrencyModel = AppConfig.config.getSelectedCurrency();

                        if (!selectedCurrencyModel.getCurrency_code().equals(AppConfig.config.getCurrency())) {
                            if (selectedCurrencyModel.getRate() > 0.0) {
                                toBeConverted = convertCurrency(toBeConverted, selectedCurrencyModel);
                                // Decimals come from the selected currency's "decimal" text. A
                                // non-numeric value throws, is reported, and the code after the
                                // try formats the unconverted price instead.
                                decimals = Integer.parseInt(AppConfig.config.getSelectedCurrency().getDecimal());
                            } else {
                                currency_format = AppConfig.config.getStore_currency_format();
                            }
                        } else {
                            currency_format = AppConfig.config.getStore_currency_format();
                        }
                    }

                    String price_string = formatNumber("", decimals, null, toBeConverted);
                    return currency_format.replaceAll(context.getString(R.string.plobal_currency_format), price_string);
                }

            } catch (Exception e) {
                new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
            }
        }
        // Reached when no format is set, the format has neither token, or an error occurred. The
        // price is then not converted and not put into the format; it is only appended with two
        // decimals.
        Double toBeConverted = Double.parseDouble(price);
        int decimals = 2;

        String price_string = formatNumber("", decimals, null, toBeConverted);

        return currency_format + price_string;
    }

    /**
     * Formats a price in the store's own format with no conversion: a whole number for the integer
     * token, two decimals for the plain token, and otherwise the unit or format string followed by
     * a two-decimal number.
     */
    public String formatStoreCurrency(String price) {
        String currency_format = context.getString(R.string.my_currency_unit);

        if (!TextUtils.isEmpty(AppConfig.config.getStore_currency_format())) {
            try {
                currency_format = AppConfig.config.getStore_currency_format();
                if (currency_format.contains(context.getString(R.string.plobal_currency_format_integer))) {

                    Double toBeConverted = Double.valueOf(price);

                    String price_without_decimal_string = formatNumber("", 0, null, Math.round(toBeConverted));
                    return currency_format.replaceAll(context.getString(R.string.plobal_currency_format_integer), price_without_decimal_string);

                } else if (currency_format.contains(context.getString(R.string.plobal_currency_format))) {

                    String price_string = formatNumber("", 2, null, Double.valueOf(price));
                    return currency_format.replaceAll(context.getString(R.string.plobal_currency_format), price_string);
                }
            } catch (Exception e) {
                new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
            }
        }

        String price_string = formatNumber("", 2, null, Double.valueOf(price));

        return currency_format + price_string;
    }

    /**
     * Produces the number text for the currency methods. In "regional" mode it uses the device
     * locale's currency format with the symbol emptied, so grouping and decimal marks follow the
     * locale: 1234.5 with 2 decimals gives "1,234.50" in a US locale. Any other setting uses
     * String.format in the default locale without grouping, which gives "1234.50" there and
     * "1234,50" in a German locale. The separator format must be non-null because equals is called
     * on it.
     */
    private String formatNumber(String symbol, int decimals, RoundingMode roundingMode, double toBeConverted) {

        String price = "";

        if (AppConfig.config.getCurrency_separator_format().equals("regional")) {

            NumberFormat nf = NumberFormat.getCurrencyInstance();
            final DecimalFormatSymbols symbols = ((DecimalFormat) nf).getDecimalFormatSymbols();
            symbols.setCurrencySymbol(symbol);
            ((DecimalFormat) nf).setDecimalFormatSymbols(symbols);

            // Lowering the maximum also lowers the minimum when needed, so 0 decimals prints no
            // fraction even though the currency pattern has two digits.
            nf.setMaximumFractionDigits(decimals);

            // Without a rounding mode the format keeps its default, HALF_EVEN, so 2.5 with 0
            // decimals gives "2".
            if (roundingMode != null) {
                nf.setRoundingMode(roundingMode);
            }

            price = nf.format(toBeConverted);

        } else {
            price = String.format("%." + decimals + "f", toBeConverted);
        }

        return price;
    }

    /**
     * Works as both getter and setter. With set false it returns the saved flag, or true when
     * nothing is saved. With set true it commits value and returns false whatever value was, so
     * the result of a set call says nothing about the flag.
     */
    public boolean notificationEnabled(boolean set, boolean value) {

        boolean enabled = true;
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        if (!set) {
            if (sp.contains(context.getString(R.string.notification_check))) {
                enabled = sp.getBoolean(context.getString(R.string.notification_check), true);
            }
        } else {
            SharedPreferences.Editor spEditor = sp.edit();
            spEditor.putBoolean(context.getString(R.string.notification_check), value);
            spEditor.commit();
            enabled = false;
        }

        return enabled;
    }

    /**
     * Multiplies by the model's current rate straight away, so 10 at rate 0.92 gives 9.2; the
     * background fetch does not change this result. A fetch starts only when the model is not yet
     * marked as fetching, and the mark is set first so repeated calls start one fetch. The
     * subscriber ignores both result and error, and this method never clears the mark, so later
     * calls on the same model do not fetch again.
     */
    private Double convertCurrency(Double toBeConverted, CurrencyModel selectedCurrencyModel) {

        // Refresh the rates in the background when they are older than 15 minutes.
        if (!selectedCurrencyModel.isApiCalled() && (System.currentTimeMillis() - selectedCurrencyModel.getLastUpdatedTime() > 15 * 60 * 1000)) {
            selectedCurrencyModel.setApiCalled(true);

            CurrencyRateFetcher currencyRateFetcher = new CurrencyRateFetcher(context, null);

            // The fetch runs on an I/O thread and its callbacks run on the main thread.
            currencyRateFetcher.fetchRates().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bundle>() {

                @Override
                public void onSubscribe(Disposable d) {
                    //Do nothing.
                }

                @Override
                public void onNext(Bundle bundle) {
                    handleBundle(bundle);
                }

                @Override
                public void onError(Throwable e) {
                    //Do nothing.
                }

                @Override
                public void onComplete() {
                    //Do nothing.
                }

                public void handleBundle(Bundle bundle) {
                    //Do nothing.
                }
            });
        }

        toBeConverted = toBeConverted * selectedCurrencyModel.getRate();

        return toBeConverted;
    }

    /**
     * Screen-view counterpart of sendAnalyticsEvents: for each entry in the cached "analytics"
     * array it finds the action for jsonObject's feature and action, fills macros from map, and
     * sends the action's Google Analytics value as a screen name. It adds no default macros,
     * leaves the currency macro alone, does not skip the products-list key, and requires
     * "ga_tracking_id" on every entry; a missing id is reported and stops the loop.
     */
    public void sendGoogleAnalytics(HashMap<String, Object> map, final JSONObject jsonObject) {
        String googleAnalyticResponse = instance.getGoogleAnalyticsResponse();

        if (!TextUtils.isEmpty(googleAnalyticResponse)) {
            try {
                JSONObject object = new JSONObject(googleAnalyticResponse);

                if (object.has("analytics")) {
                    JSONArray jsonArray = object.getJSONArray("analytics");

                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject feature = (JSONObject) jsonArray.get(i);
                            String ga_tracking_id = feature.getString("ga_tracking_id");

                            JSONObject actionObject = findActionData(feature, jsonObject);

                            if (actionObject != null) {
                                String json = null;
                                if (map != null && map.size() > 0) {
                                    json = actionObject.toString();
                                    for (Map.Entry<String, Object> stringObjectEntry : map.entrySet()) {
                                        // Values are escaped as in sendAnalyticsEvents, so a quote
                                        // in a value keeps the re-parse working.
                                        json = stringObjectEntry.getValue() != null ? json.replace(stringObjectEntry.getKey(), escapeQuotes((String) stringObjectEntry.getValue())) : json;
                                    }
                                }

                                JSONObject filledAction = json == null ? actionObject : new JSONObject(json);

                                // Presence is checked on the literal key "google_analytics", while
                                // sendGaHit reads the key named by the tag_google_analytics
                                // resource.
                                if (!actionObject.isNull("google_analytics")) {
                                    sendGaHit(filledAction, ga_tracking_id);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
                e.printStackTrace();
            } catch (Exception e) {
                new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the text under the Google Analytics key as the screen name and sends one screen-view
     * hit through a new tracker for the given id. When the value is an object, getString returns
     * its JSON text, and that text becomes the screen name. An empty value sends nothing.
     */
    private void sendGaHit(JSONObject json, String ga_tracking_id) {

        try {
            if (json.has(context.getString(R.string.tag_google_analytics))) {
                String ga_hit = json.getString(context.getString(R.string.tag_google_analytics));

                if (!TextUtils.isEmpty(ga_hit)) {

                    GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

                    TrackerModel trackerModel = new TrackerModel();
                    trackerModel.setTracking_id(ga_tracking_id);
                    trackerModel.setTracker(analytics.newTracker(ga_tracking_id));

                    Tracker tracker = trackerModel.getTracker();
                    tracker.setScreenName(ga_hit);
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                    analytics.setDryRun(false);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, "Common Functions", AppConfig.config.getApp_id(), "").execute();
            e.printStackTrace();
        }
    }

    public String getUrlPathSegment(String fullUrl, String segment)
    {
        if (fullUrl == null || fullUrl.length() == 0 || !fullUrl.contains("://"))
            return null;

        int endIndex = fullUrl.length();

        if (fullUrl.contains("?"))
        endIndex = fullUrl.indexOf("?");

        String baseUrl = fullUrl.substring(fullUrl.indexOf("://")+3, endIndex);

        String[] parts = baseUrl.split("/");

        for (int i=0; i<parts.length; i++)
            if (parts[i].equals(segment))
                return i + 1 < parts.length ? parts[i+1] : null;

        return null;
    }

    public String getUrlQueryParam(String fullUrl, String key)
    {
        if (fullUrl == null || fullUrl.length() == 0 || !fullUrl.contains("://") || !fullUrl.contains("?"))
            return "";

        String queryString = fullUrl.substring(fullUrl.indexOf("?") + 1, fullUrl.length());

        String[] params = queryString.split("&");

        for (int i=0; i<params.length; i++) {
            String[] parsedParam = params[i].split("=");
            if (parsedParam[0].equals(key))
                return parsedParam.length > 1 ? parsedParam[1] : "";
        }

        return "";
    }
}
