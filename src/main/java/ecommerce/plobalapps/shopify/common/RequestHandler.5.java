package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources.ResourceIds;
import ecommerce.plobalapps.shopify.loaders.BundleLoader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.helper.PlobalFunctions;
import privaza.android.baselib.helper.PrefStore;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

public class RequestHandler implements Config {

    private Context mContext = null;
    private AppDataHandler appDataHandler;

    /**
     * Category data is loaded asynchronously and the reply reuses the incoming message's what, so
     * the requester can match it to its request.
     */
    private void _handleCategoryResponse(final Message msg) {
        final int id = msg.what;
        final Messenger replyTo = msg.replyTo;
        // id and replyTo are copied out first because the Message may be recycled before the
        // loader emits.
        new BundleLoader(mContext).load().a(AndroidSchedulers.mainThread())
                .b(io.b.h.a_2.c())
                .a(new Observer<Bundle>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Bundle stringStringHashMap) {
                        try{
                            Message response = Message.obtain(null, id);
                            response.setData(stringStringHashMap);
                            replyTo.send(response);
                        } catch (Exception e){

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the shared category state is reset so later requests reload
                        // categories instead of using a partial list.
                        AppDataHandler.categoryLoadFailed = true;
                        AppDataHandler.getCategories().clear();
                        appDataHandler.setCategoriesLoaded(false);
                        try {
                            Message response = Message.obtain(null, id);
                            Bundle bundle = new Bundle();
                            // The failure reply only carries REQUEST_STATUS false; a successful
                            // reply is the loader's bundle as is.
                            bundle.putBoolean("REQUEST_STATUS", false);
                            response.setData(bundle);
                            replyTo.send(response);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Replies to a config request by the "TAG" string in its data; a message without data or
     * without a TAG gets no reply.
     */
    private void _handleConfigRequest(Message msg) {
        try {
            Bundle bundle = msg.getData();
            if (bundle != null && bundle.containsKey("TAG")) {
                String tag = bundle.getString("TAG");

                // The cart_order_details check is a separate if, not part of the else-if chain
                // below, so a tag matching it still falls through to the product/home/more/cart
                // checks; if two tag resources shared a string, one request would get two replies.
                if (tag.equals(mContext.getResources().getString(ResourceIds.cart_order_details))) {
                    Message response = Message.obtain(null, msg.what);
                    Bundle cartConfig = new Bundle();
                    cartConfig.putString("TAG", mContext.getString(ResourceIds.config));
                    cartConfig.putBoolean("REQUEST_STATUS", true);
                    cartConfig.putBoolean(mContext.getResources().getString(ResourceIds.cart_order_details), false);
                    boolean showFilter = PrefStore.getInstance(mContext).getBoolean(mContext.getPackageName(), mContext.getString(ResourceIds.show_filters), false);
                    cartConfig.putBoolean(mContext.getResources().getString(ResourceIds.filter), showFilter);
                    response.setData(cartConfig);
                    msg.replyTo.send(response);
                }

                if (tag.equals(mContext.getResources().getString(ResourceIds.product))) {
                    Message response = Message.obtain(null, msg.what);
                    Bundle productPage = new Bundle();
                    productPage.putString("TAG", mContext.getString(ResourceIds.config));
                    productPage.putBoolean("REQUEST_STATUS", true);
                    boolean showFilter = PrefStore.getInstance(mContext).getBoolean(mContext.getPackageName(), mContext.getString(ResourceIds.show_filters), false);
                    productPage.putBoolean(mContext.getResources().getString(ResourceIds.filter), showFilter);
                    response.setData(productPage);
                    msg.replyTo.send(response);
                } else if (tag.equals(mContext.getResources().getString(ResourceIds.home_tab))) {
                    Message response = Message.obtain(null, msg.what);
                    Bundle returnBundle = new Bundle();

                    if (bundle.getBoolean("send_list")) {
                        JSONObject featureObject = PlobalFunctions.getInstance(mContext).getFeatureById("24");
                        if (featureObject != null) {
                            ArrayList<LayoutModel> arrayList;
                            JSONArray arrangementArray;
                            PrefStore prefStore = PrefStore.getInstance(mContext);

                            String layoutId = "";


                            if (!featureObject.isNull("layout_id"))
                                layoutId = featureObject.getString("layout_id");
                            // Layout "33" clears the cached banner and home product responses and
                            // marks first launch, so the home screen rebuilds from scratch; any
                            // other layout instead wipes the cached arrangement, which makes
                            // localArrangement empty below and reports no new updates.
                            if (layoutId.equalsIgnoreCase("33")) {
                                prefStore.putString(mContext.getPackageName(), mContext.getString(ResourceIds.custom_banner_response), "");
                                prefStore.putString(mContext.getPackageName(), mContext.getString(ResourceIds.smart_banner_response), "");
                                prefStore.putString(mContext.getPackageName(), mContext.getString(ResourceIds.home_product_cached_list_json), "");
                                prefStore.putString(mContext.getPackageName(), "is_first_launch", "is_first_launch");
                                prefStore.putBoolean(mContext.getPackageName(), mContext.getString(ResourceIds.home_product_cached_list_is_featured), false);
                            } else {
                                prefStore.putString("caching", "home_arrangement", "");
                            }

                            arrangementArray = new JSONArray();
                            // Read after the branch above on purpose: for any layout other than
                            // "33" this is always the empty string just written, so only layout
                            // "33" can compare against a previously cached arrangement.
                            String localArrangement = prefStore.getString("caching", "home_arrangement", "");
                            // A missing elements_json, configuration or arrangement key leaves
                            // arrangementArray as the empty array, whose string form is "[]".
                            try {
                                arrangementArray = featureObject.getJSONObject("elements_json")
                                        .getJSONObject("configuration")
                                        .getJSONArray("arrangement");
                            } catch (Exception e) {
                            }
                            String staticArrangement = arrangementArray.toString();
                            boolean isNewListAvailable = false;

                            // a cached arrangement that differs from the configured one means new updates
                            if (!TextUtils.isEmpty(localArrangement))
                                isNewListAvailable = !localArrangement.equals(staticArrangement);

                            // Parsed before the cached/fresh decision because this list is sent
                            // either as the main list (no cache) or as "new_list" (cache differs).
                            arrayList = getArrangementList(arrangementArray);

                            // With no cache the configured arrangement is shown at once; with a
                            // cache the cached one stays on screen and the configured one is
                            // offered separately, so the UI only switches when it chooses to.
                            if (TextUtils.isEmpty(localArrangement)) {
                                returnBundle.putSerializable(mContext.getString(ResourceIds.list), arrayList);
                            } else {
                                returnBundle.putSerializable(mContext.getString(ResourceIds.list), getArrangementList(new JSONArray(localArrangement)));
                                if (isNewListAvailable) {
                                    returnBundle.putSerializable("new_list", arrayList);
                                }
                            }
                            returnBundle.putBoolean("is_new_updates_available", isNewListAvailable);
                            // Only a non-empty configured arrangement replaces the cache, so a
                            // config with no arrangement never overwrites a good cached one with
                            // "[]".
                            if (arrangementArray.length() > 0) {
                                prefStore.putString("caching", "home_arrangement", staticArrangement);
                            }
                            // When the cache held something but the configuration now has no
                            // arrangement, the cache is cleared so the next request shows the
                            // empty configured list instead of the stale one.
                            if (isNewListAvailable && arrangementArray.length() == 0) {
                                prefStore.putString("caching", "home_arrangement", "");
                            }
                        }


                    }
                    returnBundle.putString("TAG", mContext.getString(ResourceIds.config));
                    returnBundle.putBoolean("REQUEST_STATUS", true);
                    response.setData(returnBundle);
                    msg.replyTo.send(response);
                } else if (tag.equals(mContext.getResources().getString(ResourceIds.more_page))) {
                    Message response = Message.obtain(null, msg.what);
                    Bundle returnBundle = new Bundle();
                    returnBundle.putString("TAG", mContext.getString(ResourceIds.config));

                    SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                    boolean isContactUsEnabled = sp.getBoolean(mContext.getString(ResourceIds.tag_showContactUs), true);
                    boolean isShowYourLove = sp.getBoolean(mContext.getString(ResourceIds.tag_show_love), true);
                    returnBundle.putBoolean(mContext.getString(ResourceIds.is_show_your_love), isShowYourLove);
                    boolean isMultiCurrency = sp.getBoolean(mContext.getString(ResourceIds.tag_multi_currency), false);
                    returnBundle.putBoolean(mContext.getString(ResourceIds.tag_multi_currency), isMultiCurrency);
                    // The currency list is only sent when multi-currency is on; with it off the
                    // receiver gets no list key at all.
                    if (isMultiCurrency) {
                        returnBundle.putString(mContext.getString(ResourceIds.tag_multi_currency_list), sp.getString(mContext.getString(ResourceIds.tag_multi_currency_list), ""));
                    }
                    String title = sp.getString(mContext.getString(ResourceIds.tag_more_title), "");
                    String infoTitle = sp.getString(mContext.getString(ResourceIds.tag_info_title), "");
                    String showYourLoveTitle = sp.getString(mContext.getString(ResourceIds.tag_show_love_title), "");
                    String contactUsTitle = sp.getString(mContext.getString(ResourceIds.tag_showContactUs_title), "");
                    // Stored titles can hold the literal text "null" (any case) from serialized
                    // JSON; such values are left out of the bundle so the receiver falls back to
                    // its own title instead of showing "null".
                    if (title != null && !title.equalsIgnoreCase("null"))
                        returnBundle.putString(mContext.getString(ResourceIds.tag_more_title), title);
                    if (infoTitle != null && !infoTitle.equalsIgnoreCase("null"))
                        returnBundle.putString(mContext.getString(ResourceIds.tag_info_title), infoTitle);
                    if (showYourLoveTitle != null && !showYourLoveTitle.equalsIgnoreCase("null"))
                        returnBundle.putString(mContext.getString(ResourceIds.tag_show_love_title), showYourLoveTitle);
                    if (contactUsTitle != null && !contactUsTitle.equalsIgnoreCase("null"))
                        returnBundle.putString(mContext.getString(ResourceIds.tag_showContactUs_title), contactUsTitle);
                    returnBundle.putBoolean(mContext.getString(ResourceIds.is_contact_us), isContactUsEnabled);
                    returnBundle.putBoolean("REQUEST_STATUS", true);
                    response.setData(returnBundle);
                    msg.replyTo.send(response);

                } else if (tag.equals(mContext.getResources().getString(ResourceIds.cart))) {
                    Message response = Message.obtain(null, msg.what);
                    Bundle returnBundle = new Bundle();
                    returnBundle.putString("TAG", mContext.getString(ResourceIds.config));
                    JSONObject featureObject = PlobalFunctions.getInstance(mContext).getFeatureById(mContext.getString(ResourceIds.config_shop_cart));

                    if (featureObject != null) {
                        try {
                            // Any missing key or wrong type here jumps to the catch below, which
                            // drops all integrations and the title for the cart, but the cart
                            // reply is still sent with REQUEST_STATUS true.
                            JSONObject integrationsObject = featureObject.getJSONObject("elements_json").getJSONObject("integrations");
                            if (integrationsObject.has("name")) {
                                returnBundle.putString(mContext.getResources().getString(ResourceIds.title), integrationsObject.getString("name"));
                            }
                            JSONArray arrangementArray = integrationsObject.getJSONArray("arrangement");
                            ArrayList<IntegrationsModel> arrayList = new ArrayList<>();
                            for (int i = 0; i < arrangementArray.length(); i++) {
                                JSONObject impObject = arrangementArray.getJSONObject(i);

                                String type = impObject.getString("type");
                                // A note_attributes entry is a group: each child integration
                                // becomes its own model and is added without checking a show flag,
                                // unlike the top-level entries.
                                if (type.equals("note_attributes")) {
                                    JSONArray subArray = impObject.getJSONArray("integrations");
                                    for (int j = 0; j < subArray.length(); j++) {
                                        IntegrationsModel model = new IntegrationsModel();
                                        JSONObject subObj = subArray.getJSONObject(j);

                                        if (subObj.has("required"))
                                            model.setRequired(subObj.getBoolean("required"));
                                        String subType = subObj.getString("type");
                                        model.setType(subType);

                                        // For local_delivery the id comes from "name"; getString
                                        // throws if it is missing, which aborts the whole
                                        // integrations list through the catch below.
                                        if (subType.equals("local_delivery")) {
                                            if (subObj.has("time_slot_api")) {
                                                JSONObject timeSlotApiObj = subObj.getJSONObject("time_slot_api");
                                                if (timeSlotApiObj.has("url")) {
                                                    CartLocalDeliveryModel deliveryModel = new CartLocalDeliveryModel();
                                                    deliveryModel.setUrl(timeSlotApiObj.getString("url"));
                                                    model.setDetailsObject(deliveryModel);
                                                }
                                            }
                                            model.setId(subObj.getString("name"));
                                        }
                                        arrayList.add(model);

                                    }
                                } else {
                                    // Top-level entries other than note_attributes need a boolean
                                    // "show"; a missing key throws and ends parsing for every
                                    // entry after it.
                                    boolean show = impObject.getBoolean("show");
                                    if (show) {
                                        IntegrationsModel model = new IntegrationsModel();
                                        if (impObject.has("required"))
                                            model.setRequired(impObject.getBoolean("required"));

                                        model.setType(type);

                                        // Text entries carry their line count as the details
                                        // object, defaulting to 3 when "no_of_lines" is absent.
                                        if (type.equals("text"))
                                            model.setDetailsObject(
                                                    (impObject.has("no_of_lines")) ? impObject.getInt("no_of_lines") : 3
                                            );

                                        model.setLabel(impObject.getString("label"));

                                        arrayList.add(model);
                                    }
                                }
                            }


                            // The integrations key is only put when at least one model was built,
                            // so the receiver can treat a missing key as "no integrations".
                            if (arrayList.size() > 0) {
                                returnBundle.putSerializable(mContext.getString(ResourceIds.integrations), arrayList);
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }

                    returnBundle.putBoolean("REQUEST_STATUS", true);
                    // The cart reply always reports coupons as off, whatever is configured.
                    returnBundle.putBoolean(mContext.getResources().getString(ResourceIds.coupon), false);
                    response.setData(returnBundle);
                    msg.replyTo.send(response);
                } else if (tag.equals(mContext.getResources().getString(ResourceIds.tag_analytics_pdp))) {
                    Message response = Message.obtain(null, msg.what);
                    Bundle returnBundle = new Bundle();
                    JSONObject resultJson = new JSONObject();
                    // This reply carries no "TAG" entry, unlike the other config replies; the
                    // flags travel as one JSON string under the config key.
                    returnBundle.putBoolean("REQUEST_STATUS", true);

                    SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                    boolean displayShippingCharge = sp.getBoolean(mContext.getString(ResourceIds.tag_displayShppingCharges), true);
                    boolean showMore = sp.getBoolean(mContext.getString(ResourceIds.tag_moreInfoFromPDP), true);
                    boolean showBuyNow = sp.getBoolean(mContext.getString(ResourceIds.show_buy_now), true);
                    resultJson.put(mContext.getString(ResourceIds.shipping_charge), displayShippingCharge);
                    resultJson.put(mContext.getString(ResourceIds.is_more_section), showMore);
                    resultJson.put(mContext.getString(ResourceIds.show_buy_now), showBuyNow);

                    // Limespot data is read from a cached response stored under the pdp tag plus
                    // "LIMESPOT"; an empty or unparsable cache just leaves the integrations key
                    // out.
                    if (AppConfig.Integrations.limespotEnabled) {
                        String limeSpotResponse = sp.getString(mContext.getString(ResourceIds.tag_analytics_pdp) + "LIMESPOT", "");

                        if (!TextUtils.isEmpty(limeSpotResponse)) {
                            try {
                                JSONObject jsonObject = new JSONObject(limeSpotResponse);

                                if (!jsonObject.isNull("arrangement")) {
                                    JSONArray arrangementArray = jsonObject.getJSONArray("arrangement");
                                    if (arrangementArray != null && arrangementArray.length() > 0) {
                                        ArrayList<IntegrationsModel> integrationsList = new ArrayList<>();
                                        for (int i = 0; i < arrangementArray.length(); i++) {
                                            JSONObject object = arrangementArray.getJSONObject(i);
                                            boolean show = object.getBoolean("show");
                                            if (show) {
                                                IntegrationsModel model = new IntegrationsModel();
                                                model.setType(object.getString("type"));
                                                model.setLabel(object.getString("label"));
                                                integrationsList.add(model);
                                            }
                                        }
                                        if (integrationsList.size() > 0) {
                                            returnBundle.putSerializable(mContext.getResources().getString(ResourceIds.integrations), integrationsList);
                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }

                    returnBundle.putString(mContext.getString(ResourceIds.config), resultJson.toString());
                    response.setData(returnBundle);
                    msg.replyTo.send(response);
                } else if (tag.equals(mContext.getResources().getString(ResourceIds.category))) {
                } else if (tag.equals(mContext.getResources().getString(ResourceIds.search))) {
                    Message response = Message.obtain(null, msg.what);
                    Bundle returnBundle = new Bundle();
                    returnBundle.putString("TAG", mContext.getString(ResourceIds.config));
                    SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                    // The search integrations are cached under the integrations key concatenated
                    // with the search key.
                    String searchAniseLoc = sp.getString(mContext.getString(ResourceIds.integrations) + mContext.getString(ResourceIds.search), "");
                    if (!TextUtils.isEmpty(searchAniseLoc)) {
                        try {
                            JSONObject integrationsJSON = new JSONObject(searchAniseLoc);
                            if (integrationsJSON.has("searchanise")) {
                                JSONObject filterObject = integrationsJSON.getJSONObject("searchanise");
                                // getBoolean throws when "enabled" is missing, which the catch
                                // swallows, so the reply is sent without a search integration.
                                if (filterObject.getBoolean("enabled")) {
                                    if (!filterObject.isNull("url")) {
                                        IntegrationsModel model = new IntegrationsModel();
                                        model.setType("searchanise");
                                        model.setDetailsObject(filterObject.getString("url"));
                                        // Unlike the other tags this puts a single model, not a
                                        // list, under the integrations key.
                                        returnBundle.putSerializable(mContext.getString(ResourceIds.integrations), model);
                                    }
                                }
                            }

                        } catch (Exception e) {

                        }
                    }

                    returnBundle.putBoolean("REQUEST_STATUS", true);
                    response.setData(returnBundle);
                    msg.replyTo.send(response);
                } else if (tag.equals(mContext.getResources().getString(ResourceIds.tag_analytics_checkout))) {
                    Message response = Message.obtain(null, msg.what);
                    Bundle returnBundle = new Bundle();
                    JSONObject resultJson = new JSONObject();
                    // The checkout reply has the same shape as the pdp one, but resultJson stays
                    // empty, so the config key always holds "{}".
                    returnBundle.putBoolean("REQUEST_STATUS", true);

                    SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

                    if (AppConfig.Integrations.limespotEnabled) {
                        String limeSpotResponse = sp.getString(mContext.getString(ResourceIds.tag_analytics_checkout) + "LIMESPOT", "");

                        if (!TextUtils.isEmpty(limeSpotResponse)) {
                            try {
                                JSONObject jsonObject = new JSONObject(limeSpotResponse);

                                if (!jsonObject.isNull("arrangement")) {
                                    JSONArray arrangementArray = jsonObject.getJSONArray("arrangement");
                                    if (arrangementArray != null && arrangementArray.length() > 0) {
                                        ArrayList<IntegrationsModel> integrationsList = new ArrayList<>();
                                        for (int i = 0; i < arrangementArray.length(); i++) {
                                            JSONObject object = arrangementArray.getJSONObject(i);
                                            boolean show = object.getBoolean("show");
                                            if (show) {
                                                IntegrationsModel model = new IntegrationsModel();
                                                model.setType(object.getString("type"));
                                                model.setLabel(object.getString("label"));
                                                integrationsList.add(model);
                                            }
                                        }
                                        if (integrationsList.size() > 0) {
                                            returnBundle.putSerializable(mContext.getResources().getString(ResourceIds.integrations), integrationsList);
                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }

                    returnBundle.putString(mContext.getString(ResourceIds.config), resultJson.toString());
                    response.setData(returnBundle);
                    msg.replyTo.send(response);
                }
            }
        } catch (Exception e) {
            // Any failure above, including a null tag or a failed send, is reported and no reply
            // is sent, so the requester gets nothing back for that message.
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName())
                    .execute(new String[0]);
        }
    }


}
