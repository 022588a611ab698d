package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.loaders.RenewSessionRequest;
import ecommerce.plobalapps.shopify.loaders.CountryListRequest;
import ecommerce.plobalapps.shopify.loaders.PasswordResetTask;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import org.json.JSONObject;

import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.PlobalFunctions;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.network.NetworkStatusChecker;

/**
 * The Class RequestHandler.
 */
public class RequestHandler implements Config {



    /** The m context. */
    private Context mContext = null;


    /**
     * Sort on discount.
     *
     * @param productlist the productlist
     * @return the array list
     */
//sort on discount------------------------------------------------------------------------------

    public ArrayList<ProductModel> sortOnDiscount(ArrayList<ProductModel> productlist) {
        // Splits the list into discounted and non-discounted products, sorts only the discounted
        // ones, then appends the rest. Example: original price 200 and price 150 give (200 - 150)
        // * 100 / 200 = 25 percent.
        int size = 0;
        ArrayList<ProductModel> modifiedlist = new ArrayList<ProductModel>();
        ProductModel tempModel = null;
        ArrayList<ProductModel> zeroDiscountList = new ArrayList<ProductModel>();
        float mrp1 = 0, sellingPrice1 = 0, mrp2 = 0, sellingPrice2 = 0;

        // Only the first variant of each product decides its discount. A product with an original
        // price of 0 gets 0 percent here, so it never divides by zero.
        for (int m = 0; m < productlist.size(); m++) {
            ArrayList<Variant> variant = productlist.get(m).getVariantList();
            mrp1 = variant.get(0).getOriginal_price();
            sellingPrice1 = variant.get(0).getPrice();

            float discountPercentage = 0;
            if (mrp1 != 0) {
                discountPercentage = ((mrp1 - sellingPrice1) * 100) / mrp1;
            }

            // A discount of zero or below, which happens when the price is at or above the
            // original price, goes to the tail list in its incoming order.
            if (discountPercentage > 0) {
                modifiedlist.add(productlist.get(m));
            } else {
                zeroDiscountList.add(productlist.get(m));
            }
        }
        size = modifiedlist.size();

        // Bubble sort, highest discount first. It makes size - 1 passes over every adjacent pair.
        // It swaps only on a strict less-than, so products with equal discounts keep their
        // relative order.
        for (int i = 1; i < size; i++) {
            for (int j = 0; j < size - 1; j++) {

                ArrayList<Variant> variant1 = modifiedlist.get(j).getVariantList();
                ArrayList<Variant> variant2 = modifiedlist.get(j + 1).getVariantList();
                // A pair where either product has no variants is left as it is, so such a product
                // can stop a higher discount from moving past it.
                if (variant1 != null && variant1.size() > 0) {
                    if (variant2 != null && variant2.size() > 0) {
                        try {
                            mrp1 = variant1.get(0).getOriginal_price();
                            sellingPrice1 = variant1.get(0).getPrice();
                            float discountPercentage = 0;
                            if (mrp1 != 0) {
                                discountPercentage = ((mrp1 - sellingPrice1) * 100) / mrp1;
                            }

                            mrp2 = variant2.get(0).getOriginal_price();
                            sellingPrice2 = variant2.get(0).getPrice();
                            float discountPercentage2 = 0;
                            if (mrp2 != 0) {
                                discountPercentage2 = ((mrp2 - sellingPrice2) * 100) / mrp2;
                            }

                            if (discountPercentage < discountPercentage2) {
                                tempModel = modifiedlist.get(j);
                                modifiedlist.set(j, modifiedlist.get(j + 1));
                                modifiedlist.set(j + 1, tempModel);
                            }
                        } catch (Exception e) {
                            new ErrorReportTask(mContext, e, AppConfig.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
                        }
                    }
                }

            }
        }
        // Non-discounted products always come after every discounted one.
        modifiedlist.addAll(zeroDiscountList);
        return modifiedlist;
    }

    /**
     * Sort on price.
     *
     * @param productlist the productlist
     * @param aToZ        the a to z
     * @return the array list
     */
//sort on price------------------------------------------------------------------------------

    public ArrayList<ProductModel> sortOnPrice(ArrayList<ProductModel> productlist,
                                               boolean aToZ) {
        // Sorts the given list in place and returns that same list object, so the caller's list is
        // reordered too.
        try {
            int size = productlist.size();
            ProductModel tempModel = null;

            // Bubble sort on the first variant's price. It swaps only on a strict comparison, so
            // equal prices keep their order.
            for (int i = 1; i < size; i++) {
                for (int j = 0; j < size - 1; j++) {
                    ArrayList<Variant> variant1 = productlist.get(j).getVariantList();
                    ArrayList<Variant> variant2 = productlist.get(j + 1).getVariantList();
                    // A pair where either product has a null or empty variant list is not
                    // compared, and both products stay where they are for that step.
                    if (variant1 != null && variant1.size() > 0) {
                        if (variant2 != null && variant2.size() > 0) {
                            try {
                                float sellingPrice1 = variant1.get(0).getPrice();
                                float sellingPrice2 = variant2.get(0).getPrice();
                                // When aToZ is true, the higher price is moved ahead; when false,
                                // the lower price is moved ahead.
                                if (aToZ) {
                                    if (sellingPrice1 < sellingPrice2) {
                                        tempModel = productlist.get(j);
                                        productlist.set(j, productlist.get(j + 1));
                                        productlist.set(j + 1, tempModel);
                                    }
                                } else {
                                    if (sellingPrice1 > sellingPrice2) {
                                        tempModel = productlist.get(j);
                                        productlist.set(j, productlist.get(j + 1));
                                        productlist.set(j + 1, tempModel);
                                    }
                                }
                            } catch (Exception e) {
                                new ErrorReportTask(mContext, e, AppConfig.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return productlist;
    }


    /**
     * Sort on created date.
     *
     * @param productlist the productlist
     * @return the array list
     */
//sort on created date------------------------------------------------------------------------------

    public ArrayList<ProductModel> sortOnCreatedDate(ArrayList<ProductModel> productlist) {
        // Sorts in place by published date, newest first, and returns the same list.
        int size = productlist.size();
        ProductModel tempModel = null;
        for (int i = 1; i < size; i++) {
            for (int j = 0; j < size - 1; j++) {
                TimeZone timeZone = TimeZone.getTimeZone("UTC");
                // "ZZ" parses a numeric offset such as +0000 or -0500, so the parsed instant does
                // not depend on the device time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ssZZ");
                simpleDateFormat.setTimeZone(timeZone);
                try {
                    // A pair where either date is empty is left unswapped. A date that fails to
                    // parse is reported through the catch and that pair is also left as it is.
                    if (!TextUtils.isEmpty(productlist.get(j).getPublished_at())
                            && !TextUtils.isEmpty(productlist.get(j + 1).getPublished_at())) {
                        Date date1 = simpleDateFormat
                                .parse(productlist.get(j).getPublished_at());
                        Date date2 = simpleDateFormat.parse(productlist
                                .get(j + 1).getPublished_at());
                        // Swaps only when the earlier item is strictly older, so products
                        // published at the same moment keep their order.
                        if (date1.compareTo(date2) < 0) {
                            tempModel = productlist.get(j);
                            productlist.set(j, productlist.get(j + 1));
                            productlist.set(j + 1, tempModel);
                        }
                    }
                } catch (Exception e) {
                    new ErrorReportTask(mContext, e, AppConfig.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
            }
        }
        return productlist;
    }

    /**
     * Send clever tap buy now analytics.
     *
     * @param request   the request
     * @param cartItem  the cart item
     * @param variation the variation
     */
//send App Event Clever tap  analytics
    private void sendCleverTapBuyNowAnalytics(Bundle request, ShoppingCartItem cartItem, Variant variation) {
        // Analytics for a buy-now action on the product page. The price and variant fields come
        // from the passed variation, not from the cart item's variant id.
        try {

            PlobalFunctions function = PlobalFunctions.getInstance(mContext);
            ProductModel product = cartItem.getProduct();

            HashMap<String, Object> prodViewedAction = new HashMap<>();

            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_id), product.getProduct_id());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_title), product.getTitle());
            // Prices are sent as strings, not as numbers.
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_price), String.valueOf(variation.getPrice()));
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_variant_id), variation.getVariants_Id());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_variant_name), variation.getTitle());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_platform), mContext.getString(AppResources.ResourceIds.tag_analytics_macro_value_platform));
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_ecom_platform), mContext.getString(AppResources.ResourceIds.tag_analytics_macro_value_ecom_platform));

            JSONObject outerObject = new JSONObject();
            String value = mContext.getString(AppResources.ResourceIds.tag_analytics_pdp);
            outerObject.put(mContext.getString(AppResources.ResourceIds.tag_analytics_feature_name), value);
            value = mContext.getString(AppResources.ResourceIds.action_buy_now);
            outerObject.put(mContext.getString(AppResources.ResourceIds.tag_analytics_action), value);

            function.sendAnalyticsEvents(prodViewedAction, outerObject);

            com.facebook.j.a();

        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Send App event clever tap add to cart analytics.
     * 
     * @param addToCartResultMessage
     *            the message reused for the integrations request
     * @param request
     *            the request
     * @param cartItem
     *            the cart item
     * @param variation
     *            the variation
     */
    private void sendCleverTapAddToCartAnalytics(Message addToCartResultMessage, Bundle request, ShoppingCartItem cartItem, Variant variation) {
        // Analytics for add to cart. The result message passed in is reused for the integrations
        // call, and it is only used when debug is enabled.
        try {

            PlobalFunctions function = PlobalFunctions.getInstance(mContext);
            ProductModel product = cartItem.getProduct();

            HashMap<String, Object> prodViewedAction = new HashMap<>();

            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_id), product.getProduct_id());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_title), product.getTitle());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_price), String.valueOf(variation.getPrice()));
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_variant_id), variation.getVariants_Id());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_variant_name), variation.getTitle());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_platform), mContext.getString(AppResources.ResourceIds.tag_analytics_macro_value_platform));
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_ecom_platform), mContext.getString(AppResources.ResourceIds.tag_analytics_macro_value_ecom_platform));

            JSONObject outerObject = new JSONObject();
            String value = mContext.getString(AppResources.ResourceIds.tag_analytics_pdp);

            String cleverTapfeatureName = null;
            // A feature name supplied in the request overrides the default product-page feature
            // name, so callers outside the product page can tag the event with their own screen.
            if (request.containsKey(mContext.getString(AppResources.ResourceIds.tag_analytics_feature_name))) {
                cleverTapfeatureName = request.getString(mContext.getString(AppResources.ResourceIds.tag_analytics_feature_name));
            } else {
                cleverTapfeatureName = value;
            }
            outerObject.put(mContext.getString(AppResources.ResourceIds.tag_analytics_feature_name), cleverTapfeatureName);
            value = mContext.getString(AppResources.ResourceIds.action_add_to_cart);
            outerObject.put(mContext.getString(AppResources.ResourceIds.tag_analytics_action), value);

            function.sendAnalyticsEvents(prodViewedAction, outerObject);

            if (com.facebook.j.a()) {
            }

            // Overwrites the data of addToCartResultMessage before passing it on, so a caller must
            // not expect its earlier bundle to survive this call.
            if (AppConfig.Debug.enabled) {
                Bundle resultBundle = new Bundle();
                resultBundle.putString("TAG", "LIMESPOT");
                resultBundle.putString(mContext.getString(AppResources.ResourceIds.type), "ACTIVTY_LOG");
                resultBundle.putString("ID", variation.getVariants_Id());
                resultBundle.putString("ACTIVTY_LOG", "ItemAddToCart");
                addToCartResultMessage.setData(resultBundle);
                _handleIntegrationsRequest(addToCartResultMessage);
            }

        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Send App event clever tap edit quantity in cart analytics.
     *
     * @param cartItem the cart item
     * @param oldCount the old count
     * @param newCount the new count
     */
    private void sendCleverTapEditCartAnalytics(ShoppingCartItem cartItem, int oldCount, int newCount) {
        // Analytics for a quantity change in the cart. The variant is looked up by the cart item's
        // variant id among the product's variants.
        try {
            PlobalFunctions function = PlobalFunctions.getInstance(mContext);
            ProductModel product = cartItem.getProduct();

            //calculate the variation
            Utility utility = Utility.getInstance(mContext);
            Variant repsctiveVariation = utility.getVariantByVariantId(cartItem.getVariant_id(), product.getVariantList());


            HashMap<String, Object> prodViewedAction = new HashMap<>();

            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_id), product.getProduct_id());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_title), product.getTitle());
            // If no variant matches the id, this line throws and the event is reported as an error
            // instead of being sent.
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_price), String.valueOf(repsctiveVariation.getPrice()));
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_variant_id), repsctiveVariation.getVariants_Id());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_variant_name), repsctiveVariation.getTitle());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_previous_quantity), String.valueOf(oldCount));
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_new_quantity), String.valueOf(newCount));
            // Equal old and new counts are reported as an increase, because only a strict drop
            // counts as a decrease.
            if (newCount < oldCount) {
                prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_action), mContext.getString(AppResources.ResourceIds.tag_clever_tap_quantity_decrease));
            } else {
                prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_action), mContext.getString(AppResources.ResourceIds.tag_clever_tap_quantity_increase));
            }


            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_platform), mContext.getString(AppResources.ResourceIds.tag_analytics_macro_value_platform));
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_ecom_platform), mContext.getString(AppResources.ResourceIds.tag_analytics_macro_value_ecom_platform));


            JSONObject outerObject = new JSONObject();
            String value = mContext.getString(AppResources.ResourceIds.tag_analytics_cart);
            outerObject.put(mContext.getString(AppResources.ResourceIds.tag_analytics_feature_name), value);
            value = mContext.getString(AppResources.ResourceIds.action_edit_from_cart);
            outerObject.put(mContext.getString(AppResources.ResourceIds.tag_analytics_action), value);

            function.sendAnalyticsEvents(prodViewedAction, outerObject);

        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Send App event clever tap remove from cart analytics.
     *
     * @param request  the request
     * @param cartItem the cart item
     */
    private void sendCleverTapRemoveCartAnalytics(Bundle request, ShoppingCartItem cartItem) {
        // Analytics for removal from the cart. The quantity sent is the cart item's quantity at
        // the time of removal.
        try {
            PlobalFunctions function = PlobalFunctions.getInstance(mContext);
            ProductModel product = cartItem.getProduct();

            //calculate the variation
            Utility utility = Utility.getInstance(mContext);
            Variant repsctiveVariation = utility.getVariantByVariantId(cartItem.getVariant_id(), product.getVariantList());


            HashMap<String, Object> prodViewedAction = new HashMap<>();

            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_id), product.getProduct_id());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_title), product.getTitle());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_price), String.valueOf(repsctiveVariation.getPrice()));
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_variant_id), repsctiveVariation.getVariants_Id());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_variant_name), repsctiveVariation.getTitle());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_quantity), "" + cartItem.getQuantity());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_platform), mContext.getString(AppResources.ResourceIds.tag_analytics_macro_value_platform));
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_ecom_platform), mContext.getString(AppResources.ResourceIds.tag_analytics_macro_value_ecom_platform));


            JSONObject outerObject = new JSONObject();
            String value = mContext.getString(AppResources.ResourceIds.tag_analytics_cart);
            outerObject.put(mContext.getString(AppResources.ResourceIds.tag_analytics_feature_name), value);

            value = mContext.getString(AppResources.ResourceIds.action_remove_from_cart);

            // Only the presence of the outOfStock key matters, not its value. Any request carrying
            // it is logged as an out-of-stock removal.
            if (request.containsKey(mContext.getString(AppResources.ResourceIds.outOfStock))) {
                value = mContext.getString(AppResources.ResourceIds.action_remove_from_cart_out_of_stock);
            }

            outerObject.put(mContext.getString(AppResources.ResourceIds.tag_analytics_action), value);

            function.sendAnalyticsEvents(prodViewedAction, outerObject);

        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Send App event clever tap add to wishlist analytics.
     *
     * @param request        the request
     * @param product        the product
     * @param repsctiveVariation the repsctive variation
     * @param action         the action
     * @param message        the message reused for the integrations request
     */
    private void sendCleverTapWishlistAddAnalytics(Bundle request, ProductModel product, Variant repsctiveVariation, String action, Message message) {
        // Analytics for a wishlist change. The same method serves both add and remove, and the
        // action string tells them apart.
        try {
            PlobalFunctions function = PlobalFunctions.getInstance(mContext);

            HashMap<String, Object> prodViewedAction = new HashMap<>();

            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_action), action);
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_id), product.getProduct_id());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_title), product.getTitle());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_price), String.valueOf(repsctiveVariation.getPrice()));
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_platform), mContext.getString(AppResources.ResourceIds.tag_analytics_macro_value_platform));
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_ecom_platform), mContext.getString(AppResources.ResourceIds.tag_analytics_macro_value_ecom_platform));

            // The send-GA flag is "true" only when the action matches the favourite-added tag,
            // ignoring case. A null, empty or other action gives "false".
            if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.tag_clever_tap_favourite_added))) {
                prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_send_ga), "true");
            } else {
                prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_send_ga), "false");
            }

            JSONObject outerObject = new JSONObject();
            String value = mContext.getString(AppResources.ResourceIds.tag_analytics_pdp);

            String cleverTapfeatureName = null;
            if (request.containsKey(mContext.getString(AppResources.ResourceIds.tag_analytics_feature_name))) {
                cleverTapfeatureName = request.getString(mContext.getString(AppResources.ResourceIds.tag_analytics_feature_name));
            } else {
                cleverTapfeatureName = value;
            }
            outerObject.put(mContext.getString(AppResources.ResourceIds.tag_analytics_feature_name), cleverTapfeatureName);
            // The outer action is always add-to-favorite, even when the inner action is a removal.
            value = mContext.getString(AppResources.ResourceIds.action_add_to_favorite);
            outerObject.put(mContext.getString(AppResources.ResourceIds.tag_analytics_action), value);

            function.sendAnalyticsEvents(prodViewedAction, outerObject);

            if (com.facebook.j.a()) {
            }

            // In debug builds, the message passed in is reused to send an ItemLike or ItemUnlike
            // activity log to the integrations handler, and its data is replaced.
            if (AppConfig.Debug.enabled) {
                Bundle resultBundle;
                resultBundle = new Bundle();
                resultBundle.putString("TAG", "LIMESPOT");
                resultBundle.putString(mContext.getString(AppResources.ResourceIds.type), "ACTIVTY_LOG");
                resultBundle.putString("ID", repsctiveVariation.getVariants_Id());
                if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.tag_clever_tap_favourite_added))) {
                    resultBundle.putString("ACTIVTY_LOG", "ItemLike");
                } else {
                    resultBundle.putString("ACTIVTY_LOG", "ItemUnlike");
                }
                message.setData(resultBundle);
                _handleIntegrationsRequest(message);
            }

        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Handle get country list.
     *
     * @param orderRequest the order request
     */
