package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.callbacks.BuyCallbacks;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.service.CategoryProductsLoader;
import ecommerce.plobalapps.shopify.buy3.service.ProductListLoader;
import ecommerce.plobalapps.shopify.buy3.util.BuyClientExecutors;
import ecommerce.plobalapps.shopify.loaders.CardDetailsTask;
import ecommerce.plobalapps.shopify.loaders.CustomerDetailsTask;
import ecommerce.plobalapps.shopify.loaders.GooglePayTask;
import ecommerce.plobalapps.shopify.loaders.MyOrderTask;
import ecommerce.plobalapps.shopify.loaders.ShippingChargeTask;
import ecommerce.plobalapps.shopify.product.ProductParser;
import ecommerce.plobalapps.shopify.query.CartManager;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.network.NetworkStatusChecker;

/**
 * Answers messages from the client: product, category, customer, description,
 * order, card, payment, shipping and configuration requests.
 */
public class RequestHandler implements Config {
    private Context mContext = null;

    /**
     * Product lists for a layout come from the network, with the layout's cached products as a
     * fallback on error; replies use code 55.
     */
    private void _handleProductIdsRequest(Message msg) {
        try {
            final Bundle bundle = msg.getData();
            if (bundle != null) {
                final Messenger replyTo = msg.replyTo;
                final LayoutModel layoutModel = (LayoutModel) bundle.getSerializable("layout_model");
                ProductListLoader productListLoader = new ProductListLoader(BuyClientExecutors.getExecutor(),
                        SDKUtility.graphClient(), mContext, mContext.getString(R.string.source_screen_home));
                productListLoader.loadProducts(layoutModel.getId(), new BuyCallbacks.ResponseCallback<ArrayList<ProductModel>>() {
                    @Override
                    public void onResponse(ArrayList<ProductModel> result) {
                        try {
                            CartManager cache = new CartManager(mContext);
                            Gson gson = new Gson();
                            // The raw result is cached before the reply is built, so the error
                            // path can answer from it later; a null result is stored as Gson's
                            // "null" text.
                            cache.saveLayoutProducts(layoutModel.getId(), gson.toJson(result));

                            Message msg1 = Message.obtain(null, 55);
                            layoutModel.setProductModel(result);
                            // An empty or null result sets the limit to zero, so the layout shows
                            // nothing rather than indexing into a missing list; otherwise the
                            // limit only shrinks, never grows, to the number of products returned.
                            if (result == null || result.size() == 0) {
                                layoutModel.setLimit(0);
                            } else {
                                int size = result.size();
                                if (layoutModel.getLimit() > size) {
                                    layoutModel.setLimit(size);
                                }
                            }
                            Bundle b = new Bundle();
                            b.putSerializable("layout_model", layoutModel);
                            b.putBoolean("REQUEST_STATUS", true);
                            msg1.setData(b);
                            replyTo.send(msg1);

                        } catch (Exception e) {
                            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(),
                                    "", getClass().getSimpleName()).execute();
                        }
                    }

                    @Override
                    public void onError(Throwable cause) {
                        // Fall back to the products cached for this layout
                        try {
                            Message msg1 = Message.obtain(null, 55);
                            Bundle b = new Bundle();
                            ProductParser pp = new ProductParser(mContext);
                            CartManager cache = new CartManager(mContext);
                            String cachedData = cache.getLayoutProducts(layoutModel.getId());
                            b.putSerializable("layout_model", layoutModel);
                            if (!TextUtils.isEmpty(cachedData)) {
                                ArrayList<ProductModel> dataList = pp.parseProducts(cachedData,
                                        mContext.getString(R.string.source_screen_home));
                                layoutModel.setProductModel(dataList);
                                // Only a null parse result zeroes the limit; an empty list leaves
                                // the size check to cut the limit to zero.
                                if (dataList == null) {
                                    layoutModel.setLimit(0);
                                } else {
                                    int size = dataList.size();
                                    if (layoutModel.getLimit() > size) {
                                        layoutModel.setLimit(size);
                                    }
                                }
                                // A status of true here means the reply came from the cache, not
                                // from the network.
                                b.putBoolean("REQUEST_STATUS", true);
                            } else {
                                b.putBoolean("REQUEST_STATUS", false);
                            }
                            msg1.setData(b);
                            replyTo.send(msg1);
                        } catch (Exception e) {
                            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(),
                                    "", getClass().getSimpleName()).execute();
                        }
                    }
                });
            }

        } catch (Exception e) {

        }
    }

    /**
     * Category products for a layout; on error the cache is used only when offline.
     */
    private void _handleCategoryProductRequest(Message msg) {
        try {
            final Bundle bundle = msg.getData();
            if (bundle != null) {
                final LayoutModel layoutModel = (LayoutModel) bundle.getSerializable("layout_model");
                CategoryModel cm = layoutModel.getCategoryModel();
                String catId = cm.getCategory_id();
                String sortOrder = cm.getSortOrder();
                // The source screen is written into the request bundle itself, not into the reply.
                bundle.putString(mContext.getString(R.string.tag_analytics_macro_source_screen),
                        mContext.getString(R.string.source_screen_home));
                final Messenger messanger = msg.replyTo;
                CategoryProductsLoader loader = new CategoryProductsLoader(BuyClientExecutors.getExecutor(), SDKUtility.graphClient(),
                        mContext, mContext.getString(R.string.source_screen_home));
                // Asks for five more products than the layout's original limit; the limit is then
                // set back to at most the original limit, so a layout never shows more than it
                // asked for.
                loader.loadCategoryProducts(catId, "", sortOrder, null, layoutModel.getOriginalLimit() + 5, new BuyCallbacks.ListResultCallback<ArrayList<ProductModel>, String, Boolean>() {
                    @Override
                    public void onResponse(ArrayList<ProductModel> listResult, String type, Boolean hasNextPageParam) {
                        try {
                            CartManager cache = new CartManager(mContext);
                            Gson gson = new Gson();
                            cache.saveLayoutProducts(layoutModel.getId(), gson.toJson(listResult));
                            // Reply code 55 is shared with the product-id path, so the client
                            // tells the two apart only by the bundle contents.
                            Message msg = Message.obtain(null, 55);
                            Bundle retunBundle = new Bundle();
                            layoutModel.setProductModel(listResult);
                            if (listResult == null) {
                                layoutModel.setLimit(0);
                            } else {
                                int size = listResult.size();
                                // Unlike the product-id path, the limit here is recomputed from
                                // the original limit on every response, so an earlier shrink does
                                // not stick once more products arrive.
                                if (layoutModel.getOriginalLimit() > size) {
                                    layoutModel.setLimit(size);
                                } else {
                                    layoutModel.setLimit(layoutModel.getOriginalLimit());
                                }
                            }
                            retunBundle.putSerializable("layout_model", layoutModel);
                            // The full list is sent beside the layout model, and "TAG" carries the
                            // type given by the loader.
                            retunBundle.putSerializable(mContext.getResources().getString(R.string.product_list), listResult);
                            retunBundle.putString("TAG", type);
                            retunBundle.putBoolean("REQUEST_STATUS", true);
                            msg.setData(retunBundle);
                            messanger.send(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable cause) {
                        try {
                            Message msg = Message.obtain(null, 55);
                            Bundle retunBundle = new Bundle();
                            // Offline: answer from the cache; online: the cached products are stale, clear them
                            if (!NetworkStatusChecker.getInstance(mContext).isConnected()) {
                                ProductParser pp = new ProductParser(mContext);
                                CartManager cache = new CartManager(mContext);
                                String cachedData = cache.getLayoutProducts(layoutModel.getId());
                                if (!TextUtils.isEmpty(cachedData)) {
                                    ArrayList<ProductModel> dataList = pp.parseProducts(
                                            cachedData, mContext.getString(R.string.source_screen_home));
                                    layoutModel.setProductModel(dataList);
                                    if (dataList == null) {
                                        layoutModel.setLimit(0);
                                    } else {
                                        int size = dataList.size();
                                        if (layoutModel.getLimit() > size) {
                                            layoutModel.setLimit(size);
                                        }
                                    }
                                    retunBundle.putBoolean("REQUEST_STATUS", true);
                                } else {
                                    retunBundle.putBoolean("REQUEST_STATUS", false);
                                }

                            } else {
                                CartManager cache = new CartManager(mContext);
                                // Online failures overwrite the cache with an empty string, so a
                                // later offline failure reports false instead of showing stale
                                // products.
                                cache.saveLayoutProducts(layoutModel.getId(), "");
                                retunBundle.putBoolean("REQUEST_STATUS", false);
                            }
                            // The layout model is sent on every error reply, even when the status
                            // is false, so the client can tell which layout failed.
                            retunBundle.putSerializable("layout_model", layoutModel);
                            msg.setData(retunBundle);
                            messanger.send(msg);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

            }
        } catch (Exception e) {

        }
    }

    private void _handleCustomerDetailsRequest(Message msg) {
        Bundle b = msg.getData();

        if (b != null) {
            // Only logged-in users trigger a fetch; others get an immediate reply with code 50,
            // status false and an empty message.
            if (Utility.getInstance(mContext).IsUserLoggedIn()) {
                // The task is given the request's what code and reply messenger, so it answers the
                // caller itself.
                CustomerDetailsTask cdtask = new CustomerDetailsTask(msg.what, msg.replyTo, mContext);
                cdtask.fetchData();
            } else {
                try {
                    Message msg1 = Message.obtain(null, 50);
                    Bundle b1 = new Bundle();
                    b1.putBoolean("REQUEST_STATUS", false);
                    b1.putString(mContext.getResources().getString(R.string.message), "");
                    msg1.setData(b1);
                    msg.replyTo.send(msg1);

                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Builds the description to show for a product, either its own text or a shop page URL, and
     * replies with code 50.
     */
    private void _handlePDPDescriptionRequest(Message msg) {
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        String cachedData = pref.getString(mContext.getString(R.string.tag_description), "");
        try {
            Message msg1 = Message.obtain(null, 50);
            Bundle bundle = new Bundle();
            ProductModel pm = (ProductModel) msg.getData().getSerializable("product");

            String descUrl = pm.getDescription();
            // Status starts true and turns false only when the cached description settings are not
            // valid JSON; the description is still sent either way.
            bundle.putBoolean("REQUEST_STATUS", true);
            if (!TextUtils.isEmpty(cachedData)) {
                try {
                    Utility utility = Utility.getInstance(mContext);
                    JSONObject jsonObject = new JSONObject(cachedData);
                    if (jsonObject.has("view")) {
                        String view = jsonObject.getString("view");
                        // A custom view shows the description as a page of the shop
                        if (!TextUtils.isEmpty(view) && !view.equalsIgnoreCase("default")) {
                            String domain = utility.getShopDomain();
                            // The shop domain is preferred; the shop URL is used only when no
                            // domain is stored.
                            if (TextUtils.isEmpty(domain)) {
                                domain = utility.getShop_url();
                            }
                            String handle = pm.getProductHandle();
                            descUrl = "https://" + domain + "/products/" + handle + "?view=" + view;
                            bundle.putBoolean(mContext.getResources().getString(R.string.is_desc_url), true);
                        }

                    }
                } catch (JSONException e) {
                    bundle.putBoolean("REQUEST_STATUS", false);
                    e.printStackTrace();
                }
            }
            bundle.putString(mContext.getResources().getString(R.string.bundle_pdp_desc), descUrl);
            msg1.setData(bundle);
            msg.replyTo.send(msg1);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(),
                    "", getClass().getSimpleName()).execute();
        }
    }

    private void _handleMyOrderRequest(Message msg) {
        Bundle b = msg.getData();
        if (b != null) {
            MyOrderTask mot = new MyOrderTask(msg.what, msg.replyTo, this.mContext);
            mot.fetchData();
        }
    }

    private void _handleCardDetailsRequest(Message msg) {

        Bundle b = msg.getData();
        if (b != null) {
            String requestType = b.getString("TAG");
            // Only the "add" request type starts a card task; any other type gets no reply at all.
            if (requestType.equalsIgnoreCase(mContext.getString(R.string.add))) {
                CardDetailsTask cdt = new CardDetailsTask(msg.what, msg.replyTo, mContext, b);
                cdt.execute();
            }
        }
    }

    private void _handleGooglePayRequest(Message msg) {
        Bundle b = msg.getData();
        if (b != null) {
            GooglePayTask googlePayTask = new GooglePayTask(msg.what, msg.replyTo, mContext, b);
            googlePayTask.execute();
        }
    }

    /**
     * Handles shipping and shop-config requests chosen by the "TAG" type; unknown types get no
     * reply.
     */
    private void _handleShippingChargeRequest(Message msg) {
        try {
            Bundle b = msg.getData();
            if (b != null) {
                String requestType = b.getString("TAG");
                // A missing or empty type ends the request with no reply.
                if (TextUtils.isEmpty(requestType))
                    return;
                if (requestType.equalsIgnoreCase(mContext.getString(R.string.list))) {
                    // Listing shipping charges needs the order details of the current checkout,
                    // which are passed to the task.
                    Bundle orderDetailsBundle = getOderDetailsFromCheckOut();
                    ShippingChargeTask sct = new ShippingChargeTask(msg.what, msg.replyTo, mContext, requestType, orderDetailsBundle);
                    sct.execute();
                } else if (requestType.equalsIgnoreCase(mContext.getString(R.string.set_shipping_charge))) {
                    Gson gson = new Gson();
                    // The chosen shipping rate arrives as JSON under the same key as the request
                    // type.
                    Checkout.ShippingRate shippingRate = gson.fromJson(b.getString(mContext.getString(R.string.set_shipping_charge)), Checkout.ShippingRate.class);
                    ShippingChargeTask sct = new ShippingChargeTask(msg.what, msg.replyTo, mContext, requestType, shippingRate);
                    sct.execute();
                } else if (requestType.equalsIgnoreCase(mContext.getString(R.string.cart_order_details))) {
                    // Direct replies reuse the request's what code and echo the type in "TAG", so
                    // the caller can match them.
                    Message msg1 = Message.obtain(null, msg.what);
                    Bundle bundle = new Bundle();
                    Bundle orderDetailsBundle = getOderDetailsFromCheckOut();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", mContext.getString(R.string.cart_order_details));
                    bundle.putBundle(mContext.getString(R.string.cart_order_details), orderDetailsBundle);
                    msg1.setData(bundle);
                    msg.replyTo.send(msg1);
                } else if (requestType.equalsIgnoreCase(mContext.getString(R.string.shipping_charge_id))) {
                    Message msg1 = Message.obtain(null, msg.what);
                    Bundle bundle = new Bundle();
                    try {
                        SDKUtility buyCartClient = SDKUtility.getInstance(mContext);
                        Checkout checkout = buyCartClient.getCheckoutNew();
                        // "-1" when no shipping rate is selected yet
                        String charge_id = "-1";
                        if (checkout != null) {
                            Checkout.ShippingRate shippingRate = checkout.shippingRate;
                            if (shippingRate != null) {
                                charge_id = shippingRate.id;
                            }
                        }
                        bundle.putBoolean("REQUEST_STATUS", true);
                        bundle.putString(mContext.getString(R.string.shipping_charge_id), charge_id);
                        bundle.putString("TAG", mContext.getString(R.string.shipping_charge_id));
                        msg1.setData(bundle);
                        msg.replyTo.send(msg1);
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(),
                                "", getClass().getSimpleName()).execute();
                    }
                } else if (requestType.equalsIgnoreCase(mContext.getString(R.string.config))) {

                    Message msg1 = Message.obtain(null, msg.what);
                    Bundle bundle = new Bundle();
                    SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                    String cachedData = pref.getString("SHOP_RESPONSE", "");
                    if (!TextUtils.isEmpty(cachedData)) {
                        try {
                            JSONObject json = new JSONObject(cachedData);
                            json = json.getJSONObject("shop");

                            // The gift card flag is added only when the shop response holds a
                            // non-null value; otherwise the key is left out of the reply.
                            if (!json.isNull("has_gift_cards")) {
                                boolean has_gift_card = json.getBoolean("has_gift_cards");
                                bundle.putBoolean(mContext.getString(R.string.has_gift_card), has_gift_card);
                            }
                            // A stored discount flag overrides the one in the shop response
                            if (pref.contains("plobal_has_discounts")) {
                                boolean hasDiscount = pref.getBoolean("plobal_has_discounts", false);
                                bundle.putBoolean(mContext.getString(R.string.has_discount_coupon), hasDiscount);
                            } else if (!json.isNull("has_discounts")) {
                                boolean hasDiscount = json.getBoolean("has_discounts");
                                bundle.putBoolean(mContext.getString(R.string.has_discount_coupon), hasDiscount);
                            }

                            // A parse failure skips this line and leaves the status unset in the
                            // reply, which is still sent below.
                            bundle.putBoolean("REQUEST_STATUS", true);
                        } catch (Exception e) {
                            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(),
                                    "", getClass().getSimpleName()).execute();
                        }
                    } else {
                        // Without a stored shop response the reply says false but still carries
                        // the config tag.
                        bundle.putBoolean("REQUEST_STATUS", false);
                    }
                    bundle.putString("TAG", mContext.getString(R.string.config));
                    msg1.setData(bundle);
                    msg.replyTo.send(msg1);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(),
                    "", getClass().getSimpleName()).execute();
        }
    }
}
