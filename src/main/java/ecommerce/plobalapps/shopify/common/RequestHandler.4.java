package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.LocalDiscount;
import ecommerce.plobalapps.shopify.loaders.ApplyCouponTask;
import ecommerce.plobalapps.shopify.loaders.ApplyGiftCardTask;
import ecommerce.plobalapps.shopify.loaders.BannerDataTask;
import ecommerce.plobalapps.shopify.loaders.CustomerAccountFetcher;
import ecommerce.plobalapps.shopify.loaders.LogoutTask;
import ecommerce.plobalapps.shopify.loaders.RegisterTask;
import ecommerce.plobalapps.shopify.loaders.RemoveCouponTask;
import ecommerce.plobalapps.shopify.loaders.RemoveGiftCardTask;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.helper.ConfigLoader;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.network.NetworkStatusChecker;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;

public class RequestHandler implements Config {

    private Context mContext = null;

    private AppDataHandler appDataHandler;

    /**
     * Tag for logs.
     */
    private static final String TAG = RequestHandler.class.getSimpleName();

    /**
     * Handles payment requests. The TAG picks between the payment options list and the shop
     * configuration flags, and every path replies to msg.replyTo with the request's own what code.
     */
    private void _handlePaymentOperationRequest(Message msg) {

        Bundle bundle = msg.getData();
        if (bundle != null) {
            String tag = bundle.getString("TAG");
            Message reply = Message.obtain(null, msg.what);

            try {

                Bundle replyBundle = new Bundle();
                if (tag.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.list))) {

                    ArrayList<PaymentOptionsModel> paymentOptionsModelList = new ArrayList<>();
                    // Without a checkout, nothing is put into replyBundle. The reply is still
                    // sent, but it has no REQUEST_STATUS and no TAG.
                    if (SDKUtility.getInstance(mContext).getCheckoutNew() != null) {

                        String paymentOptionJson = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getString(
                                mContext.getString(AppResources.ResourceIds.tag_payment_options), "");
                        // An empty or missing stored options string gives a failed reply rather
                        // than an empty list.
                        if (!TextUtils.isEmpty(paymentOptionJson)) {
                            //getting the options from payment shared preferences and constructing model list
                            JSONArray jsonArray = new JSONArray(paymentOptionJson);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String id = jsonObject.getString("id");
                                String status = jsonObject.getString("status");
                                String label = "";
                                if (jsonObject.has("android_pay_key")) {
                                    label = jsonObject.getString("android_pay_key");
                                    // An entry with an android_pay_key is kept only when the
                                    // launcher activity's class name contains
                                    // "PreviewMainActivity". In any other build it is skipped
                                    // before the id and status checks run.
                                    if (!mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()).
                                            getComponent().getClassName().contains("PreviewMainActivity")) {
                                        continue;
                                    }
                                }
                                // The apple_pay option is always left out, and the remaining
                                // options are listed only when their status is "active", compared
                                // ignoring case.
                                if (!id.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.apple_pay))) {
                                    if (status.equalsIgnoreCase("active")) {
                                        PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                                        paymentOptionsModel.setName(jsonObject.getString("Label"));
                                        paymentOptionsModel.setId(id);
                                        paymentOptionsModel.setLabel(label);
                                        paymentOptionsModelList.add(paymentOptionsModel);
                                    }
                                }
                            }