//method to handle the country list request
    private void _handleGetCountryList(Message orderRequest) {
        // Every reply goes to orderRequest.replyTo with the same what code as the request, so the
        // caller can match the response to its request.
        try {
            Bundle orderData = orderRequest.getData();
            if (orderData != null) {

                // With no network, no request is made. The caller gets REQUEST_STATUS false, the
                // no-internet tag and a message string instead.
                if (NetworkStatusChecker.getInstance(mContext).isNetworkAvailable()) {
                    CountryListRequest request = new CountryListRequest(orderRequest.what,
                            orderRequest.replyTo, mContext, orderData);
                    request.fetchCountryList();
                } else {
                    try {
                        String tag_no_internet = mContext.getResources().getString(AppResources.ResourceIds.tag_no_internet);
                        Message internetUnavail = Message.obtain(null, orderRequest.what);
                        Bundle responseBundle = new Bundle();
                        responseBundle.putBoolean("REQUEST_STATUS", false);
                        responseBundle.putString("TAG", tag_no_internet);
                        responseBundle.putString(mContext.getResources().getString(AppResources.ResourceIds.message), mContext.getResources().getString(AppResources.ResourceIds.internet_unavailble));
                        internetUnavail.setData(responseBundle);
                        orderRequest.replyTo.send(internetUnavail);
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e, AppConfig.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }
            } else {
                // A request without data is answered with only REQUEST_STATUS false, with no tag
                // or message.
                try {
                    Message setStatus = Message.obtain(null, orderRequest.what);
                    Bundle responseBundle = new Bundle();
                    responseBundle.putBoolean("REQUEST_STATUS", false);
                    setStatus.setData(responseBundle);
                    orderRequest.replyTo.send(setStatus);
                } catch (Exception e) {
                    new ErrorReportTask(mContext, e, AppConfig.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Handle forget password request.
     *
     * @param orderRequest the order request
     */
    private void _handleForgetPasswordRequest(Message orderRequest) {
        // Reads the email from the request data. If the data is missing, the resulting exception
        // is reported and no reply is sent.
        try {

            String email = orderRequest.getData().getString(mContext.getString(AppResources.ResourceIds.email));
            PasswordResetTask resetTask = new PasswordResetTask(orderRequest.what, orderRequest.replyTo, mContext, email);
            resetTask.requestPasswordReset();
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handle renew session request.
     *
     * @param orderRequest the order request
     */
    //method to handle the renew session request
    private void _handleRenewSessionRequest(Message orderRequest) {
        // Renewing needs only the what code and replyTo, but the request is still ignored, with no
        // reply, when it carries no data.
        Bundle orderData = orderRequest.getData();
        if (orderData != null) {
            RenewSessionRequest renewSessionRequest = new RenewSessionRequest(orderRequest.what,
                    orderRequest.replyTo, mContext);
            renewSessionRequest.renewSession();
        }
    }

}
