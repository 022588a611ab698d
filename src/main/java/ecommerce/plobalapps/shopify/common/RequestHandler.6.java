package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.loaders.AddressListRequest;
import ecommerce.plobalapps.shopify.loaders.AddressRequest;
import ecommerce.plobalapps.shopify.loaders.AdminRequest;
import ecommerce.plobalapps.shopify.loaders.DefaultAddressRequest;
import ecommerce.plobalapps.shopify.product.ProductParser;
import ecommerce.plobalapps.shopify.query.CartManager;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.helper.AppGlobals;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;

public class RequestHandler implements Config {
    private Context mContext = null;
    private AppDataHandler appDataHandler;

    /**
     * Builds one LayoutModel per entry of the home layout array, keeping the array order in
     * position. Any exception stops parsing and returns the models built so far, so a bad entry
     * drops itself and everything after it.
     */
    private ArrayList<LayoutModel> getArrangementList(JSONArray jsonArray) {
        ArrayList<LayoutModel> array = new ArrayList<>();
        try {
            CartManager manager = new CartManager(mContext);
            Utility mUtility = Utility.getInstance(mContext);
            ProductParser parser = new ProductParser(mContext);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LayoutModel model = new LayoutModel();
                model.setPosition(i);
                // A missing limit reads as 0. The original limit is kept separately because the
                // shown limit may be reduced below to fit the data.
                int limit = 0;
                if (!jsonObject.isNull("limit")) {
                    limit = jsonObject.getInt("limit");
                }
                model.setLimit(limit);
                model.setOriginalLimit(limit);
                String type = "";
                if (!jsonObject.isNull("type")) {
                    type = jsonObject.getString("type");
                }
                model.setType(type);
                String id = "";
                if (!jsonObject.isNull("id")) {
                    id = jsonObject.getString("id");
                }
                model.setId(id);
                String layoutId = "";
                if (!jsonObject.isNull("layout_id")) {
                    layoutId = jsonObject.getString("layout_id");
                }
                model.setLayout_id(layoutId);
                String namelayout = "";
                if (!jsonObject.isNull("name")) {
                    namelayout = jsonObject.getString("name");
                }
                model.setName(namelayout);
                // An unknown type still yields a model with only the common fields set, and it is
                // still added to the result.
                switch (type) {
                    case "banner":
                        model.setList(getBannerList(mUtility, parser, jsonObject));
                        // Banner-style sections clamp the limit to the number of banners kept. For
                        // example, limit 10 with 3 shown banners gives 3, and a null list gives 0.
                        if (model.getList() == null) {
                            model.setLimit(0);
                        } else {
                            int size = model.getList().size();
                            if (model.getLimit() > size) {
                                model.setLimit(size);
                            }
                        }
                        if (!jsonObject.isNull("slide_time")) {
                            model.setTimer(jsonObject.getString("slide_time"));
                        }
                        break;
                    // Each staggered entry is parsed like a banner section, and the sub-models are
                    // stored as the generic object instead of the list.
                    case "staggered":
                        ArrayList<LayoutModel> staggeredArray = new ArrayList<>();
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int m = 0; m < data.length(); m++) {
                            JSONObject object = data.getJSONObject(m);
                            LayoutModel data_model = new LayoutModel();
                            // An entry without its own limit keeps the last limit read
                            if (!object.isNull("limit")) {
                                limit = object.getInt("limit");
                            }
                            data_model.setLimit(limit);
                            data_model.setList(getBannerList(mUtility, parser, object));
                            if (data_model.getList() == null) {
                                data_model.setLimit(0);
                            } else {
                                int size = data_model.getList().size();
                                if (data_model.getLimit() > size) {
                                    data_model.setLimit(size);
                                }
                            }
                            staggeredArray.add(data_model);
                        }
                        model.setGeneric_object(staggeredArray);
                        break;
                    case "products":
                        // Products come from the response cached under the section id. Nothing is
                        // fetched here.
                        ArrayList<ProductModel> productModels = parser.parseProducts(manager.getSavedResponse(id), mContext.getString(AppResources.ResourceIds.source_screen_home));
                        if (productModels != null) {
                            ArrayList<ProductModel> productModelList = Utility.sortProductsByIds(id, productModels);
                            model.setProductModel(productModelList);
                            int productSize = productModelList.size();
                            // Unlike the banner sections, an empty product list leaves the
                            // configured limit unchanged. Only a non-empty list smaller than the
                            // limit lowers it; for example, limit 8 with 5 products gives 5, and
                            // limit 8 with 0 products stays 8.
                            if (model.getLimit() > productSize && productSize > 0) {
                                model.setLimit(productSize);
                            }
                        }
                        break;
                    case "productcollection":
                        CategoryModel cm = new CategoryModel();
                        cm.setCategory_id(id);
                        cm.setTags("");
                        if (!jsonObject.isNull("sort_type")) {
                            cm.setSortOrder(jsonObject.getString("sort_type"));
                        }
                        model.setCategoryModel(cm);
                        // The product list is stored even when null, and the collection is not
                        // reordered by id as the products section is.
                        ArrayList<ProductModel> productModelsCollection = parser.parseProducts(manager.getSavedResponse(id), mContext.getString(AppResources.ResourceIds.source_screen_home));
                        model.setProductModel(productModelsCollection);
                        if (productModelsCollection != null) {
                            int productCollectionSize = productModelsCollection.size();
                            if (model.getLimit() > productCollectionSize && productCollectionSize > 0) {
                                model.setLimit(productCollectionSize);
                            }
                        }
                        break;
                    case "promo":
                    case "animated_promo":
                        model.setList(getBannerList(mUtility, parser, jsonObject));
                        if (model.getList() == null) {
                            model.setLimit(0);
                        } else {
                            int promoLimit = model.getList().size();
                            if (model.getLimit() > promoLimit) {
                                model.setLimit(promoLimit);
                            }
                        }
                        break;
                    case "announcement_promo":
                        model.setList(getBannerList(mUtility, parser, jsonObject));
                        if (model.getList() == null) {
                            model.setLimit(0);
                        } else {
                            int announcementPromoListSize = model.getList().size();
                            if (model.getLimit() > announcementPromoListSize) {
                                model.setLimit(announcementPromoListSize);
                            }
                        }
                        break;
                    // A missing end_point leaves the generic object unset.
                    case "limespot":
                        String endPoint = "";
                        if (!jsonObject.isNull("end_point")) {
                            endPoint = jsonObject.getString("end_point");
                            model.setGeneric_object(endPoint);
                        }
                        CategoryModel lCm = new CategoryModel();
                        lCm.setCategory_id(id);
                        lCm.setTags("");
                        if (!jsonObject.isNull("sort_type")) {
                            lCm.setSortOrder(jsonObject.getString("sort_type"));
                        }
                        model.setCategoryModel(lCm);
                        // Without an id, the end point becomes the id. String.valueOf turns an
                        // unset generic object into the text "null".
                        if (TextUtils.isEmpty(id)) {
                            id = String.valueOf(model.getGeneric_object());
                        }
                        // The limespot cache key is the type followed by the id, so it does not
                        // collide with the plain-id keys used by the products and
                        // productcollection sections.
                        ArrayList<ProductModel> arrayList = parser.parseProducts(manager.getSavedResponse(model.getType() + id), mContext.getString(AppResources.ResourceIds.source_screen_home));
                        model.setProductModel(arrayList);
                        if (arrayList != null) {
                            int limespotProductSize = arrayList.size();
                            if (model.getLimit() > limespotProductSize && limespotProductSize > 0) {
                                model.setLimit(limespotProductSize);
                            }
                        }
                        break;
                }
                array.add(model);
            }
        } catch (Exception ignore) {
        }
        return array;
    }

    /**
     * Returns only the banners to display. Entries with an empty image_url, with an end time
     * already past, or without show=true are left out. On any parse error the banners collected so
     * far are returned.
     */
    private ArrayList<BannerModel> getBannerList(Utility mUtility, ProductParser parser, JSONObject object) {
        ArrayList<BannerModel> array = new ArrayList<>();
        try {
            JSONArray data = object.getJSONArray("data");
            // Counts only banners that are kept, so display positions stay contiguous. For
            // example, if entries 0 and 2 are shown and entry 1 is hidden, they get positions 0
            // and 1.
            int position = 0;
            for (int j = 0; j < data.length(); j++) {
                JSONObject jsonObject = data.getJSONObject(j);
                BannerModel bannerModel = new BannerModel();
                String banner_name = "";
                if (!jsonObject.isNull("title")) {
                    banner_name = jsonObject.getString("title");
                }
                bannerModel.setBanner_name(banner_name);
                String banner_id = "";
                if (!jsonObject.isNull("banner_id")) {
                    banner_id = jsonObject.getString("banner_id");
                }
                bannerModel.setBanner_id(banner_id);
                String image_url = "";
                if (!jsonObject.isNull("image_url")) {
                    image_url = jsonObject.getString("image_url");
                }
                // A banner without an image is dropped entirely, so none of its other fields are
                // read.
                if (!TextUtils.isEmpty(image_url)) {
                    bannerModel.setBanner_url(image_url);
                    String url = "";
                    if (!jsonObject.isNull("url")) {
                        url = jsonObject.getString("url");
                    }
                    String webURL = "";
                    if (!jsonObject.isNull("web_url")) {
                        webURL = jsonObject.getString("web_url");
                    }
                    bannerModel.setWeb_url(webURL);
                    String sort_order = "";
                    if (!jsonObject.isNull("sort_order")) {
                        sort_order = jsonObject.getString("sort_order");
                    }
                    String type_of_banner = "";
                    if (!jsonObject.isNull("link_type")) {
                        type_of_banner = jsonObject.getString("link_type");
                    }
                    bannerModel.setType_of_banner(type_of_banner);
                    String viewtype = "";
                    if (!jsonObject.isNull("view_type")) {
                        viewtype = jsonObject.getString("view_type");
                    }
                    bannerModel.setView_type(viewtype);
                    if (!jsonObject.isNull("image_type")) {
                        bannerModel.setImage_type(jsonObject.getString("image_type"));
                    }
                    String handle = "";
                    if (!jsonObject.isNull("handle")) {
                        handle = jsonObject.getString("handle");
                    }
                    String tags = "";
                    if (!jsonObject.isNull("tags")) {
                        tags = jsonObject.getString("tags");
                    }
                    String set_expire = "";
                    if (!jsonObject.isNull("start_time")) {
                        set_expire = jsonObject.getString("start_time");
                        bannerModel.setStart_time(set_expire);
                    }
                    if (!jsonObject.isNull("end_time")) {
                        String end_time = jsonObject.getString("end_time");
                        bannerModel.setEnd_time(end_time);
                        // end_time is read as epoch milliseconds. Formatting and parsing again in
                        // GMT drops the sub-second part; for example, 1500 becomes 1000. The
                        // banner is skipped once the current time is after that instant. An
                        // end_time that is not a number throws here, the error is ignored, and the
                        // banner is kept.
                        if (!TextUtils.isEmpty(end_time)) {
                            // Skip banners whose end time has already passed
                            try {
                                DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                                TimeZone tzInAmerica = TimeZone.getTimeZone("GMT");
                                formatter.setTimeZone(tzInAmerica);
                                String dateFormatted = formatter.format(Long.parseLong(end_time));
                                Date datesetExpire = formatter.parse(dateFormatted);
                                Calendar cal = Calendar.getInstance(tzInAmerica);
                                Date dateNow = cal.getTime();
                                if (dateNow.after(datesetExpire)) {
                                    continue;
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    }
                    boolean showBanner = false;
                    // A missing show flag counts as false, so the banner is not displayed.
                    if (!jsonObject.isNull("show")) {
                        showBanner = jsonObject.getBoolean("show");
                    }
                    if (showBanner) {
                        bannerModel.setPosition(position);
                        ++position;
                        // Only category and sub-category links get a CategoryModel. The link type
                        // is compared case-insensitively with the resource strings.
                        if (type_of_banner.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.category)) ||
                                type_of_banner.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.sub_categories))) {
                            CategoryModel categoryModel = new CategoryModel();
                            categoryModel.setCategory_id(banner_id);
                            categoryModel.setCategory_name(banner_name);
                            categoryModel.setIsAvailable(true);
                            // Unlike the banner position, this uses the raw index j, which also
                            // counts hidden, imageless and expired entries.
                            categoryModel.setPosition(j);
                            categoryModel.setSortOrder(sort_order);
                            // Relative image paths are resolved against the shop URL. Absolute
                            // http or https URLs are used as given.
                            if (image_url.startsWith("http://") || image_url.startsWith("https://")) {
                                bannerModel.setBanner_url(image_url);
                            } else {
                                bannerModel.setBanner_url(mUtility.getShop_url() + image_url);
                            }
                            parser.applyCategoryUrl(categoryModel, url);
                            bannerModel.setCategoryModel(categoryModel);
                        }
                        bannerModel.setIsAvailable(showBanner);
                        array.add(bannerModel);
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return array;
    }

    /**
     * Routes an address message by its TAG and answers on msg.replyTo with the same what code. A
     * TAG that matches none of the branches sends no reply.
     */
    private void _handleAddressRequest(final Message msg) {
        Bundle content = msg.getData();
        if (content != null) {
            String email = "";
            String TAG = content.getString("TAG");
            // The guest email decides the path. Without it, the account-based requests are used;
            // with it, requests are made for that email.
            if (content.containsKey(mContext.getString(AppResources.ResourceIds.guest_email))) {
                email = content.getString(mContext.getString(AppResources.ResourceIds.guest_email));
            }
            if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.list))) {
                try {
                    if (TextUtils.isEmpty(email)) {
                        new AddressListRequest(msg.what, msg.replyTo, mContext, TAG).start();
                    } else {
                        AddressModel requestModel = new AddressModel();
                        requestModel.setEmail(email);
                        new AddressRequest(msg.what, msg.replyTo, mContext, requestModel, TAG).start();
                    }
                } catch (Exception ignore) {
                    ErrorReportTask task = new ErrorReportTask(mContext, ignore, AppGlobals.appInfo.getApp_id(), "", getClass().getSimpleName());
                    task.execute();
                }
                // Returns early after the list branch. The other branches reach the end of the
                // method anyway.
                return;
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.add)) || TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.tag_update)) || TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.delete))) {
                try {
                    if (TextUtils.isEmpty(email)) {
                        // Without a guest email, add, update and delete all act on the stored
                        // default address instead of any model in the bundle.
                        AddressModel requestModel = appDataHandler.getDefaultAddress();
                        new DefaultAddressRequest(msg.what, msg.replyTo, mContext, requestModel, TAG).start();

                    } else {
                        // With a guest email, the address must arrive serialized in the bundle
                        // under the address_model key.
                        AddressModel requestModel = (AddressModel) content.getSerializable(mContext.getResources().getString(AppResources.ResourceIds.address_model));
                        new AddressRequest(msg.what, msg.replyTo, mContext, requestModel, TAG).start();
                    }
                } catch (Exception ignore) {
                    ErrorReportTask task = new ErrorReportTask(mContext, ignore, AppGlobals.appInfo.getApp_id(), "", getClass().getSimpleName());
                    task.execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.config))) {
                // Answers locally without a request, always allowing both edit and remove of
                // addresses.
                try {
                    Message message = Message.obtain(null, msg.what);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", true);
                    data.putString("TAG", mContext.getString(AppResources.ResourceIds.config));
                    JSONObject error = new JSONObject();
                    error.put(mContext.getString(AppResources.ResourceIds.my_address_edit_avail), true);
                    error.put(mContext.getString(AppResources.ResourceIds.my_address_remove_avail), true);
                    data.putString(mContext.getString(AppResources.ResourceIds.config), error.toString());
                    message.setData(data);
                    msg.replyTo.send(message);
                } catch (Exception ignore) {
                    ErrorReportTask task = new ErrorReportTask(mContext, ignore, AppGlobals.appInfo.getApp_id(), "", getClass().getSimpleName());
                    task.execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.countries))) {
                // The countries, states and cities branches reply at once with an empty list under
                // the matching key.
                try {
                    Message message = Message.obtain(null, msg.what);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", true);
                    data.putString("TAG", TAG);
                    data.putSerializable(mContext.getString(AppResources.ResourceIds.countries), new ArrayList<>());
                    message.setData(data);
                    msg.replyTo.send(message);

                } catch (Exception ignore) {
                    ErrorReportTask task = new ErrorReportTask(mContext, ignore, AppGlobals.appInfo.getApp_id(), "", getClass().getSimpleName());
                    task.execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.states))) {
                try {
                    Message message = Message.obtain(null, msg.what);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", true);
                    data.putString("TAG", TAG);
                    data.putSerializable(mContext.getString(AppResources.ResourceIds.states), new ArrayList<>());
                    message.setData(data);
                    msg.replyTo.send(message);

                } catch (Exception ignore) {
                    ErrorReportTask task = new ErrorReportTask(mContext, ignore, AppGlobals.appInfo.getApp_id(), "", getClass().getSimpleName());
                    task.execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.cities))) {
                try {
                    Message message = Message.obtain(null, msg.what);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", true);
                    data.putString("TAG", TAG);
                    data.putSerializable(mContext.getString(AppResources.ResourceIds.cities), new ArrayList<>());
                    message.setData(data);
                    msg.replyTo.send(message);

                } catch (Exception ignore) {
                    ErrorReportTask task = new ErrorReportTask(mContext, ignore, AppGlobals.appInfo.getApp_id(), "", getClass().getSimpleName());
                    task.execute();
                }
            }
        } else {
            // A message with no data gets a failure reply, and that reply carries no TAG.
            try {
                Message Message = android.os.Message.obtain(null, msg.what);
                Bundle data = new Bundle();
                data.putBoolean("REQUEST_STATUS", false);
                Message.setData(data);
                msg.replyTo.send(Message);

            } catch (Exception ignore) {
                ErrorReportTask task = new ErrorReportTask(mContext, ignore, AppGlobals.appInfo.getApp_id(), "", getClass().getSimpleName());
                task.execute();
            }
        }

    }

    /**
     * Replies with the shipping-charge and more-info flags from the app's private preferences.
     * Both default to true when they have never been stored.
     */
    private void _handleConfigShippingChargeRequest(final Message msg) {
        try {
            Message message = Message.obtain(null, msg.what);
            Bundle data = new Bundle();
            JSONObject error = new JSONObject();

            data.putBoolean("REQUEST_STATUS", true);
            SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            boolean showShippingCharges = sp.getBoolean(mContext.getString(AppResources.ResourceIds.tag_displayShppingCharges), true);
            boolean showMoreInfo = sp.getBoolean(mContext.getString(AppResources.ResourceIds.tag_moreInfoFromPDP), true);
            error.put(mContext.getString(AppResources.ResourceIds.shipping_charge), showShippingCharges);
            error.put(mContext.getString(AppResources.ResourceIds.is_more_section), showMoreInfo);
            data.putString(mContext.getString(AppResources.ResourceIds.config), error.toString());
            message.setData(data);
            msg.replyTo.send(message);
        } catch (Exception ignore) {
            ErrorReportTask task = new ErrorReportTask(mContext, ignore, AppGlobals.appInfo.getApp_id(), "", getClass().getSimpleName());
            task.execute();
        }
    }

    /**
     * Builds the payment-result reply. A failure message in the request takes priority over
     * everything else. Otherwise, when both SDK keys are set, the reply is handed to AdminRequest;
     * if they are not, a thank-you reply is sent directly.
     */
    private void _handlePaymentSuccessRequest(final Message msg) {
        Bundle content = msg.getData();

        try {
            Message message = Message.obtain(null, msg.what);
            Bundle data = new Bundle();
            final JSONObject error = new JSONObject();
            data.putBoolean("REQUEST_STATUS", true);
            data.putString("TAG", mContext.getString(AppResources.ResourceIds.config));
            Utility mUtility = Utility.getInstance(mContext);
            // The amount due from the current checkout is added only when both SDK keys are
            // non-empty.
            if (!TextUtils.isEmpty(mUtility.get_Sdk_api_key()) && !TextUtils.isEmpty(mUtility.get_Sdk_App_ID())) {
                String totalPrice = SDKUtility.getInstance(mContext).getCheckoutNew().totalPrice;
                error.put(mContext.getString(AppResources.ResourceIds.payment_due), totalPrice);
            }
            SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            // Order tracking is offered only to a logged-in user whose stored flag allows it. That
            // flag defaults to false.
            if (mUtility.IsUserLoggedIn()) {
                boolean show_track_order = sp.getBoolean(mContext.getString(AppResources.ResourceIds.tag_showTrackOrder), false);
                error.put(mContext.getString(AppResources.ResourceIds.track_order_status), show_track_order);
            } else {
                error.put(mContext.getString(AppResources.ResourceIds.track_order_status), false);
            }
            if (content.containsKey(mContext.getString(AppResources.ResourceIds.tag_payment_failure))) {
                error.put(mContext.getString(AppResources.ResourceIds.message), content.getString(mContext.getString(AppResources.ResourceIds.tag_payment_failure)));
                error.put(mContext.getString(AppResources.ResourceIds.title), mContext.getString(AppResources.ResourceIds.title_payment_fail));
                data.putString(mContext.getString(AppResources.ResourceIds.config), error.toString());
                message.setData(data);
                msg.replyTo.send(message);

            } else {
                if (!TextUtils.isEmpty(mUtility.get_Sdk_api_key()) && !TextUtils.isEmpty(mUtility.get_Sdk_App_ID())) {
                    // The partly filled object, with the amount due and the tracking flag, is
                    // passed on so the admin request can complete and send the reply.
                    new AdminRequest(msg.what, msg.replyTo, mContext, error, true).start();

                } else {
                    error.put(mContext.getString(AppResources.ResourceIds.message), mContext.getString(AppResources.ResourceIds.payment_success));
                    error.put(mContext.getString(AppResources.ResourceIds.title), mContext.getString(AppResources.ResourceIds.title_thank_you));
                    data.putString(mContext.getString(AppResources.ResourceIds.config), error.toString());
                    message.setData(data);
                    msg.replyTo.send(message);
                }
            }
        } catch (Exception ignore) {
            ErrorReportTask task = new ErrorReportTask(mContext, ignore, AppGlobals.appInfo.getApp_id(), "", getClass().getSimpleName());
            task.execute();
        }
    }
}