                            // This replaces the empty replyBundle with the order details bundle.
                            // The status, tag and options list are then added on top, so one reply
                            // carries both the checkout summary and the payment options.
                            replyBundle = getOderDetailsFromCheckOut();
                            replyBundle.putBoolean("REQUEST_STATUS", true);
                            replyBundle.putString("TAG", mContext.getString(AppResources.ResourceIds.list));
                            replyBundle.putSerializable(mContext.getString(AppResources.ResourceIds.list), paymentOptionsModelList);
                        } else {
                            replyBundle.putBoolean("REQUEST_STATUS", false);
                            replyBundle.putString("TAG", mContext.getString(AppResources.ResourceIds.list));
                        }
                    }
                } else if (tag.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.config))) {

                    SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                    String shopResponseStr = sharedPreferences.getString("SHOP_RESPONSE", "");
                    if (!TextUtils.isEmpty(shopResponseStr)) {
                        try {
                            JSONObject jsonObject = new JSONObject(shopResponseStr);
                            JSONObject shopObj = jsonObject.getJSONObject("shop");
                            // The gift card flag is put in only when the shop response has a
                            // non-null value. Otherwise the key is absent rather than false.
                            if (!shopObj.isNull("has_gift_cards")) {
                                boolean hasGift = shopObj.getBoolean("has_gift_cards");
                                replyBundle.putBoolean(mContext.getString(AppResources.ResourceIds.has_gift_card), hasGift);
                            }
                            // A stored plobal_has_discounts value takes priority over the shop
                            // response. The shop's has_discounts is used only when no preference
                            // was ever saved.
                            boolean has_discounts = sharedPreferences.getBoolean("plobal_has_discounts", false);
                            if (sharedPreferences.contains("plobal_has_discounts")) {
                                replyBundle.putBoolean(mContext.getString(AppResources.ResourceIds.has_discount_coupon), has_discounts);
                            } else if (!shopObj.isNull("has_discounts")) {
                                has_discounts = shopObj.getBoolean("has_discounts");
                                replyBundle.putBoolean(mContext.getString(AppResources.ResourceIds.has_discount_coupon), has_discounts);
                            }
                            replyBundle.putBoolean("REQUEST_STATUS", true);
                        } catch (Exception e) {
                            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
                        }
                    } else {
                        replyBundle.putBoolean("REQUEST_STATUS", false);
                    }
                    replyBundle.putString("TAG", mContext.getString(AppResources.ResourceIds.config));
                }
                reply.setData(replyBundle);
                msg.replyTo.send(reply);
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        } else {
            try {

                Message reply = Message.obtain(null, msg.what);
                Bundle replyBundle = new Bundle();
                replyBundle.putBoolean("REQUEST_STATUS", false);
                reply.setData(replyBundle);
                msg.replyTo.send(reply);
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        }
    }

    //Build order details list from checkout details
    private Bundle getOderDetailsFromCheckOut() {

        Bundle replyBundle = new Bundle();
        try {
            SDKUtility mSdk = SDKUtility.getInstance(mContext);
            Checkout checkOutNew = mSdk.getCheckoutNew();
            Gson gson = new Gson();

            if (checkOutNew != null) {

                LocalDiscount localDiscount = mSdk.getLocalDiscount();
                ArrayList<OrderDetailsItemModel> model = new ArrayList<>();

                if (checkOutNew.address != null) {
                    String addressStr = gson.toJson(checkOutNew.address);
                    replyBundle.putString(mContext.getString(AppResources.ResourceIds.address_model), addressStr);
                }

                if (checkOutNew.total != null) {
                    OrderDetailsItemModel orderSubTotal = new OrderDetailsItemModel();
                    orderSubTotal.setName(mContext.getString(AppResources.ResourceIds.order_total));
                    // The checkout total is shown with the applied local discount added back. The
                    // discount then appears as its own subtracted line, so the lines still net to
                    // the checkout total. For example, a total of 90 and a discount of 10 show 100
                    // here and 10 below.
                    float total = Float.parseFloat(String.valueOf(checkOutNew.total));
                    // This is the same three-part test as the discount line further down. Both
                    // must stay in step, or the added-back amount would have no matching
                    // subtraction.
                    if (localDiscount != null && !TextUtils.isEmpty(localDiscount.code) && localDiscount.applied) {
                        total = total + Float.parseFloat(localDiscount.amount);
                    }
                    orderSubTotal.setAmount(total);
                    orderSubTotal.setIsAdd(true);
                    model.add(orderSubTotal);
                }


                // -1 marks "no rate". A shipping price of 0 is still above -1, so free shipping is
                // listed as its own line.
                float rate = -1;
                if (checkOutNew.shippingRate != null) {

                    Checkout.ShippingRate mShippingRate = checkOutNew.shippingRate;

                    if (mShippingRate != null) {
                        rate = Float.parseFloat(String.valueOf(mShippingRate.price));

                    }
                    // Only a parsed rate replaces the -1, so this is false only when no shipping
                    // price was read.
                    if (rate > -1) {
                        OrderDetailsItemModel orderShipping = new OrderDetailsItemModel();
                        orderShipping.setId(mContext.getString(AppResources.ResourceIds.tag_shipping_rate));
                        orderShipping.setName(mContext.getString(AppResources.ResourceIds.title_shipping_charge));
                        orderShipping.setAmount(rate);
                        orderShipping.setIsAdd(true);
                        model.add(orderShipping);
                    }
                }

                // Gift cards and the discount are marked with isAdd false, so they are subtracted.
                // The total, shipping and tax lines are added.
                if (checkOutNew.giftCards != null && checkOutNew.giftCards.size() > 0) {

                    List<Checkout.GiftCard> giftCards = checkOutNew.giftCards;
                    for (int i = 0; i < giftCards.size(); i++) {
                        Checkout.GiftCard giftCard = giftCards.get(i);
                        if (giftCard != null) {
                            String giftCardStr = gson.toJson(giftCard);
                            OrderDetailsItemModel giftCardModel = new OrderDetailsItemModel();
                            giftCardModel.setId(mContext.getString(AppResources.ResourceIds.tag_gift_card));
                            // The name carries the whole gift card as JSON rather than a display
                            // label, and the tag_gift_card id tells readers to parse it.
                            giftCardModel.setName(giftCardStr);
                            giftCardModel.setIsAdd(false);
                            giftCardModel.setAmount(giftCard.amount.floatValue());
                            model.add(giftCardModel);

                        }
                    }
                }

                if (localDiscount != null && !TextUtils.isEmpty(localDiscount.code) && localDiscount.applied) {
                    String discountStr = gson.toJson(localDiscount);
                    OrderDetailsItemModel discountCodeModel = new OrderDetailsItemModel();
                    discountCodeModel.setId(mContext.getString(AppResources.ResourceIds.tag_discount_coupon));
                    // As with gift cards, the name holds the discount serialized as JSON.
                    discountCodeModel.setName(discountStr);
                    discountCodeModel.setIsAdd(false);
                    discountCodeModel.setAmount(Float.parseFloat(localDiscount.amount));
                    model.add(discountCodeModel);
                }

                //tax is listed only when it is not already included in the prices
                if (checkOutNew.taxAmount != null) {
                    boolean taxIncluded = checkOutNew.taxIncluded;
                    ConfigLoader.log(TAG, "Is tax included " + taxIncluded);
                    // Tax is listed only when it is positive and not already included. A zero tax
                    // gives no line.
                    if (Float.parseFloat(String.valueOf(checkOutNew.taxAmount)) > 0 && !taxIncluded) {
                        OrderDetailsItemModel orderTax = new OrderDetailsItemModel();
                        orderTax.setName(mContext.getString(AppResources.ResourceIds.tax_title));
                        orderTax.setAmount(Float.parseFloat(String.valueOf(checkOutNew.taxAmount)));
                        orderTax.setIsAdd(true);
                        model.add(orderTax);
                    }
                }
                // The same list is stored in appDataHandler and sent in the reply, so both see
                // identical lines.
                appDataHandler.setOrderDetails(model);

                replyBundle.putSerializable(mContext.getString(AppResources.ResourceIds.cart_order_details), model);
                if (checkOutNew.lineItems != null) {
                    List<Checkout.LineItem> lineItems = checkOutNew.lineItems;
                    replyBundle.putSerializable(mContext.getString(AppResources.ResourceIds.line_item_model), (Serializable) lineItems);

                    // The quantities of all line items are summed and sent as a string. For
                    // example, items with quantities 2 and 3 give "5".
                    int totalQuantity = 0;
                    for (int i = 0; i < lineItems.size(); i++) {
                        Checkout.LineItem item = lineItems.get(i);
                        totalQuantity += item.quantity;
                    }

                    replyBundle.putString(mContext.getString(AppResources.ResourceIds.total_quantity), String.valueOf(totalQuantity));

                }
                // The total price is passed through as the checkout's own string, separate from
                // the float lines above.
                if (!TextUtils.isEmpty(checkOutNew.totalPrice)) {
                    replyBundle.putString(mContext.getString(AppResources.ResourceIds.total_price), checkOutNew.totalPrice);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return replyBundle;
    }

    private void _handleCustomerAccountRequest(final Message msg) {
        try {
            final Messenger replyTo = msg.replyTo;

            // The fetch runs on the io scheduler, and results are delivered on the main thread
            // before being sent back.
            new CustomerAccountFetcher(msg.what, replyTo, mContext).fetchCustomerAccount().
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribeOn(Schedulers.io()).
                    subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle value) {
                            try {
                                // Replies use the fixed what code 42, not msg.what, so the
                                // receiver must match on 42.
                                Message reply = Message.obtain(null, 42);
                                // A null replyTo makes the result quietly dropped here. The error
                                // path below has no such check.
                                if (replyTo != null) {
                                    reply.setData(value);
                                    replyTo.send(reply);
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                // Errors also reply with code 42 and only REQUEST_STATUS false.
                                Message reply = Message.obtain(null, 42);
                                Bundle replyBundle = new Bundle();
                                replyBundle.putBoolean("REQUEST_STATUS", false);
                                reply.setData(replyBundle);
                                replyTo.send(reply);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Only the apply and remove tags are handled. Any other tag gets no reply from here.
     */
    private void handleGiftCardRequest(Message msg) {
        Bundle bundleMessage = msg.getData();
        if (null != bundleMessage) {
            String tag = bundleMessage.getString("TAG");
            if (tag.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.tag_apply))) {
                new ApplyGiftCardTask(msg.what, msg.replyTo, mContext, bundleMessage).applyGiftCard();
            } else if (tag.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.remove))) {
                new RemoveGiftCardTask(msg.what, msg.replyTo, mContext, bundleMessage).removeGiftCard();
            }
        }
    }

    /**
     * As with gift cards, unknown tags are ignored and no reply is sent.
     */
    private void handleCouponRequest(final Message msg) {
        Bundle bundleMessage = msg.getData();
        if (null != bundleMessage) {
            String tag = bundleMessage.getString("TAG");
            if (tag.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.tag_apply))) {
                new ApplyCouponTask(msg.what, msg.replyTo, mContext, bundleMessage).applyCoupon();
            } else if (tag.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.remove))) {
                new RemoveCouponTask(msg.what, msg.replyTo, mContext, bundleMessage).removeCoupon();
            }
        }
    }

    private void _handleGuestLoginRequest(Message msg) {
        Bundle bundleMessage = msg.getData();
        if (bundleMessage != null) {
            String operation = bundleMessage.getString("TAG");
            if (operation.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.init))) {
                _handleInitGuestLoginRequest(msg);
            } else if (operation.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.guest_login))) {
                if (NetworkStatusChecker.getInstance(mContext).isConnected()) {
                    ArrayList list = (ArrayList) bundleMessage.getSerializable(mContext.getResources().getString(AppResources.ResourceIds.list));
                } else {
                    try {
                        Message reply = Message.obtain(null, msg.what);
                        Bundle replyBundle = new Bundle();
                        replyBundle.putBoolean("REQUEST_STATUS", false);
                        replyBundle.putString("TAG", operation);
                        replyBundle.putString(mContext.getResources().getString(AppResources.ResourceIds.message), mContext.getResources().getString(AppResources.ResourceIds.check_internet));
                        reply.setData(replyBundle);
                        msg.replyTo.send(reply);
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }
            }
        }
    }


    private void _handleInitGuestLoginRequest(Message msg) {
        try {
            // The init reply for guest login uses the fixed what code 37 and carries the guest
            // login form JSON under the list key.
            Message reply = Message.obtain(null, 37);
            Bundle replyBundle = new Bundle();
            replyBundle.putBoolean("REQUEST_STATUS", true);
            replyBundle.putString("TAG", mContext.getString(AppResources.ResourceIds.init));
            replyBundle.putString(mContext.getString(AppResources.ResourceIds.list), mContext.getString(AppResources.ResourceIds.guest_login_form_json));
            reply.setData(replyBundle);
            msg.replyTo.send(reply);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    private void _handleNativeLogoutRequest(Message msg) {
        try {
            // The source screen defaults to an empty string when the request does not name one.
            String source = "";
            Bundle bundle = msg.getData();
            if (bundle != null && bundle.containsKey(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_source_screen))) {
                source = bundle.getString(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_source_screen), "");
            }

            new LogoutTask(msg.what, msg.replyTo, mContext, source).logout();
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    private void _handleNativeRegisterRequest(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String operation = bundle.getString("TAG");
            if (operation.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.init))) {
                _handleInitRegisterFormRequest(msg);
            } else if (operation.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.register))) {
                // The network is checked before registering. When offline, the reply carries the
                // check_internet message and the original TAG.
                if (NetworkStatusChecker.getInstance(mContext).isConnected()) {
                    ArrayList list = (ArrayList) bundle.getSerializable(mContext.getResources().getString(AppResources.ResourceIds.list));
                    new RegisterTask(msg.what, msg.replyTo, mContext, list).register();
                } else {
                    try {
                        Message reply = Message.obtain(null, msg.what);
                        Bundle replyBundle = new Bundle();
                        replyBundle.putBoolean("REQUEST_STATUS", false);
                        replyBundle.putString("TAG", operation);
                        replyBundle.putString(mContext.getResources().getString(AppResources.ResourceIds.message), mContext.getResources().getString(AppResources.ResourceIds.check_internet));
                        reply.setData(replyBundle);
                        msg.replyTo.send(reply);
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }
            }
        }
    }


    //Replies to a register request tagged INIT with the register form json
    private void _handleInitRegisterFormRequest(Message msg) {
        try {
            // The init reply for registration uses the fixed what code 20.
            Message reply = Message.obtain(null, 20);
            Bundle replyBundle = new Bundle();
            replyBundle.putBoolean("REQUEST_STATUS", true);
            replyBundle.putString("TAG", mContext.getString(AppResources.ResourceIds.init));
            replyBundle.putString(mContext.getString(AppResources.ResourceIds.list), mContext.getString(AppResources.ResourceIds.register_form_json));
            reply.setData(replyBundle);
            msg.replyTo.send(reply);

        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }

    //replies that no custom collections are available
    private void _handleCustomCollectionRequest(Message msg) {
        try {
            Message reply = Message.obtain(null, msg.what);
            Bundle replyBundle = new Bundle();
            replyBundle.putBoolean("REQUEST_STATUS", false);
            reply.setData(replyBundle);
            msg.replyTo.send(reply);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, "shopify", "", this.getClass().getSimpleName());
        }
    }

    /**
     * Handle Banner data request
     *
     * @param msg message with banner data request
     */
    private void _handleBannerDataRequest(Message msg) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        boolean showPromo = sharedPreferences.getBoolean(mContext.getString(AppResources.ResourceIds.tag_show_promo_images_on_home), true);
        boolean showBanner = sharedPreferences.getBoolean(mContext.getString(AppResources.ResourceIds.tag_show_banner_images_on_home), true);

        // Both flags default to true, so the banner task is skipped only when both were explicitly
        // saved as false.
        if (!showPromo && !showBanner) {
            Bundle replyBundle = new Bundle();
            replyBundle.putBoolean("REQUEST_STATUS", false);
            replyBundle.putBoolean("SHOW", false);
            Message reply = Message.obtain(null, msg.what);
            reply.setData(replyBundle);

            // A second message with what code 3 carries the same "don't show" bundle, so receivers
            // listening on either code are told.
            Message replyBanner = Message.obtain(null, 3);
            replyBanner.setData(replyBundle);

            try {
                msg.replyTo.send(reply);
                msg.replyTo.send(replyBanner);

            } catch (RemoteException e) {
                new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        } else {
            // Otherwise the banner task loads the banners and replies on its own, using this
            // request's what code.
            BannerDataTask bannerDataTask = new BannerDataTask(msg.what, msg.replyTo, mContext);
            bannerDataTask.loadBanners();
        }
    }


    private void _handleCartOutOfStockRequest(Message msg) {
        try {
            msg.getData().getStringArrayList(mContext.getString(AppResources.ResourceIds.list));
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }
}
