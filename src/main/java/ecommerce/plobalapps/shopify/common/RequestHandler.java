/*
 * Answers request messages from client screens. Each request is an android.os.Message: its what
 * code picks a handler in sendRequest, its Bundle carries the arguments, and its replyTo Messenger
 * receives one or more reply messages. Handlers answer either at once from shared preferences, the
 * shared AppDataHandler state or the current checkout, or by starting a loader, task or RxJava
 * stream that replies later; the RxJava work runs on the io scheduler and its callbacks on the
 * main thread. Replies signal success or failure with a REQUEST_STATUS boolean and usually reuse
 * the request's code, though several handlers reply under a fixed code instead. Home-screen layout
 * products are cached through CartManager under a layout key, so that later failures while
 * offline, and getArrangementList when it rebuilds the home layout, can answer from that cache.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.AppResources.ResourceIds;
import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.api.ActivityLogRequest;
import ecommerce.plobalapps.shopify.api.AuthRequest;
import ecommerce.plobalapps.shopify.api.CollectionRequest;
import ecommerce.plobalapps.shopify.api.ProductRequest;
import ecommerce.plobalapps.shopify.api.UserRequest;
import ecommerce.plobalapps.shopify.buy3.callbacks.BuyCallbacks;
import ecommerce.plobalapps.shopify.buy3.loaders.CategoryProductsLoader;
import ecommerce.plobalapps.shopify.buy3.loaders.CollectionProductsLoader;
import ecommerce.plobalapps.shopify.buy3.loaders.ProductListLoader;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.LocalDiscount;
import ecommerce.plobalapps.shopify.buy3.requests.ProductByHandleRequest;
import ecommerce.plobalapps.shopify.buy3.requests.ProductByIdRequest;
import ecommerce.plobalapps.shopify.buy3.requests.ProductSearchRequest;
import ecommerce.plobalapps.shopify.buy3.util.BuyClientExecutors;
import ecommerce.plobalapps.shopify.loaders.AddressListRequest;
import ecommerce.plobalapps.shopify.loaders.AddressRequest;
import ecommerce.plobalapps.shopify.loaders.AdminRequest;
import ecommerce.plobalapps.shopify.loaders.ApplyCouponTask;
import ecommerce.plobalapps.shopify.loaders.ApplyGiftCardTask;
import ecommerce.plobalapps.shopify.loaders.BannerDataTask;
import ecommerce.plobalapps.shopify.loaders.BundleLoader;
import ecommerce.plobalapps.shopify.loaders.CardDetailsTask;
import ecommerce.plobalapps.shopify.loaders.CartListSender;
import ecommerce.plobalapps.shopify.loaders.CartProductIdsRequest;
import ecommerce.plobalapps.shopify.loaders.CountryListRequest;
import ecommerce.plobalapps.shopify.loaders.CustomCollectionLoader;
import ecommerce.plobalapps.shopify.loaders.CustomerAccountFetcher;
import ecommerce.plobalapps.shopify.loaders.CustomerDetailsTask;
import ecommerce.plobalapps.shopify.loaders.DefaultAddressRequest;
import ecommerce.plobalapps.shopify.loaders.FilterFetcher;
import ecommerce.plobalapps.shopify.loaders.FilteredProductsRequest;
import ecommerce.plobalapps.shopify.loaders.GooglePayTask;
import ecommerce.plobalapps.shopify.loaders.GuestLoginRequest;
import ecommerce.plobalapps.shopify.loaders.HomeProductLoader;
import ecommerce.plobalapps.shopify.loaders.LoginRequest;
import ecommerce.plobalapps.shopify.loaders.LogoutTask;
import ecommerce.plobalapps.shopify.loaders.MyOrderTask;
import ecommerce.plobalapps.shopify.loaders.PageLoader;
import ecommerce.plobalapps.shopify.loaders.PasswordResetTask;
import ecommerce.plobalapps.shopify.loaders.PolicyLoader;
import ecommerce.plobalapps.shopify.loaders.QRCodeHandler;
import ecommerce.plobalapps.shopify.loaders.RegisterTask;
import ecommerce.plobalapps.shopify.loaders.RemoveCouponTask;
import ecommerce.plobalapps.shopify.loaders.RemoveGiftCardTask;
import ecommerce.plobalapps.shopify.loaders.RenewSessionRequest;
import ecommerce.plobalapps.shopify.loaders.ShippingChargeTask;
import ecommerce.plobalapps.shopify.loaders.ShopInfoLoader;
import ecommerce.plobalapps.shopify.loaders.SmartCollectionLoader;
import ecommerce.plobalapps.shopify.loaders.WebViewSender;
import ecommerce.plobalapps.shopify.loaders.WishListReplySender;
import ecommerce.plobalapps.shopify.loaders.api.YouMayLikeRequest;
import ecommerce.plobalapps.shopify.network.DeliveryTimeSlotLoader;
import ecommerce.plobalapps.shopify.network.ProductSearchLoader;
import ecommerce.plobalapps.shopify.product.ProductParser;
import ecommerce.plobalapps.shopify.query.CartManager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.currency.CurrencyRateFetcher;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.helper.ConfigLoader;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.helper.CommonFunctions;
import privaza.android.baselib.helper.PrefStore;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;
import privaza.android.baselib.network.NetworkStatusChecker;

// Dispatches incoming request messages to the handler for their request type.
public class RequestHandler implements Config {

    /**
     * Log tag passed to ConfigLoader.log for the category request and the collection requests.
     * Several handlers (_handleAddressRequest, _handleCartRequest, _handlePlaceOrderRequest)
     * declare a local String named TAG that holds the request bundle's "TAG" value instead, and
     * inside those methods the local hides this field.
     */
    private static final String TAG = RequestHandler.class.getSimpleName();

    /**
     * Context used to look up string resources, to open the private preferences file named after
     * the package, and as a constructor argument for every loader, task and helper this class
     * creates. It is set once in the constructor and every handler depends on it.
     */
    private Context mContext = null;
    /**
     * Shared in-memory store from AppDataHandler.getInstance that these handlers read and change:
     * cart items, the buy-now item, wish list items, the default address, customer and cart ids,
     * and the order detail rows written by getOrderDetailsFromCheckOut.
     */
    private AppDataHandler appDataHandler;

    /**
     * Only stores the context and looks up the shared data handler; nothing is loaded and no reply
     * is sent until sendRequest is called.
     */
    public RequestHandler(Context context) {
        mContext = context;

        appDataHandler = AppDataHandler.getInstance(
                mContext);
    }

    /**
     * Routes one request to its handler by what code and returns argsUsed. The result is true for
     * every handled code except 18, 20, 22, 28, 29, 31, 32, 36, 39, 40, 43, 44 and 53, which set
     * it false, and false for any code without a case. Most handlers reply later, so the result
     * says nothing about whether a reply has been or will be sent.
     */
    public boolean sendRequest(Message msg) {
        // Default for the handled codes; the cases that clear it do so before their break.
        boolean argsUsed = true;
        // Feature flags live in the private preferences file named after the package. Each gated
        // case below reads its flag with a default of true, so a flag that was never written
        // leaves the feature on.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        switch (msg.what) {

            // Banner data. When promo and banner images are both switched off, the handler also
            // answers under code 3, which has no work of its own here.
            case 2:
                _handleBannerDataRequest(msg);
                break;

            // Code 3 does nothing and still returns true; the code 3 messages this class produces
            // are the extra replies sent by _handleBannerDataRequest.
            case 3:
                break;

            case 4:
                ConfigLoader.log(TAG, "ALL_CATEGORY_REQUEST");
                // Category requests go through only while the category flag is on. Otherwise the
                // caller gets an immediate reply under its own code with REQUEST_STATUS false and
                // no other keys, the same reply shape used by the other disabled-feature branches
                // below.
                if (sharedPreferences.getBoolean(mContext.getString(AppResources.string.tag_is_category), true)) {
                    _handleCategoryResponse(msg);
                } else {
                    Message message = Message.obtain(null,
                            msg.what);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", false);
                    message.setData(data);
                    try {
                        // Only RemoteException is caught here and reported through
                        // ErrorReportTask; any other exception from the send leaves sendRequest.
                        msg.replyTo.send(message);
                    } catch (RemoteException e) {
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
                break;
            case 5:
                // Products of one category page, by filter query, collection handle or category
                // id.
                _handleProductRequest(msg);
                break;
            case 6:
                // A single product for the detail screen, by id or by handle.
                _handleAllProductRequest(msg);
                break;
            case 7:
                // Product search, through a search integration when one is sent or the default
                // search otherwise; replies use code 7.
                _handleProductSearchRequest(msg);
                break;
            case 8:
                // Native login covers three request shapes: a login-state query, a config query,
                // and a credentials login when no TAG is present.
                _handleNativeLoginRequest(msg);
                break;
            case 9:
                // Cart operations selected by the bundle's TAG: add, list, update, add_all,
                // clear_list and delete; replies use code 9.
                _handleCartRequest(msg);
                break;
            case 10:
                // Wish list requests are gated by the favourites flag, with the same disabled
                // reply as the category case.
                if (sharedPreferences.getBoolean(mContext.getString(AppResources.string.tag_favourites), true)) {
                    _handleWishListRequest(msg);
                } else {
                    Message message = Message.obtain(null,
                            msg.what);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", false);
                    message.setData(data);
                    try {
                        msg.replyTo.send(message);
                    } catch (RemoteException e) {
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
                break;
            case 11:
                // Store pages are gated by the info flag; enabled requests may get two replies,
                // one from the cached pages and one from the fresh fetch.
                if (sharedPreferences.getBoolean(mContext.getString(AppResources.string.tag_info), true)) {
                    _handlePagesRequest(msg);
                } else {
                    Message message = Message.obtain(null,
                            msg.what);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", false);
                    message.setData(data);
                    try {
                        msg.replyTo.send(message);
                    } catch (RemoteException e) {
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
                break;
            case 12:
                // Sort options stored under the sorting preference, replied under code 12.
                _handleGetSortingListRequest(msg);
                break;
            case 13:
                // Category products in a newly chosen sort order, replied under code 13.
                _handleSortedListRequest(msg);
                break;
            case 14:
                // Start-up initialisation: two config flags, stored ids and cached shop data,
                // followed by a success reply.
                initLibData(msg);
                break;
            case 15:
                // My-account requests are gated by the account flag; when it is on, the handler
                // may still reply with the page hidden if customer accounts are disabled.
                if (sharedPreferences.getBoolean(mContext.getString(AppResources.string.tag_my_account_show), true)) {
                    _handleMyAccountsRequest(msg);
                } else {
                    Message message = Message.obtain(null,
                            msg.what);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", false);
                    message.setData(data);
                    try {
                        msg.replyTo.send(message);
                    } catch (RemoteException e) {
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
                break;
            case 16:
                // Checkout view type, URL, callbacks, config or admin request, chosen by the
                // bundle's ID string; replies use code 16.
                _handleCheckoutRequest(msg);
                break;
            case 17:
                // Track-order view type and account URL, replied under code 17.
                _handleTrackOrderRequest(msg);
                break;
            case 18:
                // The featured collection id counts only while the featured products flag is on.
                // With the flag off, or with no stored id, the id is empty and the request is
                // answered below without loading anything.
                String featured_products_id = sharedPreferences.getBoolean(mContext.getString(AppResources.string.tag_featured_products), true) ?
                        sharedPreferences.getString(mContext.getString(AppResources.string.tag_feature_collection_id), "") : "";
                boolean is_product_list = sharedPreferences.getBoolean(mContext.getString(AppResources.string.tag_all_products), true);

                // No collection to load: reply at once with REQUEST_STATUS true, status
                // no_api_call, products_end true and an empty product list, so the caller sees a
                // finished empty page instead of a failure.
                if (TextUtils.isEmpty(featured_products_id)) {
                    Message message = Message.obtain(null,
                            msg.what);
                    Bundle data = new Bundle();
                    data.putString(mContext.getString(AppResources.string.status), "no_api_call");
                    data.putBoolean("REQUEST_STATUS", true);
                    data.putBoolean("products_end", true);
                    data.putSerializable(mContext.getString(AppResources.string.product_list), new ArrayList<>());
                    message.setData(data);
                    try {
                        msg.replyTo.send(message);
                    } catch (RemoteException e) {
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                    argsUsed = false;
                } else {
                    // Copies the featured flag into the request bundle before delegating;
                    // HomeProductLoader receives this whole bundle later.
                    Bundle bundle = msg.getData();
                    bundle.putBoolean(mContext.getString(AppResources.string.tag_featured_products), sharedPreferences.getBoolean(mContext.getString(AppResources.string.tag_featured_products), true));
                    msg.setData(bundle);
                    _handleHomeProductRequest(msg);
                    argsUsed = false;
                }
                break;
            case 19:
                // Code 19 is answered with REQUEST_STATUS false and nothing else; any exception,
                // including a failed send, is reported through ErrorReportTask instead of leaving
                // the method.
                try {
                    Message message = Message.obtain(null,
                            msg.what);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", false);
                    message.setData(data);
                    msg.replyTo.send(message);
                } catch (Exception e1) {
                    new ErrorReportTask(mContext, e1, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }
                break;
            case 20:
                argsUsed = false;
                // Register form or registration, chosen by TAG.
                _handleNativeRegisterRequest(msg);
                break;
            case 21:
                // Contact details are gated by the contact-us flag; enabled requests are answered
                // from the cached shop response or, without one, by a shop info load that replies
                // with a status only.
                if (sharedPreferences.getBoolean(mContext.getString(AppResources.string.tag_showContactUs), true)) {
                    handleContactUsRequest(msg);
                } else {
                    Message message = Message.obtain(null,
                            msg.what);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", false);
                    message.setData(data);
                    try {
                        msg.replyTo.send(message);
                    } catch (RemoteException e) {
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
                break;
            case 22:
                argsUsed = false;
                // Address list, add, update, delete, config and the empty location lists, chosen
                // by TAG.
                _handleAddressRequest(msg);
                break;
            case 23:
                // Logout through LogoutTask with an optional source-screen value.
                _handleNativeLogoutRequest(msg);
                break;
            case 24:
                // Wipes all local user, cart and preference data and replies under code 24.
                _handlePreviewLogoutRequest(msg);
                break;
            case 26:
                // Payment option list or payment config, chosen by TAG.
                _handlePaymentOperationRequest(msg);
                break;
            case 27:
                // Subtotal and discount rows computed from the in-memory cart, replied under code
                // 27.
                handleOrderDetailRequest(msg);
                break;

            case 28:
                argsUsed = false;
                // Summary shown after a payment succeeds or fails.
                _handlePaymentSuccessRequest(msg);
                break;
            case 29:
                argsUsed = false;
                // Section title for the featured or all-products list.
                _handleProductTitleRequest(msg);
                break;
            case 31:
                argsUsed = false;
                // Sends the cart, or a single buy-now item, to CartListSender.
                _handleValidateRequest(msg);
                break;
            case 32:
                argsUsed = false;
                // Shipping-charge and more-info display flags as a JSON string.
                _handleConfigShippingChargeRequest(msg);
                break;
            case 33:
                // Filter definitions for a category, replied under code 33.
                _handleFilterRequest(msg);
                break;
            case 34:
                // Screen configuration chosen by TAG.
                _handleConfigRequest(msg);
                break;
            case 35:
                // Apply or remove a discount coupon.
                handleCouponRequest(msg);
                break;
            case 36:
                // Code 36 does no work and returns false.
                argsUsed = false;
                break;
            case 37:
                // Guest login form or guest login.
                _handleGuestLoginRequest(msg);
                break;
            case 38:
                if (sharedPreferences.getBoolean(mContext.getString(AppResources.string.tag_more), true)) {
                    // Policies are gated by the more flag.
                    _handlePolicyRequest(msg);
                } else {
                    Message message = Message.obtain(null, msg.what);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", false);
                    message.setData(data);
                    try {
                        msg.replyTo.send(message);
                    } catch (RemoteException e) {
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
                break;
            case 39:
                argsUsed = false;
                // Custom collection list through CustomCollectionLoader.
                _handleCustomCollectionWithCategoryRequest(msg);
                break;
            case 40:
                argsUsed = false;
                // Smart collection list through SmartCollectionLoader.
                _handleSmartCollectionWithCategoryRequest(msg);
                break;
            case 42:
                // Customer account settings, replied under code 42.
                _handleCustomerAccountRequest(msg);
                break;
            case 43:
                argsUsed = false;
                // Order placement for a guest, a logged-in customer or web view checkout.
                _handlePlaceOrderRequest(msg);
                break;
            case 44:
                // Shipping list, shipping selection, order details, selected rate id or shipping
                // config, chosen by TAG.
                _handleShippingChargeRequest(msg);
                argsUsed = false;
                break;
            case 45:
                // Apply or remove a gift card.
                handleGiftCardRequest(msg);
                break;
            case 46:
                // Adds card details; any TAG other than add is ignored without a reply.
                _handleCardDetailsRequest(msg);
                break;
            case 47:
                // Clears cart and checkout after a finished purchase, replying under code 9.
                _handleCompleteCheckoutRequest(msg);
                break;
            case 48:
                // Customer orders through MyOrderTask.
                _handleMyOrderRequest(msg);
                break;
            case 49:
                // Customer details for logged-in users only.
                _handleCustomerDetailsRequest(msg);
                break;
            case 50:
                // Product description text, or a storefront page URL for custom views.
                _handlePDPDescriptionRequest(msg);
                break;
            case 51:
                // Country list through CountryListRequest when online.
                _handleGetCountryList(msg);
                break;
            case 52:
                // Password reset for the email in the bundle.
                _handleForgetPasswordRequest(msg);
                break;
            case 53:
                argsUsed = false;
                // Session renewal through RenewSessionRequest.
                _handleRenewSessionRequest(msg);
                break;
            case 55:
                // Products of a home layout's collection, replied under code 55.
                _handleCategoryProductRequest(msg);
                break;
            case 56:
                // Products listed by id in a home layout, also replied under code 55.
                _handleProductIdsRequest(msg);
                break;
            case 57:
                // QR code lookup through QRCodeHandler.
                _handleQRCodeRequest(msg);
                break;
            case 58:
                // Google Pay request through GooglePayTask.
                _handleGooglePayRequest(msg);
                break;
            case 59:
                // Integration requests: local delivery time slots, recommendation lists, activity
                // logs, authentication and user updates.
                _handleIntegrationsRequest(msg);
                break;
            case 60:
                // Exchange rates and the selected currency's money format.
                _handleCurrencyRequest(msg);

                break;
            case 61:
                // Shop info load that replies with a status only.
                _handleShopRequest(msg);
                break;
            default:
                // Unknown codes get no reply and make sendRequest return false.
                argsUsed = false;
        }
        return argsUsed;
    }

    /**
     * Applies the selected currency's money format, then fetches exchange rates and forwards the
     * result under the request's code. Any exception while setting up is swallowed, which leaves
     * the caller without a reply.
     */
    private void _handleCurrencyRequest(final Message msg) {
        try {
            final Bundle data = msg.getData();
            if (AppConfig.config.getSelectedCurrency() != null) {
                // The stored format may hold HTML entities, so it is decoded with Html.fromHtml
                // and trimmed before Utility.checkMoneyFormat; the result becomes AppConfig's
                // current currency format. Without a selected currency this step is skipped and
                // the previous format stays.
                String currency_format = Utility.getInstance(mContext).checkMoneyFormat(Html.fromHtml(AppConfig.config.getSelectedCurrency().getCurrency_format()).toString().trim());
                AppConfig.config.setCurrency_format(currency_format);
            }

            // Reply target and code are copied into finals because the observer runs after this
            // method has returned.
            final Messenger replyMessenger = msg.replyTo;
            final int request_type = msg.what;
            // CurrencyRateFetcher receives the whole request bundle; the fetch runs on the io
            // scheduler and the callbacks on the main thread.
            new CurrencyRateFetcher(mContext, data)
                    .fetchRates()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle replyData) {
                            try {
                                Message message = Message.obtain(null, request_type);
                                // The fetcher's bundle becomes the reply after being marked
                                // successful, so every key it set reaches the caller unchanged.
                                replyData.putBoolean("REQUEST_STATUS", true);
                                // When the reply names a currency under ID, that currency's format
                                // replaces the one applied above, so formatting follows the newly
                                // chosen currency from here on.
                                if (replyData.containsKey("ID")) {
                                    CurrencyModel currencyModel = ( CurrencyModel ) replyData.getSerializable("ID");
                                    String currency_format = Utility.getInstance(mContext).checkMoneyFormat(Html.fromHtml(currencyModel.getCurrency_format()).toString().trim());
                                    AppConfig.config.setCurrency_format(currency_format);
                                }
                                message.setData(replyData);
                                // Send failures are ignored; the caller then gets no reply for
                                // this request.
                                replyMessenger.send(message);
                            } catch (Exception ignored) {

                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                // On a failed fetch the caller gets a fresh bundle holding only
                                // REQUEST_STATUS false; the request's own keys are not echoed
                                // back.
                                Message message = Message.obtain(null, request_type);
                                Bundle data = new Bundle();
                                data.putBoolean("REQUEST_STATUS", false);
                                message.setData(data);
                                replyMessenger.send(message);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception ignored) {

        }

    }


    /**
     * Serves two groups of integration requests chosen by the bundle's TAG and type strings.
     * Requests that match no known TAG and type get no reply, and any exception on the way, such
     * as a missing TAG or type, is swallowed without a reply.
     */
    private void _handleIntegrationsRequest(Message message) {
        try {
            final Bundle requestBundle = message.getData();
            if (requestBundle != null) {
                final Messenger replyMessenger = message.replyTo;
                // Reply target and code are copied into finals for the observers, which run after
                // this method returns.
                final int requestId = message.what;

                String tag = requestBundle.getString("TAG");
                // The cart TAG group only knows the local_delivery type; the other TAG group below
                // is matched against a fixed string rather than a resource.
                if (tag.equals(mContext.getString(AppResources.ResourceIds.cart))) {
                    String type = requestBundle.getString(mContext.getString(AppResources.ResourceIds.type));
                    if (type.equals("local_delivery")) {
                        // Delivery settings arrive as a serialized IntegrationsModel under the
                        // local_delivery key, and DeliveryTimeSlotLoader also receives the whole
                        // request bundle.
                        IntegrationsModel integrationsModel = (IntegrationsModel) requestBundle.getSerializable("local_delivery");
                        DeliveryTimeSlotLoader deliveryTimeSlotLoader = new DeliveryTimeSlotLoader(mContext, integrationsModel, requestBundle);
                        // subscribeOn places the upstream work on the io scheduler wherever it
                        // appears in the chain, so with observeOn written first the fetch still
                        // runs off the main thread and the callbacks run on it.
                        deliveryTimeSlotLoader.fetchTimeSlots().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                .subscribe(new Observer<Bundle>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        //do nothing
                                    }

                                    @Override
                                    public void onNext(Bundle timeSlotsBundle) {
                                        try {
                                            Message deliveryMessageReply = Message.obtain(null, requestId);
                                            // The loader's bundle is forwarded unchanged, so the
                                            // loader alone decides REQUEST_STATUS and the slot
                                            // keys.
                                            deliveryMessageReply.setData(timeSlotsBundle);
                                            replyMessenger.send(deliveryMessageReply);
                                        } catch (Exception e) {

                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        try {
                                            Message deliverMessageReply = Message.obtain(null, requestId);
                                            // On failure the request bundle itself is sent back
                                            // with REQUEST_STATUS false, so the caller receives
                                            // its own arguments, including the delivery model,
                                            // alongside the failure.
                                            requestBundle.putBoolean("REQUEST_STATUS", false);
                                            deliverMessageReply.setData(requestBundle);
                                            replyMessenger.send(deliverMessageReply);
                                        } catch (Exception error) {
                                            error.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                } else if (tag.equals("LIMESPOT")) {
                    String type = requestBundle.getString(mContext.getString(AppResources.ResourceIds.type));
                    // type chooses the call; unknown types fall to the default and get no reply.
                    switch (type) {
                        case "AUTHENTICATION":
                            // Authentication, user update and activity log are fire-and-forget:
                            // their observers ignore every result and send nothing back.
                            final AuthRequest authRequest = new AuthRequest(mContext);
                            authRequest.authenticate().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                    .subscribe(new Observer<Bundle>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Bundle bundle) {

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                            break;

                        case "Users":
                            final UserRequest userRequest = new UserRequest(mContext);
                            userRequest.updateUser().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                    .subscribe(new Observer<Bundle>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Bundle bundle) {

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                            break;

                        case "ACTIVTY_LOG":
                            // The activity log request takes the whole bundle;
                            // sendCleverTapAddToCartAnalytics and
                            // sendCleverTapWishlistAddAnalytics build such bundles with an ID and
                            // an ACTIVTY_LOG event name.
                            final ActivityLogRequest activityLogRequest = new ActivityLogRequest(mContext, requestBundle);
                            activityLogRequest.sendActivityLog().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                    .subscribe(new Observer<Bundle>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Bundle bundle) {

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                            break;

                        case "Upsell":
                        case "CrossSell":
                        case "BoughtTogether":
                        case "Related":
                            // Four recommendation kinds share one request class, which receives
                            // the type string to tell them apart. Success forwards that class's
                            // bundle; failure echoes the request bundle with REQUEST_STATUS false.
                            final ProductRequest productRequest = new ProductRequest(mContext, requestBundle, type);
                            productRequest.fetchProducts().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                    .subscribe(new Observer<Bundle>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Bundle bundle) {
                                            try {
                                                Message messageReply = Message.obtain(null, requestId);
                                                messageReply.setData(bundle);
                                                replyMessenger.send(messageReply);
                                            } catch (Exception e) {

                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            try {
                                                Message messageReply = Message.obtain(null, requestId);
                                                requestBundle.putBoolean("REQUEST_STATUS", false);
                                                messageReply.setData(requestBundle);
                                                replyMessenger.send(messageReply);
                                            } catch (Exception error) {
                                                error.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                            break;

                        case "YouMayLike":
                            // Same reply handling as the shared recommendation case above, but
                            // through YouMayLikeRequest.
                            final YouMayLikeRequest youMayLikeRequest = new YouMayLikeRequest(mContext, requestBundle, type);
                            youMayLikeRequest.fetchProducts()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io()).
                                    subscribe(new Observer<Bundle>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Bundle bundle) {
                                            try {
                                                Message messageReply = Message.obtain(null, requestId);
                                                messageReply.setData(bundle);
                                                replyMessenger.send(messageReply);
                                            } catch (Exception e) {

                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            try {
                                                Message messageReply = Message.obtain(null, requestId);
                                                requestBundle.putBoolean("REQUEST_STATUS", false);
                                                messageReply.setData(requestBundle);
                                                replyMessenger.send(messageReply);
                                            } catch (Exception error) {
                                                error.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                            break;

                        case "Popular":
                            // Two-stage load: CollectionRequest returns a bundle naming product
                            // handles under id_list, then ProductListLoader fetches those
                            // products. The reply of the second stage is built on the bundle the
                            // first stage produced, so its keys reach the caller as well.
                            final CollectionRequest collectionRequest = new CollectionRequest(mContext, requestBundle, type);
                            collectionRequest.fetchCollectionItems().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                    .subscribe(new Observer<Bundle>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(final Bundle bundle) {
                                            try {
                                                // Handle list from the first stage, passed to
                                                // loadProducts as one string.
                                                final String handleList = bundle.getString(mContext.getString(AppResources.ResourceIds.id_list));
                                                // Analytics source screen comes from the first
                                                // stage's bundle rather than a fixed screen name.
                                                final ProductListLoader productListLoader = new ProductListLoader(BuyClientExecutors.getExecutor(), SDKUtility.graphClient(), mContext, bundle.getString(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_source_screen)));
                                                productListLoader.loadProducts(handleList, new BuyCallbacks.ResponseCallback<ArrayList<ProductModel>>() {
                                                    @Override
                                                    public void onResponse(ArrayList<ProductModel> models) {
                                                        // A layout model in the bundle means this load fills
                                                        // a home-screen section, so the products are cached
                                                        // and the section's limit is adjusted before the
                                                        // reply.
                                                        if (bundle.containsKey("layout_model")) {
                                                            LayoutModel model = (LayoutModel) bundle.getSerializable("layout_model");
                                                            final CartManager cartManager = new CartManager(mContext);
                                                            final Gson gson = new Gson();

                                                            // Cache key suffix: the layout id, or the string
                                                            // form of its generic object when the id is empty.
                                                            // getArrangementList builds the same
                                                            // type-plus-suffix key when it reads these products
                                                            // back, using end_point as the generic object.
                                                            String itemID = "";
                                                            String id = model.getId();
                                                            if (TextUtils.isEmpty(id))
                                                                itemID = String.valueOf(model.getGeneric_object());
                                                            else itemID = id;

                                                            // cache the fetched products under the layout's key
                                                            final String layoutKey = model.getType() + itemID;
                                                            // Saves the full product list as Gson JSON under
                                                            // type plus item id, replacing any earlier entry, so
                                                            // that a later offline failure can rebuild the
                                                            // section.
                                                            cartManager.saveLayoutProducts(layoutKey, gson.toJson(models));

                                                            // Limit becomes the original limit capped at the
                                                            // product count, or 0 when nothing loaded. Example:
                                                            // original limit 10 with 6 products gives 6;
                                                            // original limit 4 with 6 products gives 4; a null
                                                            // or empty list gives 0.
                                                            int productSize = 0;
                                                            if (models != null && models.size() != 0) {
                                                                productSize = models.size();
                                                                if (model.getOriginalLimit() > productSize)
                                                                    model.setLimit(productSize);
                                                                else model.setLimit(model.getOriginalLimit());
                                                            } else {
                                                                model.setLimit(0);
                                                            }
                                                            model.setProductModel(models);

                                                        }

                                                        // Out-of-stock visibility is looked up with the
                                                        // source-screen key string and sent under the
                                                        // show-out-of-stock key.
                                                        final String source = mContext.getString(AppResources.ResourceIds.tag_analytics_macro_source_screen);
                                                        final boolean isAlwaysShowOOSProductsEnabled = Utility.getInstance(mContext).showOutOfStockProducts(source);
                                                        bundle.putBoolean(mContext.getResources().getString(AppResources.ResourceIds.json_key_show_out_of_stock_products), isAlwaysShowOOSProductsEnabled);


                                                        // products_end is set true because the whole handle
                                                        // list is loaded in one call and there is no further
                                                        // page.
                                                        bundle.putBoolean("products_end", true);
                                                        bundle.putSerializable(mContext.getString(AppResources.ResourceIds.product_list), models);

                                                        try {
                                                            Message messageReply = Message.obtain(null, requestId);
                                                            messageReply.setData(bundle);
                                                            replyMessenger.send(messageReply);
                                                        } catch (Exception e) {

                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Throwable error) {
                                                        // Product load failed after the handle list arrived.
                                                        // With a layout model, an offline device answers
                                                        // from the cached list, while an online failure
                                                        // clears the cached entry; without a layout model,
                                                        // the reply carries a message saying either that the
                                                        // category has no products or that there is no
                                                        // internet.
                                                        try {
                                                            Message messageReply = Message.obtain(null, requestId);
                                                            NetworkStatusChecker networkStatusChecker = NetworkStatusChecker.getInstance(mContext);
                                                            if (bundle.containsKey("layout_model")) {
                                                                LayoutModel layoutModel = (LayoutModel) bundle.getSerializable("layout_model");
                                                                final CartManager cartManager = new CartManager(mContext);

                                                                String itemID = "";
                                                                String id = layoutModel.getId();
                                                                if (TextUtils.isEmpty(id))
                                                                    itemID = String.valueOf(layoutModel.getGeneric_object());
                                                                else itemID = id;

                                                                // offline: fall back to the cached products
                                                                if (!networkStatusChecker.isConnected()) {
                                                                    final ProductParser productParser = new ProductParser(mContext);

                                                                    final String layoutKey = layoutModel.getType() + itemID;
                                                                    final String productListJson = cartManager.getLayoutProducts(layoutKey);

                                                                    // An empty or missing cache entry leaves nothing to
                                                                    // show, so the reply fails. A parsed list caps the
                                                                    // current limit at its size: limit 8 with 5 cached
                                                                    // products becomes 5; a null parse result sets 0.
                                                                    if (!TextUtils.isEmpty(productListJson)) {
                                                                        final ArrayList<ProductModel> productModels = productParser.parseProductList(productListJson, mContext.getString(AppResources.ResourceIds.source_screen_home));
                                                                        layoutModel.setProductModel(productModels);

                                                                        if (productModels == null) {
                                                                            layoutModel.setLimit(0);
                                                                        } else {
                                                                            final int productSize = productModels.size();
                                                                            if (layoutModel.getLimit() > productSize)
                                                                                layoutModel.setLimit(productSize);
                                                                        }

                                                                        bundle.putBoolean("REQUEST_STATUS", true);
                                                                    } else {
                                                                        bundle.putBoolean("REQUEST_STATUS", false);
                                                                    }
                                                                } else {
                                                                    // Online failure: the cached entry is overwritten
                                                                    // with an empty string, so a later offline request
                                                                    // for this section finds nothing and fails instead
                                                                    // of showing older products.
                                                                    final String layoutKey = layoutModel.getType() + itemID;
                                                                    cartManager.saveLayoutProducts(layoutKey, "");
                                                                    bundle.putBoolean("REQUEST_STATUS", false);
                                                                }
                                                            } else {
                                                                // Without a layout model the message depends only on
                                                                // connectivity: online means the category had no
                                                                // products, offline means check the internet.
                                                                if (networkStatusChecker.isConnected())
                                                                    bundle.putString(mContext.getString(AppResources.ResourceIds.message), mContext.getString(AppResources.ResourceIds.no_prod_for_category));
                                                                else
                                                                    bundle.putString(mContext.getString(AppResources.ResourceIds.message), mContext.getString(AppResources.ResourceIds.check_internet));
                                                                bundle.putBoolean("REQUEST_STATUS", false);
                                                            }
                                                            messageReply.setData(bundle);
                                                            replyMessenger.send(messageReply);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            } catch (Exception e) {

                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            try {
                                                Message messageReply = Message.obtain(null, requestId);
                                                NetworkStatusChecker networkStatusChecker = NetworkStatusChecker.getInstance(mContext);
                                                if (requestBundle.containsKey("layout_model")) {
                                                    LayoutModel layoutModel = (LayoutModel) requestBundle.getSerializable("layout_model");
                                                    final CartManager cartManager = new CartManager(mContext);

                                                    String itemID = "";
                                                    String id = layoutModel.getId();
                                                    if (TextUtils.isEmpty(id))
                                                        itemID = String.valueOf(layoutModel.getGeneric_object());
                                                    else itemID = id;

                                                    // offline: fall back to the cached products
                                                    if (!networkStatusChecker.isConnected()) {
                                                        final ProductParser productParser = new ProductParser(mContext);

                                                        final String layoutKey = layoutModel.getType() + itemID;
                                                        final String productListJson = cartManager.getLayoutProducts(layoutKey);

                                                        if (!TextUtils.isEmpty(productListJson)) {
                                                            final ArrayList<ProductModel> productModels = productParser.parseProductList(productListJson, mContext.getString(AppResources.ResourceIds.source_screen_home));
                                                            layoutModel.setProductModel(productModels);

                                                            if (productModels == null) {
                                                                layoutModel.setLimit(0);
                                                            } else {
                                                                final int productSize = productModels.size();
                                                                if (layoutModel.getLimit() > productSize)
                                                                    layoutModel.setLimit(productSize);
                                                            }

                                                            requestBundle.putBoolean("REQUEST_STATUS", true);
                                                        } else {
                                                            requestBundle.putBoolean("REQUEST_STATUS", false);
                                                        }
                                                    } else {
                                                        final String layoutKey = layoutModel.getType() + itemID;
                                                        cartManager.saveLayoutProducts(layoutKey, "");
                                                        requestBundle.putBoolean("REQUEST_STATUS", false);
                                                    }
                                                } else {
                                                    if (networkStatusChecker.isConnected())
                                                        requestBundle.putString(mContext.getString(AppResources.ResourceIds.message), mContext.getString(AppResources.ResourceIds.no_prod_for_category));
                                                    else
                                                        requestBundle.putString(mContext.getString(AppResources.ResourceIds.message), mContext.getString(AppResources.ResourceIds.check_internet));
                                                    requestBundle.putBoolean("REQUEST_STATUS", false);
                                                }
                                                messageReply.setData(requestBundle);
                                                replyMessenger.send(messageReply);
                                            } catch (Exception error) {
                                                error.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                            break;

                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the filter list for a category and replies under code 33. app_details must hold valid
     * JSON; otherwise the parse throws inside the try, the exception is swallowed and the caller
     * gets no reply.
     */
    private void _handleFilterRequest(Message message) {
        try {
            final Bundle bundle = message.getData();
            final Messenger replyMessenger = message.replyTo;
            final String app_details = bundle.getString("app_details");
            final JSONObject jsonObject = new JSONObject(app_details);

            // Category model is optional and goes to FilterFetcher as null when absent.
            CategoryModel categoryModel = null;
            if (bundle.containsKey(mContext.getString(AppResources.ResourceIds.categorymodel)))
                categoryModel = (CategoryModel) bundle.getSerializable(mContext.getString(AppResources.ResourceIds.categorymodel));

            String filter = "";
            FilterModel filterModel = null;

            // The already-selected filter is read only when the filter string is present and
            // non-empty; otherwise FilterFetcher gets an empty string and a null model.
            if (bundle.containsKey(mContext.getString(AppResources.ResourceIds.filter))) {
                filter = bundle.getString(mContext.getString(AppResources.ResourceIds.filter));

                if (!TextUtils.isEmpty(filter)) {
                    filterModel = (FilterModel) bundle.getSerializable(mContext.getString(AppResources.ResourceIds.filter_selected));
                }
            }

            // FilterFetcher also receives the reply Messenger, separately from the reply sent by
            // the observer below.
            final FilterFetcher filterFetcher = new FilterFetcher(message.replyTo, mContext, jsonObject, categoryModel, filter, filterModel);
            filterFetcher.fetchFilters().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ArrayList<FilterModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ArrayList<FilterModel> filterModels) {
                            try {
                                // Replies use the fixed code 33, which is the code that dispatches
                                // here, and put the list under the same string that is sent as
                                // TAG.
                                Message messageReply = Message.obtain(null, 33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", true);

                                bundle.putString("TAG", mContext.getString(AppResources.ResourceIds.list));
                                bundle.putSerializable(mContext.getResources().getString(AppResources.ResourceIds.list), filterModels);
                                messageReply.setData(bundle);

                                replyMessenger.send(messageReply);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                            try {
                                // Failure replies keep the same TAG so the caller can route them
                                // like the success reply.
                                Message messageReply = Message.obtain(null, 33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", false);

                                bundle.putString("TAG", mContext.getString(AppResources.ResourceIds.list));
                                messageReply.setData(bundle);

                                replyMessenger.send(messageReply);
                            } catch (Exception error) {

                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Hands the keywords and the full bundle to QRCodeHandler, which runs once start is called.
     * With no bundle, a failure reply goes out under code 7, the product search code, and not
     * under the QR request's own code.
     */
    private void _handleQRCodeRequest(Message message) {
        try {
            Bundle qrCodeRequestBundle = message.getData();
            if (qrCodeRequestBundle != null) {
                String keywords = qrCodeRequestBundle.getString(mContext.getString(AppResources.ResourceIds.keywords));

                final QRCodeHandler qrCodeHandler = new QRCodeHandler(message.what, message.replyTo, mContext, keywords, qrCodeRequestBundle);
                qrCodeHandler.start();
            } else {
                try {
                    Message qrMessageReply = Message.obtain(null, 7);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", false);
                    qrMessageReply.setData(data);
                    message.replyTo.send(qrMessageReply);
                } catch (Exception e) {
                    new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {

        }
    }

    /*
     * Answers messages from the client: product, category, customer, description,
     * order, card, payment, shipping and configuration requests.
     */

    private void _handleProductIdsRequest(Message msg) {
        try {
            // A missing bundle produces no reply. The layout model under layout_model is required;
            // its id is passed to ProductListLoader as the list of products to load.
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
                            // Caches the result as JSON under the plain layout id, the key
                            // getArrangementList reads for products layouts, so the home screen
                            // can rebuild this section later.
                            cache.saveLayoutProducts(layoutModel.getId(), gson.toJson(result));

                            // Reply uses code 55, shared with _handleCategoryProductRequest, not
                            // this request's code 56, so both layout kinds reach the same
                            // receiver.
                            Message msg1 = Message.obtain(null, 55);
                            layoutModel.setProductModel(result);
                            // Limit caps at the result size, and an empty or null result sets 0.
                            // Unlike the category path, the cap starts from the current limit, not
                            // the original one.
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
                            // Unlike _handleCategoryProductRequest, the cache is read whether or
                            // not the device is online, and a failure never clears it.
                            String cachedData = cache.getLayoutProducts(layoutModel.getId());
                            // The layout model is sent back in every outcome so the receiver can
                            // tell which section the reply belongs to.
                            b.putSerializable("layout_model", layoutModel);
                            if (!TextUtils.isEmpty(cachedData)) {
                                ArrayList<ProductModel> dataList = pp.parseProductList(cachedData,
                                        mContext.getString(R.string.source_screen_home));
                                layoutModel.setProductModel(dataList);
                                if (dataList == null) {
                                    layoutModel.setLimit(0);
                                } else {
                                    int size = dataList.size();
                                    if (layoutModel.getLimit() > size) {
                                        layoutModel.setLimit(size);
                                    }
                                }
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
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Loads a home layout's collection, caches it and replies under code 55. Needs a bundle
     * holding a layout model with a CategoryModel; a missing one throws inside the try and is
     * reported without a reply.
     */
    private void _handleCategoryProductRequest(Message msg) {
        try {
            final Bundle bundle = msg.getData();
            if (bundle != null) {
                final LayoutModel layoutModel = (LayoutModel) bundle.getSerializable("layout_model");
                CategoryModel cm = layoutModel.getCategoryModel();
                String catId = cm.getCategory_id();
                String sortOrder = cm.getSortOrder();
                bundle.putString(mContext.getString(R.string.tag_analytics_macro_source_screen),
                        mContext.getString(R.string.source_screen_home));
                final Messenger replyMessenger = msg.replyTo;
                CategoryProductsLoader loader = new CategoryProductsLoader(BuyClientExecutors.getExecutor(), SDKUtility.graphClient(),
                        mContext, mContext.getString(R.string.source_screen_home));
                // Asks for the original limit plus 5 products from the first page of the
                // collection; a section limit of 8 requests 13. The category's sort order is used
                // and no tags are passed.
                loader.loadCategoryProducts(catId, "", sortOrder, null, layoutModel.getOriginalLimit() + 5, new BuyCallbacks.ListResultCallback<ArrayList<ProductModel>, String, Boolean>() {
                    @Override
                    public void onResponse(ArrayList<ProductModel> listResult, String type, Boolean hasNextPageParam) {
                        try {
                            CartManager cache = new CartManager(mContext);
                            Gson gson = new Gson();
                            // The raw result is cached under the layout id, the key
                            // getArrangementList reads back for productcollection layouts.
                            cache.saveLayoutProducts(layoutModel.getId(), gson.toJson(listResult));
                            Message msg = Message.obtain(null, 55);
                            Bundle returnBundle = new Bundle();
                            layoutModel.setProductModel(listResult);
                            // Here the limit resets from the original limit each time: original 8
                            // with 13 products gives 8, with 3 products gives 3, and a null list
                            // gives 0.
                            if (listResult == null) {
                                layoutModel.setLimit(0);
                            } else {
                                int size = listResult.size();
                                if (layoutModel.getOriginalLimit() > size) {
                                    layoutModel.setLimit(size);
                                } else {
                                    layoutModel.setLimit(layoutModel.getOriginalLimit());
                                }
                            }
                            returnBundle.putSerializable("layout_model", layoutModel);
                            returnBundle.putSerializable(mContext.getResources().getString(R.string.product_list), listResult);
                            // TAG carries the loader's second callback value unchanged.
                            returnBundle.putString("TAG", type);
                            returnBundle.putBoolean("REQUEST_STATUS", true);
                            msg.setData(returnBundle);
                            replyMessenger.send(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable cause) {
                        try {
                            Message msg = Message.obtain(null, 55);
                            Bundle returnBundle = new Bundle();
                            // Offline: answer from the cache; online: the cached products are stale, clear them
                            if (!NetworkStatusChecker.getInstance(mContext).isConnected()) {
                                ProductParser pp = new ProductParser(mContext);
                                CartManager cache = new CartManager(mContext);
                                String cachedData = cache.getLayoutProducts(layoutModel.getId());
                                if (!TextUtils.isEmpty(cachedData)) {
                                    ArrayList<ProductModel> dataList = pp.parseProductList(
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
                                    returnBundle.putBoolean("REQUEST_STATUS", true);
                                } else {
                                    returnBundle.putBoolean("REQUEST_STATUS", false);
                                }

                            } else {
                                CartManager cache = new CartManager(mContext);
                                cache.saveLayoutProducts(layoutModel.getId(), "");
                                returnBundle.putBoolean("REQUEST_STATUS", false);
                            }
                            // The layout model is sent back whether the cache answered or not, so
                            // the receiver can match the reply to its section.
                            returnBundle.putSerializable("layout_model", layoutModel);
                            msg.setData(returnBundle);
                            replyMessenger.send(msg);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private void _handleCustomerDetailsRequest(Message msg) {
        // A null bundle ends the method without any reply.
        Bundle b = msg.getData();

        if (b != null) {
            // Only logged-in users trigger a fetch; others get an immediate reply with the
            // request's code, status false and an empty message.
            if (Utility.getInstance(mContext).IsUserLoggedIn()) {
                CustomerDetailsTask cdtask = new CustomerDetailsTask(msg.what, msg.replyTo, mContext);
                cdtask.fetchData();
            } else {
                try {
                    Message msg1 = Message.obtain(null, msg.what);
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
     * Chooses what the product page shows as its description: the product's own description by
     * default, or a storefront page URL when the stored description config names a view other than
     * default. The reply goes out under code 50.
     */
    private void _handlePDPDescriptionRequest(Message msg) {
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // Description config JSON kept in preferences; an empty value keeps the default
        // description.
        String cachedData = pref.getString(mContext.getString(R.string.tag_description), "");
        try {
            Message msg1 = Message.obtain(null, 50);
            Bundle bundle = new Bundle();
            ProductModel pm = (ProductModel) msg.getData().getSerializable("product");

            String descUrl = pm.getDescription();
            // Status starts true and turns false only when the stored config is not valid JSON;
            // the default description is still sent in that case.
            bundle.putBoolean("REQUEST_STATUS", true);
            if (!TextUtils.isEmpty(cachedData)) {
                try {
                    Utility utility = Utility.getInstance(mContext);
                    JSONObject jsonObject = new JSONObject(cachedData);
                    if (jsonObject.has("view")) {
                        String view = jsonObject.getString("view");
                        // A custom view shows the description as a page of the shop
                        if (!TextUtils.isEmpty(view) && !view.equalsIgnoreCase("default")) {
                            // Shop domain comes first, with the shop URL as fallback when the
                            // domain is empty.
                            String domain = utility.getShopDomain();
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
            // MyOrderTask receives the request code and reply target; a missing bundle means no
            // task and no reply.
            MyOrderTask mot = new MyOrderTask(msg.what, msg.replyTo, this.mContext);
            mot.fetchData();
        }
    }

    private void _handleCardDetailsRequest(Message msg) {

        Bundle b = msg.getData();
        if (b != null) {
            String requestType = b.getString("TAG");
            // Only TAG add starts CardDetailsTask with the full bundle; other values and a missing
            // bundle produce no reply.
            if (requestType.equalsIgnoreCase(mContext.getString(R.string.add))) {
                CardDetailsTask cdt = new CardDetailsTask(msg.what, msg.replyTo, mContext, b);
                cdt.execute();
            }
        }
    }

    private void _handleGooglePayRequest(Message msg) {
        Bundle b = msg.getData();
        if (b != null) {
            // GooglePayTask receives the whole request bundle; without a bundle nothing is sent.
            GooglePayTask googlePayTask = new GooglePayTask(msg.what, msg.replyTo, mContext, b);
            googlePayTask.execute();
        }
    }

    /**
     * TAG selects one of five shipping operations. An empty TAG, a missing bundle or an unknown
     * TAG returns without a reply; exceptions are reported through ErrorReportTask.
     */
    private void _handleShippingChargeRequest(Message msg) {
        try {
            Bundle b = msg.getData();
            if (b != null) {
                String requestType = b.getString("TAG");
                if (TextUtils.isEmpty(requestType))
                    return;
                if (requestType.equalsIgnoreCase(mContext.getString(R.string.list))) {
                    // The shipping list task receives the current checkout's summary built by
                    // getOrderDetailsFromCheckOut.
                    Bundle orderDetailsBundle = getOrderDetailsFromCheckOut();
                    ShippingChargeTask sct = new ShippingChargeTask(msg.what, msg.replyTo, mContext, requestType, orderDetailsBundle);
                    sct.execute();
                } else if (requestType.equalsIgnoreCase(mContext.getString(R.string.set_shipping_charge))) {
                    Gson gson = new Gson();
                    // The chosen rate arrives as JSON under the set_shipping_charge key and is
                    // turned into a Checkout.ShippingRate by Gson before the task applies it.
                    Checkout.ShippingRate shippingRate = gson.fromJson(b.getString(mContext.getString(R.string.set_shipping_charge)), Checkout.ShippingRate.class);
                    ShippingChargeTask sct = new ShippingChargeTask(msg.what, msg.replyTo, mContext, requestType, shippingRate);
                    sct.execute();
                } else if (requestType.equalsIgnoreCase(mContext.getString(R.string.cart_order_details))) {
                    // Replies at once with the order summary nested as a Bundle under
                    // cart_order_details.
                    Message msg1 = Message.obtain(null, msg.what);
                    Bundle bundle = new Bundle();
                    Bundle orderDetailsBundle = getOrderDetailsFromCheckOut();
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
                    // Config comes from the cached shop response, a JSON object with a top-level
                    // shop object; with no cached response the reply carries REQUEST_STATUS false.
                    String cachedData = pref.getString("SHOP_RESPONSE", "");
                    if (!TextUtils.isEmpty(cachedData)) {
                        try {
                            JSONObject json = new JSONObject(cachedData);
                            json = json.getJSONObject("shop");

                            // has_gift_card is added only when the shop object holds a non-null
                            // value; otherwise the key is absent from the reply.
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

                            // If parsing throws, the error is reported and the reply still goes
                            // out, without REQUEST_STATUS, carrying TAG and any flags set before
                            // the failure.
                            bundle.putBoolean("REQUEST_STATUS", true);
                        } catch (Exception e) {
                            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(),
                                    "", getClass().getSimpleName()).execute();
                        }
                    } else {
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

    /**
     * Answers payment list or payment config requests under the request's code. A missing bundle
     * gets a failure reply; an exception such as a missing TAG is reported and no reply is sent.
     */
    private void _handlePaymentOperationRequest(Message msg) {

        Bundle bundle = msg.getData();
        if (bundle != null) {
            String tag = bundle.getString("TAG");
            Message reply = Message.obtain(null, msg.what);

            try {

                Bundle replyBundle = new Bundle();
                // The list is built only when a checkout exists; without one the reply bundle
                // stays empty, with neither status nor TAG.
                if (tag.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.list))) {

                    ArrayList<PaymentOptionsModel> paymentOptionsModelList = new ArrayList<>();
                    if (SDKUtility.getInstance(mContext).getCheckoutNew() != null) {

                        // Payment options are a JSON array in preferences; every entry needs id
                        // and status strings, and active entries also need Label.
                        String paymentOptionJson = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getString(
                                mContext.getString(AppResources.ResourceIds.tag_payment_options), "");
                        if (!TextUtils.isEmpty(paymentOptionJson)) {
                            //getting the options from payment shared preferences and constructing model list
                            JSONArray jsonArray = new JSONArray(paymentOptionJson);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String id = jsonObject.getString("id");
                                String status = jsonObject.getString("status");
                                String label = "";
                                // An entry with android_pay_key uses it as its label, but is
                                // skipped entirely unless the app's launch activity class name
                                // contains PreviewMainActivity.
                                if (jsonObject.has("android_pay_key")) {
                                    label = jsonObject.getString("android_pay_key");
                                    if (!mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()).
                                            getComponent().getClassName().contains("PreviewMainActivity")) {
                                        continue;
                                    }
                                }
                                // The apple_pay id is never listed, and only entries whose status
                                // is active, compared case-insensitively, are added.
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


                            // The reply bundle is replaced by the order summary, so the payment
                            // list travels together with totals, line items and quantity.
                            replyBundle = getOrderDetailsFromCheckOut();
                            replyBundle.putBoolean("REQUEST_STATUS", true);
                            replyBundle.putString("TAG", mContext.getString(AppResources.ResourceIds.list));
                            replyBundle.putSerializable(mContext.getString(AppResources.ResourceIds.list), paymentOptionsModelList);
                        } else {
                            // A checkout with no stored options replies with failure and the list
                            // TAG.
                            replyBundle.putBoolean("REQUEST_STATUS", false);
                            replyBundle.putString("TAG", mContext.getString(AppResources.ResourceIds.list));
                        }
                    }
                } else if (tag.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.config))) {

                    // Same config reply as the shipping config branch, built from the cached shop
                    // response.
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                    String shopResponseStr = sharedPreferences.getString("SHOP_RESPONSE", "");
                    if (!TextUtils.isEmpty(shopResponseStr)) {
                        try {
                            JSONObject jsonObject = new JSONObject(shopResponseStr);
                            JSONObject shopObj = jsonObject.getJSONObject("shop");
                            if (!shopObj.isNull("has_gift_cards")) {
                                boolean hasGift = shopObj.getBoolean("has_gift_cards");
                                replyBundle.putBoolean(mContext.getString(AppResources.ResourceIds.has_gift_card), hasGift);
                            }
                            boolean has_discounts = sharedPreferences.getBoolean("plobal_has_discounts", false);
                            // A discount flag stored in preferences wins; the shop response's
                            // has_discounts is used only when preferences have no such key.
                            if (sharedPreferences.contains("plobal_has_discounts")) {
                                replyBundle.putBoolean(mContext.getString(AppResources.ResourceIds.has_discount_coupon), has_discounts);
                            } else if (!shopObj.isNull("has_discounts")) {
                                has_discounts = shopObj.getBoolean("has_discounts");
                                replyBundle.putBoolean(mContext.getString(AppResources.ResourceIds.has_discount_coupon), has_discounts);
                            }
                            replyBundle.putBoolean("REQUEST_STATUS", true);
                        } catch (Exception e) {
                            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
                        }
                    } else {
                        replyBundle.putBoolean("REQUEST_STATUS", false);
                    }
                    replyBundle.putString("TAG", mContext.getString(AppResources.ResourceIds.config));
                }
                reply.setData(replyBundle);
                msg.replyTo.send(reply);
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        } else {
            try {

                Message reply = Message.obtain(null, msg.what);
                Bundle replyBundle = new Bundle();
                replyBundle.putBoolean("REQUEST_STATUS", false);
                reply.setData(replyBundle);
                msg.replyTo.send(reply);
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        }
    }

    //Build order details list from checkout details
    private Bundle getOrderDetailsFromCheckOut() {

        // Builds the order summary for the current checkout: OrderDetailsItemModel rows for total,
        // shipping, each gift card, the applied discount and tax, plus address JSON, line items,
        // total quantity and total price. The row list is also stored in the data handler. With no
        // checkout, an empty bundle is returned.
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
                    // The total row adds an applied local discount back onto the checkout total,
                    // and the discount row below subtracts it. Example: total 90 with an applied
                    // discount of 10 shows 100 here and a discount row of 10 with isAdd false.
                    float total = Float.parseFloat(String.valueOf(checkOutNew.total));
                    if (localDiscount != null && !TextUtils.isEmpty(localDiscount.code) && localDiscount.applied) {
                        total = total + Float.parseFloat(localDiscount.amount);
                    }
                    orderSubTotal.setAmount(total);
                    orderSubTotal.setIsAdd(true);
                    model.add(orderSubTotal);
                }


                // rate starts at -1 so the shipping row is added only when a rate is set; a price
                // of 0 still produces a row.
                float rate = -1;
                if (checkOutNew.shippingRate != null) {

                    Checkout.ShippingRate mShippingRate = checkOutNew.shippingRate;

                    if (mShippingRate != null) {
                        rate = Float.parseFloat(String.valueOf(mShippingRate.price));

                    }
                    if (rate > -1) {
                        OrderDetailsItemModel orderShipping = new OrderDetailsItemModel();
                        orderShipping.setId(mContext.getString(AppResources.ResourceIds.tag_shipping_rate));
                        orderShipping.setName(mContext.getString(AppResources.ResourceIds.title_shipping_charge));
                        orderShipping.setAmount(rate);
                        orderShipping.setIsAdd(true);
                        model.add(orderShipping);
                    }
                }

                // Each gift card becomes a subtracting row whose name holds the card serialized as
                // JSON; null entries are skipped.
                if (checkOutNew.giftCards != null && checkOutNew.giftCards.size() > 0) {

                    List<Checkout.GiftCard> giftCards = checkOutNew.giftCards;
                    for (int i = 0; i < giftCards.size(); i++) {
                        Checkout.GiftCard giftCard = giftCards.get(i);
                        if (giftCard != null) {
                            String giftCardStr = gson.toJson(giftCard);
                            OrderDetailsItemModel giftCardModel = new OrderDetailsItemModel();
                            giftCardModel.setId(mContext.getString(AppResources.ResourceIds.tag_gift_card));
                            giftCardModel.setName(giftCardStr);
                            giftCardModel.setIsAdd(false);
                            giftCardModel.setAmount(giftCard.amount.floatValue());
                            model.add(giftCardModel);

                        }
                    }
                }

                // Discount row only when the local discount has a code and is marked applied, the
                // same condition used for the total row; its name is the discount serialized as
                // JSON.
                if (localDiscount != null && !TextUtils.isEmpty(localDiscount.code) && localDiscount.applied) {
                    String discountStr = gson.toJson(localDiscount);
                    OrderDetailsItemModel discountCodeModel = new OrderDetailsItemModel();
                    discountCodeModel.setId(mContext.getString(AppResources.ResourceIds.tag_discount_coupon));
                    discountCodeModel.setName(discountStr);
                    discountCodeModel.setIsAdd(false);
                    discountCodeModel.setAmount(Float.parseFloat(localDiscount.amount));
                    model.add(discountCodeModel);
                }

                //tax is listed only when it is not already included in the prices
                if (checkOutNew.taxAmount != null) {
                    boolean taxIncluded = checkOutNew.taxIncluded;
                    ConfigLoader.log(TAG, "Is tax included " + taxIncluded);
                    // Tax gets a row only when positive and not already included in the prices.
                    if (Float.parseFloat(String.valueOf(checkOutNew.taxAmount)) > 0 && !taxIncluded) {
                        OrderDetailsItemModel orderTax = new OrderDetailsItemModel();
                        orderTax.setName(mContext.getString(AppResources.ResourceIds.tax_title));
                        orderTax.setAmount(Float.parseFloat(String.valueOf(checkOutNew.taxAmount)));
                        orderTax.setIsAdd(true);
                        model.add(orderTax);
                    }
                }
                // Stores the rows in the shared data handler, replacing the previous summary,
                // before returning them.
                appDataHandler.setOrderDetails(model);

                replyBundle.putSerializable(mContext.getString(AppResources.ResourceIds.cart_order_details), model);
                if (checkOutNew.lineItems != null) {
                    List<Checkout.LineItem> lineItems = checkOutNew.lineItems;
                    replyBundle.putSerializable(mContext.getString(AppResources.ResourceIds.line_item_model), (Serializable) lineItems);

                    // Total quantity is the sum of line item quantities, sent as a string; items
                    // of 2 and 3 give 5.
                    int totalQuantity = 0;
                    for (int i = 0; i < lineItems.size(); i++) {
                        Checkout.LineItem item = lineItems.get(i);
                        totalQuantity += item.quantity;
                    }

                    replyBundle.putString(mContext.getString(AppResources.ResourceIds.total_quantity), String.valueOf(totalQuantity));

                }
                if (!TextUtils.isEmpty(checkOutNew.totalPrice)) {
                    replyBundle.putString(mContext.getString(AppResources.ResourceIds.total_price), checkOutNew.totalPrice);
                }
            }
        } catch (Exception e) {
            // An exception part-way is reported, and the bundle is returned with whatever was
            // added before it.
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return replyBundle;
    }

    private void _handleCustomerAccountRequest(final Message msg) {
        try {
            final Messenger replyTo = msg.replyTo;

            // Fetches customer account settings and replies under code 42; the fetcher also
            // receives the request code and reply target.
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
                                Message reply = Message.obtain(null, 42);
                                // onNext sends only when a reply target exists; onError sends
                                // without that check and catches only RemoteException.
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
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    private void handleGiftCardRequest(Message msg) {
        Bundle bundleMessage = msg.getData();
        if (null != bundleMessage) {
            String tag = bundleMessage.getString("TAG");
            // TAG apply or remove selects the gift card task, which gets the request code, reply
            // target and bundle; other values and a missing bundle send nothing.
            if (tag.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.tag_apply))) {
                new ApplyGiftCardTask(msg.what, msg.replyTo, mContext, bundleMessage).applyGiftCard();
            } else if (tag.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.remove))) {
                new RemoveGiftCardTask(msg.what, msg.replyTo, mContext, bundleMessage).removeGiftCard();
            }
        }
    }

    private void handleCouponRequest(final Message msg) {
        Bundle bundleMessage = msg.getData();
        if (null != bundleMessage) {
            String tag = bundleMessage.getString("TAG");
            // TAG apply or remove selects the coupon task, which gets the request code, reply
            // target and bundle; other values and a missing bundle send nothing.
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
            // TAG init replies with the guest form at once.
            if (operation.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.init))) {
                _handleInitGuestLoginRequest(msg);
            } else if (operation.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.guest_login))) {
                // Offline guest login gets an immediate failure carrying the request's TAG and the
                // check-internet message.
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
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }
            }
        }
    }


    private void _handleInitGuestLoginRequest(Message msg) {
        try {
            // Replies under code 37, the guest login code, with the guest form JSON taken from a
            // string resource under the list key.
            Message reply = Message.obtain(null, 37);
            Bundle replyBundle = new Bundle();
            replyBundle.putBoolean("REQUEST_STATUS", true);
            replyBundle.putString("TAG", mContext.getString(AppResources.ResourceIds.init));
            replyBundle.putString(mContext.getString(AppResources.ResourceIds.list), mContext.getString(AppResources.ResourceIds.guest_login_form_json));
            reply.setData(replyBundle);
            msg.replyTo.send(reply);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    private void _handleNativeLogoutRequest(Message msg) {
        try {
            // Source screen is optional and defaults to an empty string; LogoutTask receives it
            // with the request code and reply target.
            String source = "";
            Bundle bundle = msg.getData();
            if (bundle != null && bundle.containsKey(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_source_screen))) {
                source = bundle.getString(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_source_screen), "");
            }

            new LogoutTask(msg.what, msg.replyTo, mContext, source).logout();
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    private void _handleNativeRegisterRequest(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            // TAG init returns the register form; TAG register submits the form field list when
            // online and replies with the check-internet message when offline. Other TAG values,
            // or a missing bundle, send nothing.
            String operation = bundle.getString("TAG");
            if (operation.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.init))) {
                _handleInitRegisterFormRequest(msg);
            } else if (operation.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.register))) {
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
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }
            }
        }
    }


    //Replies to a register request tagged INIT with the register form json
    private void _handleInitRegisterFormRequest(Message msg) {
        try {
            // Fixed code 20, the register request's code, with the form JSON from a string
            // resource under the list key.
            Message reply = Message.obtain(null, 20);
            Bundle replyBundle = new Bundle();
            replyBundle.putBoolean("REQUEST_STATUS", true);
            replyBundle.putString("TAG", mContext.getString(AppResources.ResourceIds.init));
            replyBundle.putString(mContext.getString(AppResources.ResourceIds.list), mContext.getString(AppResources.ResourceIds.register_form_json));
            reply.setData(replyBundle);
            msg.replyTo.send(reply);

        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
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
            new ErrorReportTask(mContext, e, "shopify", "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handle Banner data request
     *
     * @param msg message with banner data request
     */
    private void _handleBannerDataRequest(Message msg) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // Both flags default to true; BannerDataTask runs unless promo and banner images are both
        // switched off.
        boolean showPromo = sharedPreferences.getBoolean(mContext.getString(AppResources.ResourceIds.tag_show_promo_images_on_home), true);
        boolean showBanner = sharedPreferences.getBoolean(mContext.getString(AppResources.ResourceIds.tag_show_banner_images_on_home), true);

        // With both off, the same failure bundle with SHOW false goes out twice: once under the
        // request's code and once under code 3.
        if (!showPromo && !showBanner) {
            Bundle replyBundle = new Bundle();
            replyBundle.putBoolean("REQUEST_STATUS", false);
            replyBundle.putBoolean("SHOW", false);
            Message reply = Message.obtain(null, msg.what);
            reply.setData(replyBundle);

            Message replyBanner = Message.obtain(null, 3);
            replyBanner.setData(replyBundle);

            try {
                msg.replyTo.send(reply);
                msg.replyTo.send(replyBanner);

            } catch (RemoteException e) {
                new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        } else {
            // BannerDataTask receives the request code and reply target.
            BannerDataTask bannerDataTask = new BannerDataTask(msg.what, msg.replyTo, mContext);
            bannerDataTask.loadBanners();
        }
    }


    private void _handleCartOutOfStockRequest(Message msg) {
        try {
            msg.getData().getStringArrayList(mContext.getString(AppResources.ResourceIds.list));
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Loads categories through BundleLoader and forwards its bundle under the request's code. The
     * config handler also calls this for TAG category, so that reply goes out under code 34.
     */
    private void _handleCategoryResponse(final Message msg) {
        final int id = msg.what;
        final Messenger replyTo = msg.replyTo;
        new BundleLoader(mContext).load().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Bundle>() {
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
                        // On failure the shared category state is reset before replying: the
                        // static failure flag is set, the category list cleared and the loaded
                        // flag turned off.
                        AppDataHandler.categoryLoadFailed = true;
                        AppDataHandler.getCategories().clear();
                        appDataHandler.setCategoriesLoaded(false);
                        try {
                            Message response = Message.obtain(null, id);
                            Bundle bundle = new Bundle();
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
     * Answers screen configuration requests by TAG. The cart_order_details check is a separate if,
     * so after it the else-if chain below is still evaluated. A missing bundle or TAG sends
     * nothing.
     */
    private void _handleConfigRequest(Message msg) {
        try {
            Bundle bundle = msg.getData();
            if (bundle != null && bundle.containsKey("TAG")) {
                String tag = bundle.getString("TAG");

                if (tag.equals(mContext.getResources().getString(ResourceIds.cart_order_details))) {
                    Message response = Message.obtain(null, msg.what);
                    Bundle cartConfig = new Bundle();
                    cartConfig.putString("TAG", mContext.getString(ResourceIds.config));
                    cartConfig.putBoolean("REQUEST_STATUS", true);
                    // cart_order_details is answered with that flag false and the stored
                    // show_filters flag, default false.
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

                    // The home layout list is built only when send_list is true; otherwise the
                    // reply holds only TAG and status.
                    if (bundle.getBoolean("send_list")) {
                        // Home layout settings are the feature with id 24; without that feature
                        // the reply has no list.
                        JSONObject featureObject = CommonFunctions.getInstance(mContext).getFeatureById("24");
                        if (featureObject != null) {
                            ArrayList<LayoutModel> arrayList;
                            JSONArray arrangementArray;
                            PrefStore prefStore = PrefStore.getInstance(mContext);

                            String layoutId = "";


                            if (!featureObject.isNull("layout_id"))
                                layoutId = featureObject.getString("layout_id");
                            // When layout_id equals 33, the cached banner responses and home
                            // product cache are cleared and the first-launch marker stored, while
                            // the cached arrangement is kept. For any other layout_id the cached
                            // arrangement is cleared, so the comparison below finds no cache.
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
                            // Read after the clearing above, so for layouts other than 33 this is
                            // empty.
                            String localArrangement = prefStore.getString("caching", "home_arrangement", "");
                            try {
                                // A missing path leaves the empty array created above.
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

                            arrayList = getArrangementList(arrangementArray);

                            // With no cached arrangement the configured list is sent. With one,
                            // the cached list is sent and, if the configured one differs, it is
                            // added under new_list. Example: cached [A,B] and configured [A,C]
                            // send the list for [A,B], new_list for [A,C] and
                            // is_new_updates_available true.
                            if (TextUtils.isEmpty(localArrangement)) {
                                returnBundle.putSerializable(mContext.getString(ResourceIds.list), arrayList);
                            } else {
                                returnBundle.putSerializable(mContext.getString(ResourceIds.list), getArrangementList(new JSONArray(localArrangement)));
                                if (isNewListAvailable) {
                                    returnBundle.putSerializable("new_list", arrayList);
                                }
                            }
                            returnBundle.putBoolean("is_new_updates_available", isNewListAvailable);
                            // A non-empty configured arrangement becomes the cache for next time;
                            // an empty one that differs from the cache clears it.
                            if (arrangementArray.length() > 0) {
                                prefStore.putString("caching", "home_arrangement", staticArrangement);
                            }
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
                    // More page: contact-us and show-your-love default true, multi-currency
                    // defaults false, and the currency list is added only when multi-currency is
                    // on.
                    boolean isContactUsEnabled = sp.getBoolean(mContext.getString(ResourceIds.tag_showContactUs), true);
                    boolean isShowYourLove = sp.getBoolean(mContext.getString(ResourceIds.tag_show_love), true);
                    returnBundle.putBoolean(mContext.getString(ResourceIds.is_show_your_love), isShowYourLove);
                    boolean isMultiCurrency = sp.getBoolean(mContext.getString(ResourceIds.tag_multi_currency), false);
                    returnBundle.putBoolean(mContext.getString(ResourceIds.tag_multi_currency), isMultiCurrency);
                    if (isMultiCurrency) {
                        returnBundle.putString(mContext.getString(ResourceIds.tag_multi_currency_list), sp.getString(mContext.getString(ResourceIds.tag_multi_currency_list), ""));
                    }
                    String title = sp.getString(mContext.getString(ResourceIds.tag_more_title), "");
                    String infoTitle = sp.getString(mContext.getString(ResourceIds.tag_info_title), "");
                    String showYourLoveTitle = sp.getString(mContext.getString(ResourceIds.tag_show_love_title), "");
                    String contactUsTitle = sp.getString(mContext.getString(ResourceIds.tag_showContactUs_title), "");
                    // Titles stored as the literal text null are left out of the reply.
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
                    // Cart integrations come from the cart feature's
                    // elements_json.integrations.arrangement; any parse error is swallowed and the
                    // reply then lacks the integrations list.
                    JSONObject featureObject = CommonFunctions.getInstance(mContext).getFeatureById(mContext.getString(ResourceIds.config_shop_cart));

                    if (featureObject != null) {
                        try {
                            JSONObject integrationsObject = featureObject.getJSONObject("elements_json").getJSONObject("integrations");
                            if (integrationsObject.has("name")) {
                                returnBundle.putString(mContext.getResources().getString(ResourceIds.title), integrationsObject.getString("name"));
                            }
                            JSONArray arrangementArray = integrationsObject.getJSONArray("arrangement");
                            ArrayList<IntegrationsModel> arrayList = new ArrayList<>();
                            for (int i = 0; i < arrangementArray.length(); i++) {
                                JSONObject impObject = arrangementArray.getJSONObject(i);

                                String type = impObject.getString("type");
                                // A note_attributes entry expands into one model per nested
                                // integration, added without any show check; local_delivery ones
                                // also get their time slot URL and use name as id.
                                if (type.equals("note_attributes")) {
                                    JSONArray subArray = impObject.getJSONArray("integrations");
                                    for (int j = 0; j < subArray.length(); j++) {
                                        IntegrationsModel model = new IntegrationsModel();
                                        JSONObject subObj = subArray.getJSONObject(j);

                                        if (subObj.has("required"))
                                            model.setRequired(subObj.getBoolean("required"));
                                        String subType = subObj.getString("type");
                                        model.setType(subType);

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
                                    // Other entries need a boolean show; only shown ones are
                                    // added. A text entry stores its line count, 3 when
                                    // no_of_lines is absent, and every shown entry needs a label.
                                    boolean show = impObject.getBoolean("show");
                                    if (show) {
                                        IntegrationsModel model = new IntegrationsModel();
                                        if (impObject.has("required"))
                                            model.setRequired(impObject.getBoolean("required"));

                                        model.setType(type);

                                        if (type.equals("text"))
                                            model.setDetailsObject(
                                                    (impObject.has("no_of_lines")) ? impObject.getInt("no_of_lines") : 3
                                            );

                                        model.setLabel(impObject.getString("label"));

                                        arrayList.add(model);
                                    }
                                }
                            }


                            // The integrations key is present only when at least one model was
                            // built.
                            if (arrayList.size() > 0) {
                                returnBundle.putSerializable(mContext.getString(ResourceIds.integrations), arrayList);
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }

                    returnBundle.putBoolean("REQUEST_STATUS", true);
                    // Coupons are reported off for the cart.
                    returnBundle.putBoolean(mContext.getResources().getString(ResourceIds.coupon), false);
                    response.setData(returnBundle);
                    msg.replyTo.send(response);
                } else if (tag.equals(mContext.getResources().getString(ResourceIds.tag_analytics_pdp))) {
                    Message response = Message.obtain(null, msg.what);
                    Bundle returnBundle = new Bundle();
                    JSONObject resultJson = new JSONObject();
                    returnBundle.putBoolean("REQUEST_STATUS", true);

                    SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                    // PDP config: shipping-charge, more-info and buy-now flags, each default true,
                    // go into a JSON string under config.
                    boolean displayShippingCharge = sp.getBoolean(mContext.getString(ResourceIds.tag_displayShppingCharges), true);
                    boolean showMore = sp.getBoolean(mContext.getString(ResourceIds.tag_moreInfoFromPDP), true);
                    boolean showBuyNow = sp.getBoolean(mContext.getString(ResourceIds.show_buy_now), true);
                    resultJson.put(mContext.getString(ResourceIds.shipping_charge), displayShippingCharge);
                    resultJson.put(mContext.getString(ResourceIds.is_more_section), showMore);
                    resultJson.put(mContext.getString(ResourceIds.show_buy_now), showBuyNow);

                    if (AppConfig.PersonalizerConfig.enabled) {
                        // With the personalizer enabled, shown arrangement entries from the
                        // response stored under the PDP analytics key plus a fixed suffix become
                        // integration models; a malformed response is ignored.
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
                    // Category config is answered by the category load itself, under this
                    // request's code.
                    _handleCategoryResponse(msg);
                } else if (tag.equals(mContext.getResources().getString(ResourceIds.search))) {
                    Message response = Message.obtain(null, msg.what);
                    Bundle returnBundle = new Bundle();
                    returnBundle.putString("TAG", mContext.getString(ResourceIds.config));
                    SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                    // Search integration JSON is stored under integrations plus search; one
                    // enabled provider object with a non-null url becomes a single
                    // IntegrationsModel carrying that url.
                    String searchAniseLoc = sp.getString(mContext.getString(ResourceIds.integrations) + mContext.getString(ResourceIds.search), "");
                    if (!TextUtils.isEmpty(searchAniseLoc)) {
                        try {
                            JSONObject integrationsJSON = new JSONObject(searchAniseLoc);
                            if (integrationsJSON.has("searchanise")) {
                                JSONObject filterObject = integrationsJSON.getJSONObject("searchanise");
                                if (filterObject.getBoolean("enabled")) {
                                    if (!filterObject.isNull("url")) {
                                        IntegrationsModel model = new IntegrationsModel();
                                        model.setType("searchanise");
                                        model.setDetailsObject(filterObject.getString("url"));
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
                    // Checkout config mirrors the PDP branch but adds no flags, so config holds an
                    // empty JSON object.
                    returnBundle.putBoolean("REQUEST_STATUS", true);

                    SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

                    if (AppConfig.PersonalizerConfig.enabled) {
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
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName())
                    .execute();
        }
    }

    /**
     * Turns an arrangement JSON array into home LayoutModels in array order. Each model gets
     * position, limit, type, id, layout_id and name, then content by type: banner lists, staggered
     * sub-layouts, or products rebuilt from the CartManager cache that the layout loaders fill. An
     * exception stops the loop and returns the models built so far.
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
                int limit = 0;
                // Limit and original limit both start from the entry's limit, 0 when absent; later
                // steps may lower the limit but keep the original.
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
                switch (type) {
                    case "banner":
                        // Banner limit caps at the number of shown banners that getBannerList
                        // returns.
                        model.setList(getBannerList(mUtility, parser, jsonObject));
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
                    case "staggered":
                        ArrayList<LayoutModel> staggeredArray = new ArrayList<>();
                        // Each data entry becomes its own sub-layout with a banner list; the outer
                        // model holds them as its generic object.
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int m = 0; m < data.length(); m++) {
                            JSONObject object = data.getJSONObject(m);
                            LayoutModel data_model = new LayoutModel();
                            // An entry without its own limit keeps the last limit read
                            if (!object.isNull("limit")) {
                                limit = object.getInt("limit");
                            }
                            // Example: entries with limits 4, none and 2 get 4, 4 and 2, each then
                            // capped at its banner count.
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
                        // Products cached under the plain id are reordered by
                        // Utility.sortProductsByIds. The limit shrinks to the product count only
                        // when some products exist, so an empty cache keeps the configured limit.
                        ArrayList<ProductModel> productModels = parser.parseProductList(manager.getLayoutProducts(id), mContext.getString(AppResources.ResourceIds.source_screen_home));
                        if (productModels != null) {
                            ArrayList<ProductModel> productModelList = Utility.sortProductsByIds(id, productModels);
                            model.setProductModel(productModelList);
                            int productSize = productModelList.size();
                            if (model.getLimit() > productSize && productSize > 0) {
                                model.setLimit(productSize);
                            }
                        }
                        break;
                    case "productcollection":
                        // Collection layouts carry a CategoryModel with the id, empty tags and
                        // optional sort type, which _handleCategoryProductRequest loads later;
                        // cached products from that load are restored here.
                        CategoryModel cm = new CategoryModel();
                        cm.setCategory_id(id);
                        cm.setTags("");
                        if (!jsonObject.isNull("sort_type")) {
                            cm.setSortOrder(jsonObject.getString("sort_type"));
                        }
                        model.setCategoryModel(cm);
                        ArrayList<ProductModel> productModelsCollection = parser.parseProductList(manager.getLayoutProducts(id), mContext.getString(AppResources.ResourceIds.source_screen_home));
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
                    case "limespot":
                        String endPoint = "";
                        // end_point, when present, becomes the generic object; with an empty id
                        // the cache key suffix is its string form, matching the key
                        // _handleIntegrationsRequest writes. With neither id nor end_point the
                        // suffix is the text null.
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
                        if (TextUtils.isEmpty(id)) {
                            id = String.valueOf(model.getGeneric_object());
                        }
                        ArrayList<ProductModel> arrayList = parser.parseProductList(manager.getLayoutProducts(model.getType() + id), mContext.getString(AppResources.ResourceIds.source_screen_home));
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
     * Builds the visible banners from one entry's data array. Entries without image_url, entries
     * whose end_time has passed and entries without show true are left out. An exception stops the
     * loop and returns the banners built so far.
     */
    private ArrayList<BannerModel> getBannerList(Utility mUtility, ProductParser parser, JSONObject object) {
        ArrayList<BannerModel> array = new ArrayList<>();
        try {
            JSONArray data = object.getJSONArray("data");
            // position counts only banners actually added, while a category banner's CategoryModel
            // position uses the raw index j; with the first entry hidden, the second gets banner
            // position 0 and category position 1.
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
                    String start_time = "";
                    if (!jsonObject.isNull("start_time")) {
                        start_time = jsonObject.getString("start_time");
                        bannerModel.setStart_time(start_time);
                    }
                    // end_time is read as epoch milliseconds. Formatting it in GMT and parsing it
                    // back drops the milliseconds, and the banner is skipped once the current time
                    // is past that moment; a value that is not a number keeps the banner.
                    if (!jsonObject.isNull("end_time")) {
                        String end_time = jsonObject.getString("end_time");
                        bannerModel.setEnd_time(end_time);
                        if (!TextUtils.isEmpty(end_time)) {
                            // Skip banners whose end time has already passed
                            try {
                                DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                                TimeZone gmt = TimeZone.getTimeZone("GMT");
                                formatter.setTimeZone(gmt);
                                String dateFormatted = formatter.format(Long.parseLong(end_time));
                                Date endDate = formatter.parse(dateFormatted);
                                Calendar cal = Calendar.getInstance(gmt);
                                Date dateNow = cal.getTime();
                                if (dateNow.after(endDate)) {
                                    continue;
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    }
                    boolean showBanner = false;
                    if (!jsonObject.isNull("show")) {
                        showBanner = jsonObject.getBoolean("show");
                    }
                    if (showBanner) {
                        bannerModel.setPosition(position);
                        ++position;
                        // Category and sub-category links get a CategoryModel whose id is the
                        // banner id; a relative image path is prefixed with the shop URL, while
                        // http and https URLs are kept as they are.
                        if (type_of_banner.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.category)) ||
                                type_of_banner.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.sub_categories))) {
                            CategoryModel categoryModel = new CategoryModel();
                            categoryModel.setCategory_id(banner_id);
                            categoryModel.setCategory_name(banner_name);
                            categoryModel.setIsAvailable(true);
                            categoryModel.setPosition(j);
                            categoryModel.setSortOrder(sort_order);
                            if (image_url.startsWith("http://") || image_url.startsWith("https://")) {
                                bannerModel.setBanner_url(image_url);
                            } else {
                                bannerModel.setBanner_url(mUtility.getShop_url() + image_url);
                            }
                            // The entry's url is handed to ProductParser.applyTagsToCategory to
                            // set the category's tags.
                            parser.applyTagsToCategory(categoryModel, url);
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
     * Address operations by TAG. A guest email in the bundle switches list, add, update and delete
     * to AddressRequest with that email; without it the logged-in path is used. A missing bundle
     * gets a failure reply, an unknown TAG gets nothing.
     */
    private void _handleAddressRequest(final Message msg) {
        Bundle content = msg.getData();
        if (content != null) {
            String email = "";
            // This local TAG holds the operation and hides the class's log tag field for the rest
            // of the method.
            String TAG = content.getString("TAG");
            if (content.containsKey(mContext.getString(AppResources.ResourceIds.guest_email))) {
                email = content.getString(mContext.getString(AppResources.ResourceIds.guest_email));
            }
            if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.list))) {
                try {
                    // List without a guest email fetches the saved addresses; with one,
                    // AddressRequest gets a model carrying only the email.
                    if (TextUtils.isEmpty(email)) {
                        new AddressListRequest(msg.what, msg.replyTo, mContext, TAG).start();
                    } else {
                        AddressModel requestModel = new AddressModel();
                        requestModel.setEmail(email);
                        new AddressRequest(msg.what, msg.replyTo, mContext, requestModel, TAG).start();
                    }
                } catch (Exception ignore) {
                    ErrorReportTask task = new ErrorReportTask(mContext, ignore, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                    task.execute();
                }
                return;
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.add)) || TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.tag_update)) || TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.delete))) {
                try {
                    if (TextUtils.isEmpty(email)) {
                        // Without a guest email the stored default address is sent, not an address
                        // from the request bundle.
                        AddressModel requestModel = appDataHandler.getDefaultAddress();
                        new DefaultAddressRequest(msg.what, msg.replyTo, mContext, requestModel, TAG).start();

                    } else {
                        AddressModel requestModel = (AddressModel) content.getSerializable(mContext.getResources().getString(AppResources.ResourceIds.address_model));
                        new AddressRequest(msg.what, msg.replyTo, mContext, requestModel, TAG).start();
                    }
                } catch (Exception ignore) {
                    ErrorReportTask task = new ErrorReportTask(mContext, ignore, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                    task.execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.config))) {
                try {
                    Message message = Message.obtain(null, msg.what);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", true);
                    data.putString("TAG", mContext.getString(AppResources.ResourceIds.config));
                    // Address config allows both editing and removing, sent as a JSON string under
                    // config.
                    JSONObject error = new JSONObject();
                    error.put(mContext.getString(AppResources.ResourceIds.my_address_edit_avail), true);
                    error.put(mContext.getString(AppResources.ResourceIds.my_address_remove_avail), true);
                    data.putString(mContext.getString(AppResources.ResourceIds.config), error.toString());
                    message.setData(data);
                    msg.replyTo.send(message);
                } catch (Exception ignore) {
                    ErrorReportTask task = new ErrorReportTask(mContext, ignore, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                    task.execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.ResourceIds.countries))) {
                try {
                    Message message = Message.obtain(null, msg.what);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", true);
                    data.putString("TAG", TAG);
                    // Countries, states and cities are each answered with an empty list and a
                    // success status.
                    data.putSerializable(mContext.getString(AppResources.ResourceIds.countries), new ArrayList<>());
                    message.setData(data);
                    msg.replyTo.send(message);

                } catch (Exception ignore) {
                    ErrorReportTask task = new ErrorReportTask(mContext, ignore, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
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
                    ErrorReportTask task = new ErrorReportTask(mContext, ignore, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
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
                    ErrorReportTask task = new ErrorReportTask(mContext, ignore, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                    task.execute();
                }
            }
        } else {
            try {
                // The local variable is named Message, so the class is reached through its full
                // name android.os.Message here.
                Message Message = android.os.Message.obtain(null, msg.what);
                Bundle data = new Bundle();
                data.putBoolean("REQUEST_STATUS", false);
                Message.setData(data);
                msg.replyTo.send(Message);

            } catch (Exception ignore) {
                ErrorReportTask task = new ErrorReportTask(mContext, ignore, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                task.execute();
            }
        }

    }

    private void _handleConfigShippingChargeRequest(final Message msg) {
        try {
            Message message = Message.obtain(null, msg.what);
            Bundle data = new Bundle();
            JSONObject error = new JSONObject();

            data.putBoolean("REQUEST_STATUS", true);
            SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            // Both flags default to true and are sent as a JSON string under config.
            boolean showShippingCharges = sp.getBoolean(mContext.getString(AppResources.ResourceIds.tag_displayShppingCharges), true);
            boolean showMoreInfo = sp.getBoolean(mContext.getString(AppResources.ResourceIds.tag_moreInfoFromPDP), true);
            error.put(mContext.getString(AppResources.ResourceIds.shipping_charge), showShippingCharges);
            error.put(mContext.getString(AppResources.ResourceIds.is_more_section), showMoreInfo);
            data.putString(mContext.getString(AppResources.ResourceIds.config), error.toString());
            message.setData(data);
            msg.replyTo.send(message);
        } catch (Exception ignore) {
            ErrorReportTask task = new ErrorReportTask(mContext, ignore, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
            task.execute();
        }
    }

    private void _handlePaymentSuccessRequest(final Message msg) {
        Bundle content = msg.getData();

        try {
            Message message = Message.obtain(null, msg.what);
            Bundle data = new Bundle();
            final JSONObject error = new JSONObject();
            data.putBoolean("REQUEST_STATUS", true);
            data.putString("TAG", mContext.getString(AppResources.ResourceIds.config));
            Utility mUtility = Utility.getInstance(mContext);
            // Amount due is added only when both SDK keys are set, read from the current
            // checkout's totalPrice.
            if (!TextUtils.isEmpty(mUtility.get_Sdk_api_key()) && !TextUtils.isEmpty(mUtility.get_Sdk_App_ID())) {
                String totalPrice = SDKUtility.getInstance(mContext).getCheckoutNew().totalPrice;
                error.put(mContext.getString(AppResources.ResourceIds.payment_due), totalPrice);
            }
            SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            // Track order is offered only to logged-in users, using the stored flag with default
            // false.
            if (mUtility.IsUserLoggedIn()) {
                boolean show_track_order = sp.getBoolean(mContext.getString(AppResources.ResourceIds.tag_showTrackOrder), false);
                error.put(mContext.getString(AppResources.ResourceIds.track_order_status), show_track_order);
            } else {
                error.put(mContext.getString(AppResources.ResourceIds.track_order_status), false);
            }
            // A failure message in the request gives an immediate failure title and message, still
            // with REQUEST_STATUS true.
            if (content.containsKey(mContext.getString(AppResources.ResourceIds.tag_payment_failure))) {
                error.put(mContext.getString(AppResources.ResourceIds.message), content.getString(mContext.getString(AppResources.ResourceIds.tag_payment_failure)));
                error.put(mContext.getString(AppResources.ResourceIds.title), mContext.getString(AppResources.ResourceIds.title_payment_fail));
                data.putString(mContext.getString(AppResources.ResourceIds.config), error.toString());
                message.setData(data);
                msg.replyTo.send(message);

            } else {
                if (!TextUtils.isEmpty(mUtility.get_Sdk_api_key()) && !TextUtils.isEmpty(mUtility.get_Sdk_App_ID())) {
                    // With both SDK keys, AdminRequest receives the partly built JSON and sends
                    // the reply itself; without them the thank-you texts are added here.
                    new AdminRequest(msg.what, msg.replyTo, mContext, error, true).execute();

                } else {
                    error.put(mContext.getString(AppResources.ResourceIds.message), mContext.getString(AppResources.ResourceIds.payment_success));
                    error.put(mContext.getString(AppResources.ResourceIds.title), mContext.getString(AppResources.ResourceIds.title_thank_you));
                    data.putString(mContext.getString(AppResources.ResourceIds.config), error.toString());
                    message.setData(data);
                    msg.replyTo.send(message);
                }
            }
        } catch (Exception ignore) {
            ErrorReportTask task = new ErrorReportTask(mContext, ignore, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
            task.execute();
        }
    }

    private void _handleProductTitleRequest(Message message) {
        try {
            // Chooses the featured label when get_featured_title is true, the all-products label
            // otherwise, and sends it inside a JSON string under config.
            boolean isFeaturedProduct = message.getData().getBoolean(mContext.getString(ResourceIds.get_featured_title), false);
            int what = message.what;
            Messenger messenger = message.replyTo;
            Message m = Message.obtain(null, what);
            Bundle data = new Bundle();
            data.putBoolean("REQUEST_STATUS", true);
            data.putString("TAG", mContext.getString(ResourceIds.config));
            JSONObject config = new JSONObject();
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

            sharedPreferences.getBoolean(mContext.getString(ResourceIds.tag_featured_products), true);

            if (isFeaturedProduct) {
                String productLabel = sharedPreferences.getString(mContext.getString(ResourceIds.tag_feature_product_label), "");
                config.put(mContext.getString(ResourceIds.message), productLabel);
            } else {
                String productLabel = sharedPreferences.getString(mContext.getString(ResourceIds.tag_all_product_label), "");
                config.put(mContext.getString(ResourceIds.message), productLabel);
            }
            data.putString(mContext.getString(ResourceIds.config), config.toString());
            m.setData(data);
            messenger.send(m);
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "",
                    this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Computes subtotal and discount rows from the in-memory cart and replies under code 27. It
     * reuses the request bundle for the reply, so the caller's keys come back with the rows. Cart
     * update and delete also call it, sending this reply after their code 9 reply.
     */
    private void handleOrderDetailRequest(Message message) {
        try {
            Bundle data = message.getData();
            if (data != null) {
                Message m = Message.obtain(null, 27);

                data.getString("TAG");
                try {
                    ArrayList<ShoppingCartItem> shoppingCart = appDataHandler.getCartItems();
                    ArrayList<OrderDetailsItemModel> itemList = new ArrayList<>();
                    itemList.clear();

                    OrderDetailsItemModel subTotal = new OrderDetailsItemModel();
                    OrderDetailsItemModel discount = new OrderDetailsItemModel();
                    subTotal.setName(mContext.getString(ResourceIds.sub_total_text));
                    discount.setName(mContext.getString(ResourceIds.discount));
                    discount.setIsAdd(false);
                    subTotal.setIsAdd(true);

                    float totalAmt = 0;
                    float totalCompareAtPrice = 0;
                    float totalDiscountAmt = 0;

                    if (shoppingCart != null && shoppingCart.size() > 0) {

                        Utility utility = Utility.getInstance(mContext);

                        for (int val = 0; val < shoppingCart.size(); val++) {
                            try {
                                Variant variant = null;

                                ShoppingCartItem item = shoppingCart.get(val);

                                // The lookup by index is skipped when the index is out of range;
                                // the price comes from the id-based lookup.
                                if (item.getVariantIndex() < item.getProduct().getVariantList().size())
                                    variant = item.getProduct().getVariantList().get(item.getVariantIndex());
                                Variant currentVariant = utility.getVariantByVariantId(
                                        item.getVariant_id(), item.getProduct().getVariantList());

                                // Each item adds quantity times price, and its compare-at total
                                // uses the original price only when it is above the price.
                                // Example: quantity 2, price 8, original 10 adds 16 and 20;
                                // original 0 adds 16 and 16.
                                float price = currentVariant.getPrice();
                                totalAmt = totalAmt + (item.getQuantity() * price);

                                float compare_price = currentVariant
                                        .getOriginal_price();

                                if (compare_price > 0 && compare_price > price) {
                                    totalCompareAtPrice = totalCompareAtPrice + (item.getQuantity() * compare_price);
                                } else {
                                    totalCompareAtPrice = totalCompareAtPrice + (item.getQuantity() * price);
                                }

                            } catch (Exception ex) {
                                // A failed item is reported and skipped; the flag set here makes
                                // the final reply a failure while it still carries the rows.
                                data.putBoolean("REQUEST_STATUS", false);
                                ex.printStackTrace();
                                new ErrorReportTask(mContext, ex, AppConfig.config
                                        .getApp_id(), "", this.getClass().getSimpleName()).execute();
                            }
                        }

                        // Subtotal shows the compare-at total and discount the gap when the
                        // compare-at total is larger. Example: totals 16 and 20 give subtotal 20
                        // and discount 4; equal totals give discount 0.
                        if (totalCompareAtPrice > totalAmt) {
                            totalDiscountAmt = totalCompareAtPrice - totalAmt;
                        } else {
                            totalDiscountAmt = 0;
                        }
                        if (totalCompareAtPrice > totalAmt) {
                            subTotal.setAmount(totalCompareAtPrice);
                        } else {
                            subTotal.setAmount(totalAmt);
                        }

                        discount.setAmount(totalDiscountAmt);
                        itemList.add(subTotal);
                        itemList.add(discount);
                    } else {
                        // An empty cart still gets both rows, each at 0.
                        subTotal.setAmount(0);
                        discount.setAmount(0);
                        itemList.add(subTotal);
                        itemList.add(discount);
                    }
                    data.putSerializable(mContext.getString(ResourceIds.list), itemList);
                    data.putString("TAG", mContext.getString(ResourceIds.list));
                    // A cart item that failed above has set REQUEST_STATUS false already.
                    data.putBoolean("REQUEST_STATUS", data.getBoolean("REQUEST_STATUS", true));
                    m.setData(data);
                    message.replyTo.send(m);


                } catch (Exception ex) {
                    new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "",
                            this.getClass().getSimpleName()).execute();
                }

            } else {
                try {
                    int what = message.what;
                    Message msg = Message.obtain(null, what);
                    Bundle b = new Bundle();
                    b.putBoolean("REQUEST_STATUS", false);
                    msg.setData(b);
                    message.replyTo.send(msg);
                } catch (Exception ex) {
                    new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "",
                            this.getClass().getSimpleName()).execute();
                }

            }
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "",
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds contact details from the cached shop response. Without a cached response it falls
     * back to _handleShopRequest, whose reply carries only a status.
     */
    private void handleContactUsRequest(Message message) {
        try {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            String shopInfo = sharedPreferences.getString("SHOP_RESPONSE", "");
            if (!TextUtils.isEmpty(shopInfo)) {
                int what = message.what;
                Messenger messenger = message.replyTo;
                Message m = Message.obtain(null, what);
                Bundle data = new Bundle();
                try {
                    JSONObject jsonObject = new JSONObject(shopInfo);
                    JSONObject shopObject = jsonObject.getJSONObject("shop");

                    String phoneNumber = "";
                    if (!shopObject.isNull("phone")) {
                        phoneNumber = shopObject.getString("phone");
                    }

                    String address = "";
                    if (!shopObject.isNull("address1")) {
                        address = shopObject.getString("address1");
                    }

                    if (!shopObject.isNull("city")) {
                        // Address parts are joined with <br> breaks, the zip after a space on the
                        // city line; without address1 the text begins with <br>.
                        address = address + "<br>" + shopObject.getString("city");
                    }

                    if (!shopObject.isNull("zip")) {
                        address = address + " " + shopObject.getString("zip");
                    }

                    if (!shopObject.isNull("province")) {
                        address = address + "<br>" + shopObject.getString("province");
                    }

                    if (!shopObject.isNull("country_name")) {
                        address = address + "<br>" + shopObject.getString("country_name");
                    }

                    JSONObject object = new JSONObject();
                    if (!TextUtils.isEmpty(address)) {
                        object.put(mContext.getResources().getString(ResourceIds.contact_address), address);
                    }
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        object.put(mContext.getResources().getString(ResourceIds.contact_number), phoneNumber);
                    }
                    data.putBoolean("REQUEST_STATUS", true);
                    // The details JSON, holding only non-empty address and phone keys, travels
                    // under TAG.
                    data.putString("TAG", object.toString());

                } catch (Exception e) {
                    data.putBoolean("REQUEST_STATUS", false);
                    new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "",
                            this.getClass().getSimpleName()).execute();
                }
                m.setData(data);
                messenger.send(m);

            } else {

                _handleShopRequest(message);

            }

        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "",
                    this.getClass().getSimpleName()).execute();
        }
    }

    public void _handleCustomCollectionWithCategoryRequest(final Message message) {
        ConfigLoader.log(TAG, "CUSTOM_COLLECTION_REQUEST");
        final int what = message.what;
        final Messenger messenger = message.replyTo;

        // CustomCollectionLoader receives the request code and reply target.
        CustomCollectionLoader customCollectionLoader = new CustomCollectionLoader(what, messenger, mContext);
        customCollectionLoader.load();
    }

    public void _handleSmartCollectionWithCategoryRequest(final Message message) {

        ConfigLoader.log(TAG, "SMART_COLLECTION_REQUEST");
        final int what = message.what;
        final Messenger messenger = message.replyTo;

        // SmartCollectionLoader receives the request code and reply target.
        SmartCollectionLoader smartCollectionLoader = new SmartCollectionLoader(what, messenger, mContext);
        smartCollectionLoader.load();
    }

    private void _handleShopRequest(Message message) {

        NetworkStatusChecker networkStatusChecker = NetworkStatusChecker.getInstance(mContext);

        // Online requests run ShopInfoLoader and reply with only REQUEST_STATUS; offline requests
        // get an immediate failure.
        if (networkStatusChecker.isConnected()) {
            final int what = message.what;
            final Messenger messenger = message.replyTo;
            ShopInfoLoader shopInfoLoader = new ShopInfoLoader(mContext);
            shopInfoLoader.loadShopInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bundle>() {
                @Override
                public void onSubscribe(Disposable disposable) {
                }

                @Override
                public void onNext(Bundle bundle) {
                    try {
                        int messageWhat = what;
                        Message msg = Message.obtain(null, messageWhat);
                        Bundle data = new Bundle();
                        data.putBoolean("REQUEST_STATUS", true);
                        msg.setData(data);
                        messenger.send(msg);
                    } catch (Exception ignored) {
                    }

                }

                @Override
                public void onError(Throwable e) {
                    try {
                        int messageWhat = what;
                        Message msg = Message.obtain(null, messageWhat);
                        Bundle data = new Bundle();
                        data.putBoolean("REQUEST_STATUS", false);
                        msg.setData(data);
                        messenger.send(msg);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onComplete() {

                }
            });

        } else {

            try {
                int what = message.what;
                Message msg = Message.obtain(null, what);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", false);
                msg.setData(b);
                message.replyTo.send(msg);
            } catch (Exception ex) {
                new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "",
                        this.getClass().getSimpleName()).execute();
            }

        }
    }

    /**
     * Replies from cached policies first, then starts PolicyLoader, which also gets the reply
     * target. With no cache only the loader runs.
     */
    private void _handlePolicyRequest(Message message) {

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        String policiesJsonStr = sharedPreferences.getString("POLICIES_RESPONSE", "");

        try {
            if (!TextUtils.isEmpty(policiesJsonStr)) {
                // Validates the cached policies JSON; throws if it is malformed
                new JSONArray(policiesJsonStr);

                // Code 38 is the policy request's code; bundle_page_container marks the content as
                // policies.
                int policyWhat = 38;
                Message policyMsg = Message.obtain(null, policyWhat);
                Bundle policyBundle = new Bundle();
                try {
                    policyBundle.putString(mContext.getResources().getString(ResourceIds.bundle_page_container), "policies");
                    policyBundle.putBoolean("REQUEST_STATUS", true);
                    policyBundle.putString("TAG", policiesJsonStr);
                    policyMsg.setData(policyBundle);
                    message.replyTo.send(policyMsg);

                    PolicyLoader policyLoader = new PolicyLoader(message.replyTo, mContext);
                    policyLoader.load();

                } catch (Exception e) {
                    // If sending or loading fails after the cached reply was built, a failure
                    // reply goes out with the same bundle.
                    policyBundle.putBoolean("REQUEST_STATUS", false);
                    new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(),
                            "", this.getClass().getSimpleName()).execute();

                    policyMsg.setData(policyBundle);
                    message.replyTo.send(policyMsg);
                }

            } else {

                PolicyLoader policyLoader = new PolicyLoader(message.replyTo, mContext);
                policyLoader.load();

            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(),
                    "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Replies from cached pages if any, then always fetches fresh pages, so the caller can get two
     * replies under code 11: the cached one and the fetched one.
     */
    private void _handlePagesRequest(final Message message) {

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        String pageJsonStr = sharedPreferences.getString("PAGE_RESPONSE", "");

        try {

            if (!TextUtils.isEmpty(pageJsonStr)) {
                JSONArray pageArray = new JSONArray(pageJsonStr);

                int pageWhat = 11;
                Message msg = Message.obtain(null, pageWhat);
                Bundle pageBundle = new Bundle();
                // An empty cached array sends a failure reply before the fetch starts.
                if (pageArray.length() > 0) {
                    try {
                        pageBundle.putString(mContext.getResources().getString(ResourceIds.bundle_page_container), "pages");
                        pageBundle.putBoolean("REQUEST_STATUS", true);
                        pageBundle.putString("TAG", pageArray.toString());
                        msg.setData(pageBundle);
                        message.replyTo.send(msg);
                    } catch (Exception e) {
                        pageBundle.putBoolean("REQUEST_STATUS", false);
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(),
                                "", this.getClass().getSimpleName()).execute();

                        msg.setData(pageBundle);
                        message.replyTo.send(msg);
                    }
                } else {

                    pageBundle.putBoolean("REQUEST_STATUS", false);
                    msg.setData(pageBundle);
                    message.replyTo.send(msg);

                }
            }

            final Messenger messenger = message.replyTo;

            // PageLoader's bundle is forwarded as-is; a failed fetch sends REQUEST_STATUS false.
            PageLoader pageLoader = new PageLoader(mContext);
            pageLoader.fetch()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onNext(Bundle bundle) {
                            try {
                                Message msg = Message.obtain(null, 11);
                                msg.setData(bundle);
                                messenger.send(msg);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message msg = Message.obtain(null, 11);
                                Bundle pageBundle = new Bundle();
                                pageBundle.putBoolean("REQUEST_STATUS", false);
                                msg.setData(pageBundle);
                                messenger.send(msg);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (
                Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "",
                    this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Loads a page of featured collection products through HomeProductLoader, which gets the
     * collection id, sort type, cursor, page number and request bundle.
     */
    private void _handleHomeProductRequest(Message message) {
        try {
            Bundle data = message.getData();
            if (data != null) {
                data.getBoolean(mContext.getString(ResourceIds.tag_featured_products), true);
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                String collectionId = sharedPreferences.getString(mContext.getString(ResourceIds.tag_feature_collection_id), "");
                String sortType = sharedPreferences.getString(mContext.getString(ResourceIds.tag_feature_collection_sort_type), "");
                String tag = data.getString("TAG");
                // TAG holds the last loaded page number and this request asks for the next: TAG 2
                // gives page 3, a missing TAG gives page 1. A non-numeric TAG throws and is
                // reported without a reply.
                int page_no = 0;
                if (!TextUtils.isEmpty(tag)) {
                    page_no = Integer.parseInt(tag);
                }
                page_no = page_no + 1;
                String cursor = "";

                // From page 2 on, the cursor is that of the last product already shown, passed
                // under the list key; page 1 starts with an empty cursor.
                if (data.containsKey(mContext.getString(ResourceIds.list)) && page_no > 1) {
                    ArrayList<ProductModel> productsList = (ArrayList<ProductModel>) data.getSerializable(mContext.getString(ResourceIds.list));

                    if (productsList != null && productsList.size() > 0) {
                        ProductModel item = productsList.get(productsList.size() - 1);
                        cursor = item.getCursor();
                    }
                }

                data.putString(mContext.getString(ResourceIds.tag_analytics_macro_source_screen),
                        mContext.getString(ResourceIds.source_screen_home));

                HomeProductLoader loader = new HomeProductLoader(message.what, message.replyTo, mContext, collectionId, cursor,
                        String.valueOf(page_no), data, sortType);
                loader.load();
            }
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "",
                    this.getClass().getSimpleName()).execute();
        }
    }

    private void _handleCategoryTopBannerRequest(Message message) {

        // Both branches answer with REQUEST_STATUS false and nothing else.
        if (message.getData() != null) {
            try {

                int what = message.what;
                Message msg = Message.obtain(null, what);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", false);
                msg.setData(b);
                message.replyTo.send(msg);

            } catch (Exception ex) {
                new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "",
                        this.getClass().getSimpleName()).execute();
            }
        } else {
            try {
                int what = message.what;
                Message m = Message.obtain(null, what);
                Bundle data = new Bundle();
                data.putBoolean("REQUEST_STATUS", false);
                m.setData(data);
                message.replyTo.send(m);
            } catch (Exception ex) {
                new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "",
                        this.getClass().getSimpleName()).execute();
            }
        }
    }


    /**
     * Loads a page of category products by one of three paths: a filtered query when filters
     * select values, a collection handle when the category has a handle but no id, or the category
     * id otherwise. Success replies carry the product list, the next-page token under TAG and
     * products_end.
     */
    private void _handleProductRequest(final Message msg) {

        Bundle bundle = msg.getData();
        if (bundle != null) {
            // ID, SORT_ORDER and TAG give the category id, sort order and page token.
            String id = bundle.getString("ID");
            String sort = bundle.getString("SORT_ORDER");
            String token = bundle.getString("TAG");

            CategoryModel categoryModel = (CategoryModel) bundle.getSerializable(mContext.
                    getString(AppResources.ResourceIds.categorymodel));

            bundle.putString(mContext.getString(AppResources.ResourceIds.
                            tag_analytics_macro_source_screen),
                    mContext.getString(AppResources.ResourceIds.source_screen_plp));

            final Messenger replyTo = msg.replyTo;
            final int replyMessageId = msg.what;

            String queryToAdd = "";
            if(bundle.containsKey(mContext.getString(AppResources.ResourceIds.filter))){
                ArrayList<FilterModel> filter_model = (ArrayList<FilterModel>) bundle.getSerializable(mContext.getString(AppResources.ResourceIds.filter));

                if(filter_model!=null) {
                    for (int i = 0; i < filter_model.size(); i++) {
                        FilterModel filterModel = filter_model.get(i);
                        // Only filters reporting a positive selected count add a clause; values in
                        // one filter join with OR and filters join with AND. Example: color red
                        // and blue plus size M give (color==red OR color==blue) AND (size==M).
                        if(filterModel.getValues_selected_count()>0) {
                            if (filterModel.getSelectedValues().size() > 0) {
                                String propertyQuery = "";
                                for (int j = 0; j < filterModel.getSelectedValues().size(); j++) {
                                    FilterValueModel filterValue = filterModel.getSelectedValues().get(j);
                                    if (!TextUtils.isEmpty(propertyQuery))
                                        propertyQuery += " OR ";
                                    propertyQuery += filterValue.getId() + "==" + filterValue.getValue();
                                }
                                if (!TextUtils.isEmpty(queryToAdd))
                                    queryToAdd += " AND ";
                                queryToAdd += "(" + propertyQuery + ")";
                            } else {
                                // A counted filter with no selected values falls back to its
                                // required values; without a values list it adds the empty clause
                                // ().
                                if (filterModel.getValues() != null) {
                                    String propertyQuery = "";
                                    for (int j = 0; j < filterModel.getValues().size(); j++) {
                                        FilterValueModel filterValue = filterModel.getValues().get(j);
                                        if (filterValue.isRequired()) {
                                            if (!TextUtils.isEmpty(propertyQuery))
                                                propertyQuery += " OR ";
                                            propertyQuery += filterValue.getId() + "==" + filterValue.getValue();
                                        }
                                    }
                                    if (!TextUtils.isEmpty(queryToAdd))
                                        queryToAdd += " AND ";
                                    queryToAdd += "(" + propertyQuery + ")";
                                } else {
                                    if (!TextUtils.isEmpty(queryToAdd))
                                        queryToAdd += " AND ";
                                    queryToAdd += "()";
                                }
                            }
                        }
                    }
                }
            }

            // The filtered path runs only when at least one clause was built. It needs
            // categoryModel and the "app_details" JSON; if either is null or invalid, the catch
            // below answers REQUEST_STATUS false.
            if(!TextUtils.isEmpty(queryToAdd)){
                try{

                    SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                    String filter_category_key = sharedPreferences.getString(mContext.getString(AppResources.ResourceIds.filters_collection_key),"");
                    // Limits the query to the category through the stored collection key; key k
                    // and category 42 append AND (k ==42).
                    queryToAdd = queryToAdd + " AND (" + filter_category_key + " ==" +categoryModel.getCategory_id() + ")";

                    String app_details = bundle.getString("app_details");
                    JSONObject jsonObject = new JSONObject(app_details);

                    FilteredProductsRequest loader= new FilteredProductsRequest(
                            mContext,jsonObject,mContext.getString(AppResources.ResourceIds.source_screen_plp),
                            token,sort,queryToAdd);
                    loader.buildObservable().
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribeOn(Schedulers.io()).
                            subscribe(new Observer<Bundle>(){
                                @Override
                                public void onSubscribe(Disposable disposable) {

                                }
                                @Override
                                public void onNext(Bundle bundle) {
                                    try {

                                        Message reply = Message.obtain(null, replyMessageId);
                                        reply.setData(bundle);
                                        replyTo.send(reply);

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                @Override
                                public void onError(Throwable e) {

                                    try {

                                        Message reply = Message.obtain(null, replyMessageId);
                                        Bundle bundle = new Bundle();
                                        bundle.putString(mContext.getString(AppResources.ResourceIds.status),
                                                "no_api_call");
                                        bundle.putString(mContext.getString(AppResources.ResourceIds.message),
                                                        mContext.getString(AppResources.ResourceIds.no_prod_for_category));
                                        bundle.putBoolean("REQUEST_STATUS", false);
                                        reply.setData(bundle);
                                        replyTo.send(reply);

                                    }catch (Exception exc){
                                        exc.printStackTrace();
                                    }
                                }
                                @Override
                                public void onComplete() {


                                }
                            });

                }catch (Exception e){
                    try {
                        Message reply = Message.obtain(null, replyMessageId);
                        Bundle failure = new Bundle();
                        failure.putBoolean("REQUEST_STATUS", false);
                        reply.setData(failure);
                        replyTo.send(reply);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }

            }
            else if(categoryModel != null && TextUtils.isEmpty(categoryModel.getCategory_id()) && !TextUtils.isEmpty(categoryModel.getHandle())){
                // Collections known only by handle load through CollectionProductsLoader with the
                // page token.
                CollectionProductsLoader loader = new CollectionProductsLoader(BuyClientExecutors.getExecutor(),
                        SDKUtility.graphClient(),mContext,mContext.getString(AppResources.ResourceIds.source_screen_plp));
                loader.loadByHandle(categoryModel.getHandle(), token, new BuyCallbacks.ProductsWithStatusCallback<ArrayList<ProductModel>,String,Boolean,String>() {
                        @Override
                        public void onResponse(ArrayList<ProductModel> prodList, String token,Boolean productEnd,String category) {


                            try {

                                Message reply = Message.obtain(null,replyMessageId);
                                Bundle bundle = new Bundle();

                                    Utility utility = Utility.getInstance(mContext);
                                    boolean showOutOfStockProducts = utility.showOutOfStockProducts(mContext.getString(AppResources.ResourceIds.show_out_of_stock_products_plp));

                                    // The loader's flag is sent inverted: false becomes
                                    // products_end true and true becomes false.
                                    if(!productEnd){
                                        bundle.putBoolean("products_end",true);
                                    }
                                    else{
                                        bundle.putBoolean("products_end",false);
                                    }
                                    bundle.putSerializable(mContext.getResources().getString(AppResources.ResourceIds.product_list), prodList);
                                    bundle.putString("TAG", token);
                                    // The collection title from the loader goes under title.
                                    bundle.putString(mContext.getString(AppResources.ResourceIds.title), category);
                                    bundle.putBoolean(mContext.getResources().getString(AppResources.ResourceIds.
                                            json_key_show_out_of_stock_products), showOutOfStockProducts);

                                bundle.putBoolean("REQUEST_STATUS", true);

                                reply.setData(bundle);
                                replyTo.send(reply);

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onError(Throwable error) {

                            try {

                                Message reply = Message.obtain(null,replyMessageId);
                                Bundle bundle = new Bundle();
                                bundle.putString(mContext.getString(AppResources.ResourceIds.message),
                                        mContext.getString(AppResources.ResourceIds.no_prod_for_category));
                                bundle.putBoolean("REQUEST_STATUS", false);
                                reply.setData(bundle);
                                replyTo.send(reply);

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
            }
            else {
                // Fallback path: the category by id, with the category model's tags when one was sent.
                CategoryProductsLoader loader = new CategoryProductsLoader(BuyClientExecutors.getExecutor(),
                        SDKUtility.graphClient(),mContext,mContext.getString(AppResources.ResourceIds.source_screen_plp));

                // Loads by category id with the page token and sort, and with the category model's
                // tags when one was sent.
                loader.loadCategoryProducts(id, token, sort,categoryModel != null ? categoryModel.getTagsForCategory() : null, new BuyCallbacks.ListResultCallback<ArrayList<ProductModel>,String,Boolean>() {

                    @Override
                    public void onResponse(ArrayList<ProductModel> prodList, String tag,Boolean productsEnd) {
                        try {

                            Message reply = Message.obtain(null, replyMessageId);
                            Bundle bundle = new Bundle();


                                Utility utility = Utility.getInstance(mContext);
                                boolean showOutOfStockProducts = utility.showOutOfStockProducts(mContext.getString(AppResources.ResourceIds.show_out_of_stock_products_plp));
                                // Same inversion as the handle path: false from the loader becomes
                                // products_end true.
                                if(!productsEnd){
                                    bundle.putBoolean("products_end",true);
                                }
                                else{
                                    bundle.putBoolean("products_end",false);
                                }
                                bundle.putSerializable(mContext.getResources().getString(AppResources.ResourceIds.product_list), prodList);
                                bundle.putString("TAG", tag);
                                bundle.putBoolean(mContext.getResources().getString(AppResources.ResourceIds.
                                        json_key_show_out_of_stock_products), showOutOfStockProducts);

                            bundle.putBoolean("REQUEST_STATUS", true);
                            reply.setData(bundle);
                            replyTo.send(reply);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Throwable error) {
                        try {

                            Message reply = Message.obtain(null, replyMessageId);

                            Bundle bundle = new Bundle();
                            bundle.putString(mContext.getString(AppResources.ResourceIds.message),
                                    mContext.getString(AppResources.ResourceIds.no_prod_for_category));
                            bundle.putBoolean("REQUEST_STATUS", false);

                            reply.setData(bundle);
                            replyTo.send(reply);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        else{
            try {
                Message reply = Message.obtain(null, msg.what);
                bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                reply.setData(bundle);
                msg.replyTo.send(reply);
            }
            catch (Exception e){
                new ErrorReportTask(mContext,e ,AppConfig.config.getApp_id(),"",this.getClass().getSimpleName()).
                        execute();
            }
        }
    }
    /**
     * Replies under code 15 with the account URL under TAG and whether to show the account page. A
     * disabled customer-account setting hides the page whatever the stored flag says; an empty
     * shop URL sends failure.
     */
    private void _handleMyAccountsRequest(Message msg){
        try {
            Utility utility = Utility.getInstance(mContext);
            Message reply = Message.obtain(null, 15);
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(utility.getShop_url())) {
                bundle.putBoolean("REQUEST_STATUS", true);
                final String url = "https://" + utility.getShop_url() + "/account/";
                bundle.putString("TAG", url);
                boolean show_account_page = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).
                        getBoolean(mContext.getString(AppResources.ResourceIds.tag_my_account_show), true);
                String customerAccountSetting = Utility.getInstance(mContext).getCustomerAccountSettings();

                if(!TextUtils.isEmpty(customerAccountSetting)&&customerAccountSetting.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.disabled))){
                    show_account_page = false;
                }
                bundle.putBoolean(mContext.getString(AppResources.ResourceIds.tag_my_account_show), show_account_page);
            }
            else
            {
                bundle.putBoolean("REQUEST_STATUS", false);
            }
            reply.setData(bundle);
            msg.replyTo.send(reply);

        }catch (Exception e){
            new ErrorReportTask(mContext,e ,AppConfig.config.getApp_id(),"",this.getClass().getSimpleName()).
                    execute();
        }

    }

    /**
     * Wish list operations by TAG. add toggles the product: it is added when absent and removed
     * when present. clear_list and add_all send no reply; list replies with the stored items.
     */
    private void _handleWishListRequest(Message msg){

        try {
            Bundle bundle = msg.getData();
            if(bundle!= null){

                final String tag = bundle.getString("TAG");

                if( tag.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.add))){

                    ProductModel wishListItem = (ProductModel) bundle.getSerializable(mContext.getResources().
                            getString(AppResources.ResourceIds.wish_list));
                            // -1 means the product is not in the list; any other value is its
                            // current position.
                            int item_index = appDataHandler.findWishListIndex(wishListItem);
                            CartManager manager = new CartManager(mContext);
                            // -1: the product is not in the wish list yet
                            if( item_index == -1){

                                // Adds the product both to the CartManager store, keyed by product
                                // id with its JSON, and to the in-memory list.
                                manager.addItem(wishListItem.getProduct_id(), wishListItem.getJsonObject());
                                WishListItem item = new WishListItem();
                                item.setProduct(wishListItem);
                                item.setIsAvailable_onStore(true);
                                appDataHandler.addWishListItem(item);

                                CommonFunctions plobalFunctions = CommonFunctions.getInstance(mContext);
                                float price = wishListItem.getVariantList().get(0).getPrice();
                                String price_mod = plobalFunctions.formatCurrencyConverted("" + (price> 0 ? price :wishListItem.
                                                getVariantList().get(0).getOriginal_price()));
                                String tag_clever_tap_wishlist_add_item = wishListItem.getProduct_id()+
                                        "_"+
                                        price_mod+
                                        "_"+
                                        "1";
                                try {
                                    // Analytics failures are printed and do not stop the reply.
                                    sendCleverTapWishlistAddAnalytics(bundle, wishListItem, wishListItem.getVariantList().get(0), mContext.getString(AppResources.ResourceIds.tag_clever_tap_favourite_added), msg);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                            else{

                                manager.removeItem(wishListItem.getProduct_id());
                                appDataHandler.removeWishListItem(item_index);

                                // Removal analytics are sent unless the request sets
                                // send_remove_from_cart_analytics false.
                                boolean is_send_remove_favourite_analytics = true;
                                if(bundle.containsKey(mContext.getString(AppResources.ResourceIds.send_remove_from_cart_analytics))){
                                    is_send_remove_favourite_analytics = bundle.getBoolean(mContext.getString(AppResources.ResourceIds.send_remove_from_cart_analytics));
                                }
                                if(is_send_remove_favourite_analytics){

                                    sendCleverTapWishlistAddAnalytics(bundle, wishListItem, wishListItem.getVariantList().get(0),
                                            mContext.getString(AppResources.ResourceIds.tag_clever_tap_favourite_removed), msg);
                                }

                            }
                            Message reply = Message.obtain(null, 10);
                            Bundle reply_bundle = new Bundle();
                            reply_bundle.putBoolean("REQUEST_STATUS", true);
                            // ID is the index found before the change: -1 tells the receiver the
                            // item was added, any other value is the position it was removed from.
                            reply_bundle.putInt("ID", item_index);
                            if(bundle.containsKey("adapter_position")){
                                reply_bundle.putInt("adapter_position",bundle.getInt("adapter_position"));
                            }
                            if(bundle.containsKey("product_position")){
                                reply_bundle.putInt("product_position",bundle.getInt("product_position"));
                            }
                           /*
                            Request was successful
                            inform UI of insertion/deletion
                             */
                            reply.setData(reply_bundle);
                            msg.replyTo.send(reply);
                }
                /*
                Add all: nothing to do
                 */

                else if(tag.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.add_all))){



                }
                /*
                Clear wishlist
                 */

                else if(tag.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.clear_list))){
                      CartManager manager = new CartManager(mContext);
                      // Clears the stored wish list and the in-memory one; no reply is sent.
                      manager.clearItems();
                      appDataHandler.clearWishList();

                }
                /*
                    Fetch the wish list from local copy and post to the replyTo Messenger
                 */

                else if( tag.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.list))){

                    CartManager manager = new CartManager(mContext);
                    // Customer id is refreshed from CartManager before the list is read.
                    appDataHandler.setCustomerId(manager.getUserId());
                    ArrayList<WishListItem> wishListItemArrayList = appDataHandler.getWishListItems();
                    // A non-empty list goes to WishListReplySender; an empty one is answered at
                    // once with success and the account screen's out-of-stock flag.
                    if(wishListItemArrayList.size() > 0){
                        WishListReplySender sender = new WishListReplySender(msg.what , msg.replyTo,mContext,wishListItemArrayList);
                        sender.send();
                    }
                    else{

                        Utility utility = Utility.getInstance(mContext);
                        boolean showOutOfStockProducts = utility.showOutOfStockProducts(mContext.getString(AppResources.ResourceIds.show_out_of_stock_products_account));

                        Message reply = Message.obtain(null, 10);
                        Bundle reply_bundle = new Bundle();
                        reply_bundle.putBoolean("REQUEST_STATUS", true);
                        reply_bundle.putBoolean(mContext.getString(AppResources.ResourceIds.json_key_show_out_of_stock_products), showOutOfStockProducts);
                        reply.setData(reply_bundle);
                        msg.replyTo.send(reply);
                    }
                }
            }
        }catch (Exception e){
            new ErrorReportTask(mContext,e ,AppConfig.config.getApp_id(),"",this.getClass().getSimpleName()).
                    execute();
        }
    }

    private void initLibData(Message message){
        // Sets the web-view account and dependent-option flags, reloads stored ids, applies the
        // cached shop response when there is one and replies with success.
        AppConfig.config.setIs_myaccount_webview(true);
        AppConfig.config.setIs_dependant_product_options(true);
        initFromDatabase();
        try {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            String shop_response = sharedPreferences.getString("SHOP_RESPONSE", "");
            if( !TextUtils.isEmpty(shop_response)){
                Utility.getInstance(mContext).initShopData(shop_response);
            }
            Message reply = Message.obtain(null, message.what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            reply.setData(bundle);
            message.replyTo.send(reply);

        } catch (Exception e) {
            new ErrorReportTask(mContext,e ,AppConfig.config.getApp_id(),"",this.getClass().getSimpleName()).
                    execute();
        }
    }

    private void initFromDatabase(){
        // Copies customer id and cart id from CartManager into the shared data handler.
        CartManager cartManager = new CartManager(mContext);
        appDataHandler.setCustomerId(cartManager.getUserId());
        appDataHandler.setCartId(cartManager.getCartId());
    }

    private void _handleCompleteCheckoutRequest(Message message){
        try {
                Bundle bundle = message.getData();
                if(bundle!= null) {

                    // Only TAG clear_list is handled, replying under code 9, the cart code.
                    // Buy-now purchases, the default when the flag is missing, clear only the
                    // checkout and succeed; cart purchases clear cart and checkout only when
                    // CartManager reports the checkout ready, otherwise they reply failure and
                    // change nothing.
                    String type = bundle.getString("TAG");
                    CommonFunctions function = CommonFunctions.getInstance(mContext);

                    if( type.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.clear_list))){

                        Message reply = Message.obtain(null, 9);
                        boolean success = false;

                        Bundle reply_bundle = new Bundle();
                        boolean is_from_buy_now = true;
                        if(bundle.containsKey(mContext.getString(AppResources.ResourceIds.tag_is_from_buy_now))){
                            is_from_buy_now = bundle.getBoolean(mContext.getString(AppResources.ResourceIds.tag_is_from_buy_now));
                        }
                        CartManager manager = new CartManager(mContext);

                        /**check out success*/
                        if(!is_from_buy_now){
                            if(manager.isCheckoutReady()) {
                                success = true;
                                appDataHandler.clearCart();
                                SDKUtility.getInstance(mContext).clearCheckOut();
                            }
                        }else{
                            success = true;
                           /**manually call clear checkout*/
                            SDKUtility.getInstance(mContext).clearCheckOut();
                        }

                        reply_bundle.putBoolean("REQUEST_STATUS", success);

                        reply.setData(reply_bundle);
                        message.replyTo.send(reply);
                    }
                }
        }catch (Exception e){
            new ErrorReportTask(mContext,e ,AppConfig.config.getApp_id(),"",this.getClass().getSimpleName()).
                    execute();
        }

    }

    private void _handleCartRequest(Message message) {

        try {
            Bundle bundleData = message.getData();
            if (bundleData != null) {

                // Local TAG holds the operation and hides the log tag field inside this method;
                // update and delete later call handleOrderDetailRequest, which sends recalculated
                // totals under code 27 after the cart reply.
                String TAG = bundleData.getString("TAG");

                CommonFunctions plobalFunctions = CommonFunctions.getInstance(mContext);
                Utility utility = Utility.getInstance(mContext);
                if (TAG.equalsIgnoreCase(mContext.getString(R.string.add))) {
                    Bundle bundle = new Bundle();
                    boolean requestStatus = false;
                    ShoppingCartItem shoppingCartItemObj = (ShoppingCartItem) bundleData
                            .getSerializable(mContext.getResources()
                                    .getString(R.string.cart_item));
                    // checkQuantity with 1 decides whether one more unit may be added; the
                    // no_quantity result blocks the add, and the result string is sent back under
                    // the add key either way.
                    String quantityAlert = new CartManager(mContext).checkQuantity(shoppingCartItemObj, 1);
                    if (!quantityAlert.equalsIgnoreCase(mContext.getString(R.string.no_quantity))) {
                        requestStatus = true;

                        Variant variant = utility.getVariantByVariantId(shoppingCartItemObj.getVariant_id(), shoppingCartItemObj.getProduct().getVariantList());
                        float price = variant.getPrice();
                        plobalFunctions.formatCurrencyConverted("" + (price <= 0 ? variant.getOriginal_price() : price));
                        try {
                            // Analytics run before the item is stored; their failures are reported
                            // and do not block the add.
                            sendCleverTapAddToCartAnalytics(message, bundleData, shoppingCartItemObj, variant);
                        } catch (Exception e) {
                            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                        }

                        if (bundleData.containsKey("adapter_position")) {

                            int adapter_position = bundleData.getInt("adapter_position");
                            bundle.putInt("adapter_position", adapter_position);
                        }
                        if (bundleData.containsKey("product_position")) {

                            int adapter_position = bundleData.getInt("product_position");
                            bundle.putInt("product_position", adapter_position);
                        }

                        // The item is added to the shared data handler only after the quantity
                        // check passed.
                        this.appDataHandler.addCartItem(shoppingCartItemObj);
                        bundle.putSerializable(mContext.getResources().getString(R.string.cart_item), shoppingCartItemObj);
                    }
                    bundle.putString("TAG", mContext.getResources().getString(R.string.add));
                    bundle.putString(mContext.getResources().getString(R.string.add), quantityAlert);
                    Message msg = Message.obtain(null, 9);
                    bundle.putBoolean("REQUEST_STATUS", requestStatus);


                    msg.setData(bundle);
                    message.replyTo.send(msg);

                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.list))) {


                    CartManager cartManager = new CartManager(mContext);
                    appDataHandler.setCartId(cartManager.getCartId());
                    ArrayList<ShoppingCartItem> shoppingCartItems = appDataHandler.getCartItems();
                    // Product ids are gathered in a HashSet, so items sharing a product are sent
                    // once and the order of the comma-joined ids is not fixed.
                    Set<String> product_id = new HashSet<String>();
                    for (int index = 0; index < shoppingCartItems.size(); index++) {
                        product_id.add(shoppingCartItems.get(index).getProduct().getProduct_id());

                    }
                    String cp_products = TextUtils.join(",", product_id);

                    new CartProductIdsRequest(message.what, message.replyTo, mContext, cp_products).execute();

                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.tag_update))) {

                    Bundle bundle = new Bundle();
                    boolean requestStatus;
                    ShoppingCartItem shoppingCartItemObj = (ShoppingCartItem) bundleData
                            .getSerializable(mContext.getResources().getString(R.string.cart_item));
                    CartManager cartManager = new CartManager(mContext);


                    int oldQuantity = shoppingCartItemObj.getQuantity();
                    // New quantity comes under ID; diff is new minus old, so 3 after 1 gives 2.
                    int quantity = bundleData.getInt("ID");
                    int diff = quantity - oldQuantity;
                    // changeQuantity returns an alert string; no_quantity fails the update and
                    // leaves the shared data unchanged.
                    String quantityAlert = cartManager.changeQuantity(shoppingCartItemObj, quantity);
                    if (!quantityAlert.equalsIgnoreCase(mContext.getString(R.string.no_quantity))) {
                        requestStatus = true;
                        this.appDataHandler.addCartItem(shoppingCartItemObj);
                        Variant variant = utility.getVariantByVariantId(shoppingCartItemObj.getVariant_id(), shoppingCartItemObj.getProduct().getVariantList());
                        float price = variant.getPrice();
                        String finalPrice = plobalFunctions.formatCurrencyConverted("" + (price <= 0 ? variant.getOriginal_price() : price));


                        String analyticsTag =/*product_id*/ shoppingCartItemObj.getProduct().getProduct_id() + "_" + finalPrice + "_" + diff;

                        sendCleverTapEditCartAnalytics(shoppingCartItemObj, oldQuantity, quantity);


                        if (bundleData.containsKey("adapter_position")) {
                            int adapter_position = bundleData.getInt("adapter_position");
                            bundle.putInt("adapter_position", adapter_position);
                        }
                        if (bundleData.containsKey("product_position")) {

                            int adapter_position = bundleData.getInt("product_position");
                            bundle.putInt("product_position", adapter_position);
                        }
                    } else {
                        requestStatus = false;

                    }
                    bundle.putString("TAG", mContext.getString(R.string.tag_update));
                    bundle.putString(mContext.getString(R.string.tag_update), quantityAlert);
                    Message msg = Message.obtain(null,
                            9);
                    bundle.putBoolean("REQUEST_STATUS", requestStatus);
                    msg.setData(bundle);
                    message.replyTo.send(msg);
                    // Recomputes totals for the same request message, replying under code 27.
                    handleOrderDetailRequest(message);

                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.add_all))) {
                    // add_all requests get no handling and no reply
                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.clear_list))) {
                    boolean requestStatus = true;
                    Bundle bundle = new Bundle();
                    CartManager cartManager = new CartManager(mContext);
                    // the cart is only cleared when the flag is present and false
                    boolean isFromBuyNow = true;

                    if (bundleData.containsKey(mContext.getString(R.string.tag_is_from_buy_now))) {
                        isFromBuyNow = bundleData.getBoolean(mContext.getString(R.string.tag_is_from_buy_now));
                    }
                    if (!isFromBuyNow) {
                        if (cartManager.canClearCart()) {
                            this.appDataHandler.clearCart();
                        } else {
                            requestStatus = false;
                        }
                    }
                    Message msg = Message.obtain(null, 9);
                    bundle.putBoolean("REQUEST_STATUS", requestStatus);
                    msg.setData(bundle);
                    message.replyTo.send(msg);
                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.delete))) {

                    Bundle bundle = new Bundle();
                    boolean requestStatus;
                    ShoppingCartItem shoppingCartItem = (ShoppingCartItem) bundleData
                            .getSerializable(mContext.getResources()
                                    .getString(R.string.cart_item));
                    CartManager cartManager = new CartManager(mContext);

                    int index = this.appDataHandler.indexOfCartItem(shoppingCartItem);

                    // -1: the item is not in the cart
                    if (index != -1
                    ) {
                        requestStatus = true;
                        Variant variant = utility.getVariantByVariantId(shoppingCartItem.getVariant_id(), shoppingCartItem.getProduct().getVariantList());
                        // Removes the product and variant from the CartManager store and the item
                        // from the in-memory cart; the removed index goes back under ID.
                        cartManager.removeProduct(shoppingCartItem.getProduct().getProduct_id(), shoppingCartItem.getVariant_id());
                        this.appDataHandler.removeCartItem(index);
                        bundle.putInt("ID", index);
                        float price = variant.getPrice();

                        plobalFunctions.formatCurrencyConverted("" + (price <= 0 ? variant.getOriginal_price() : price));


                        try {

                            if (bundleData.containsKey("adapter_position")) {
                                int adapter_position = bundleData.getInt("adapter_position");
                                bundle.putInt("adapter_position", adapter_position);
                            }
                            if (bundleData.containsKey("product_position")) {

                                int adapter_position = bundleData.getInt("product_position");
                                bundle.putInt("product_position", adapter_position);
                            }

                            sendCleverTapRemoveCartAnalytics(bundleData, shoppingCartItem);

                        } catch (Exception e) {
                            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                        }


                    } else {
                        requestStatus = false;
                    }
                    Message msg = Message.obtain(null, 9);
                    bundle.putString("TAG", mContext.getResources().getString(R.string.delete));
                    bundle.putBoolean("REQUEST_STATUS", requestStatus);


                    msg.setData(bundle);
                    message.replyTo.send(msg);

                    handleOrderDetailRequest(message);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    /**
     * Checkout requests by the bundle's ID string, replying under code 16: view type, checkout
     * URL, callbacks, config or admin. Unknown IDs get failure; a missing bundle or ID is reported
     * without a reply.
     */
    private void _handleCheckoutRequest(Message message) {
        try {
            Message msg = Message.obtain(null, 16);
            Bundle data = message.getData();
            String ID = data.getString("ID");
            Bundle bundle = new Bundle();
            if (ID.equalsIgnoreCase(mContext.getString(R.string.get_view_type))) {
                boolean hasNativeCheckout = false;
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                // Native checkout flag, default false; buy-now requests read the separate buy-now
                // flag instead.
                hasNativeCheckout = sharedPreferences.getBoolean(mContext.getString(R.string.tag_isNativeCheckout), false);

                boolean isBuyNow = false;
                if (data.containsKey(mContext.getString(R.string.tag_is_from_buy_now))) {
                    isBuyNow = data.getBoolean(mContext.getString(R.string.tag_is_from_buy_now));
                }
                if (isBuyNow) {
                    hasNativeCheckout = sharedPreferences.getBoolean(mContext.getString(R.string.tag_isNativeBuyNow), false);
                }
                bundle.putBoolean(mContext.getString(R.string.get_view_type), hasNativeCheckout);

                if (hasNativeCheckout) {
                    Utility utility = Utility.getInstance(mContext);
                    String accountsSetting = Utility.getInstance(mContext).getCustomerAccountSettings();
                    // With known account settings, optional and required settings add the login
                    // state, and the setting itself goes under TAG.
                    if (!TextUtils.isEmpty(accountsSetting)) {
                        if (accountsSetting.equalsIgnoreCase(mContext.getString(R.string.optional)) || accountsSetting.equalsIgnoreCase((mContext.getString(R.string.required)))) {
                            boolean isUserLoggedIn = utility.IsUserLoggedIn();
                            bundle.putBoolean(mContext.getString(R.string.is_user_loged_in), isUserLoggedIn);
                        }

                        bundle.putString("TAG", accountsSetting);
                    } else {
                        // With no settings yet, the account fetch starts and later replies under
                        // code 42, while this request's reply below goes out at once without TAG.
                        Messenger replyTo = message.replyTo;

                        new CustomerAccountFetcher(message.what, replyTo, mContext).fetchCustomerAccount().
                                observeOn(AndroidSchedulers.mainThread()).
                                subscribeOn(Schedulers.io()).
                                subscribe(new Observer<Bundle>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Bundle bundle) {

                                        try {
                                            Message msg = Message.obtain(null, 42);
                                            if (replyTo != null) {
                                                msg.setData(bundle);
                                                replyTo.send(msg);
                                            }
                                        } catch (Exception e) {

                                        }

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Message msg = null;
                                        try {
                                            msg = Message.obtain(null, 42);
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("REQUEST_STATUS", false);
                                            msg.setData(bundle);
                                            replyTo.send(msg);
                                        } catch (RemoteException e1) {
                                            e1.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                }
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("ID", mContext.getString(R.string.get_view_type));
                msg.setData(bundle);
                message.replyTo.send(msg);
            } else if (ID.equalsIgnoreCase(mContext.getString(R.string.get_url))) {
                boolean isBuyNow = false;
                if (data.containsKey(mContext.getString(R.string.tag_is_from_buy_now))) {
                    isBuyNow = data.getBoolean(mContext.getString(R.string.tag_is_from_buy_now));
                }
                Checkout checkout = SDKUtility.getInstance(mContext).getCheckoutNew();
                String checkoutUrl = null;

                if (checkout != null) {
                    // An existing checkout gives its URL under TAG.
                    checkoutUrl = checkout.checkoutUrl;
                    String accountsSetting = Utility.getInstance(mContext).getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(accountsSetting)) {
                        // When accounts are required and the user is logged in, the reply also
                        // carries the storefront login URL and login parameters, with the stored
                        // password value Base64-decoded to UTF-8 text.
                        if (accountsSetting.equalsIgnoreCase(mContext.getString(R.string.required))) {
                            Utility utility = Utility.getInstance(mContext);
                            boolean isUserLoggedIn = utility.IsUserLoggedIn();
                            if (isUserLoggedIn) {
                                String loginUrl = "https://" + utility.getShop_url() + "/account/login";
                                JSONObject params = new JSONObject();
                                params.put("customer[email]", utility.getKeyValuePair("EMAIL"));
                                byte[] decoded = Base64.decode(utility.getKeyValuePair("PASS"), Base64.DEFAULT);
                                params.put("customer[password]", new String(decoded, StandardCharsets.UTF_8));
                                bundle.putString(mContext.getString(R.string.param), params.toString());
                                bundle.putString("URL", loginUrl);

                            }

                        }
                    }

                    bundle.putBoolean("REQUEST_STATUS", true);

                    bundle.putString("TAG", checkoutUrl);
                } else {
                    Utility utility = Utility.getInstance(mContext);
                    // No checkout while both SDK keys are set is a failure, with TAG set as
                    // boolean false.
                    if (!TextUtils.isEmpty(utility.get_Sdk_api_key()) && !TextUtils.isEmpty(utility.get_Sdk_App_ID())) {
                        bundle.putBoolean("REQUEST_STATUS", false);
                        bundle.putBoolean("TAG", false);
                    } else {
                        // Without SDK keys a cart URL is built from variant id and quantity pairs;
                        // buy-now requests use the buy-now item alone. Example: variant 111 with
                        // quantity 2 and 222 with 1 give 111:2,222:1.
                        ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
                        Variant variant = null;
                        if (isBuyNow) {
                            ShoppingCartItem buyNowItem = this.appDataHandler.getBuyNowItem();
                            cartItems.add(buyNowItem);
                        } else {
                            cartItems = this.appDataHandler.getCartItems();
                        }
                        if (cartItems != null && cartItems.size() > 0) {
                            String cartIds = "";
                            for (int i = 0; i < cartItems.size(); i++) {
                                ShoppingCartItem cartItem = cartItems.get(i);
                                variant = utility.getVariantByVariantId(cartItem.getVariant_id(), cartItem.getProduct().getVariantList());
                                cartIds = cartIds + variant.getVariants_Id() + ":" + cartItem.getQuantity();
                                if (i < cartItems.size() - 1) {
                                    cartIds = cartIds + ",";
                                }

                            }

                            String shopURL = "https://" + utility.getShop_url();

                            SharedPreferences sharedPreference = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                            String url = sharedPreference.getString(mContext.getString(R.string.tag_cart_checkout_url), "");
                            String checkoutLink = "";
                            // A stored checkout URL template gets those pairs in place of
                            // {cart_products} and is appended to the shop URL; without one,
                            // /cart/, the pairs and ?browsingOnApp=true are used.
                            if (!TextUtils.isEmpty(url)) {
                                url = url.replace("{cart_products}", cartIds);
                                checkoutLink = shopURL + url;
                            } else {
                                checkoutLink = shopURL + "/cart/" + cartIds + "?browsingOnApp=true";
                            }
                            bundle.putBoolean("REQUEST_STATUS", true);
                            bundle.putString("TAG", checkoutLink);
                        } else {
                            bundle.putBoolean("REQUEST_STATUS", false);
                            bundle.putBoolean("TAG", false);
                        }
                    }
                }
                bundle.putString("ID", mContext.getString(R.string.get_url));
                msg.setData(bundle);
                message.replyTo.send(msg);
            } else if (ID.equalsIgnoreCase(mContext.getString(R.string.call_back))) {
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("ID", ID);
                ArrayList<String> callbacks = new ArrayList<>();
                // call_back replies with one callback name, thank_you.
                callbacks.add("thank_you");
                bundle.putSerializable(ID, callbacks);
                msg.setData(bundle);
                message.replyTo.send(msg);
            } else if (ID.equalsIgnoreCase(mContext.getString(R.string.config))) {
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("ID", ID);
                JSONObject config = new JSONObject();
                // config replies with checkout_backpress true as a JSON string.
                config.put(mContext.getString(R.string.checkout_backpress), true);
                bundle.putSerializable(ID, config.toString());
                msg.setData(bundle);
                message.replyTo.send(msg);
            } else if (ID.equalsIgnoreCase(mContext.getString(R.string.tag_admin))) {
                // admin is answered by AdminRequest with no prepared JSON.
                new AdminRequest(message.what, message.replyTo, mContext, null, false).execute();
            } else {
                bundle.putBoolean("REQUEST_STATUS", false);
                msg.setData(bundle);
                message.replyTo.send(msg);
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }


    private void _handleValidateRequest(Message message) {
        try {

            ArrayList<ShoppingCartItem> shoppingCartItems = null;
            Bundle bundle = message.getData();
            // A buy_now TAG makes the bundle's item the buy-now item, sends buy-now analytics and
            // validates only that item; another TAG clears the buy-now item and uses the cart; no
            // TAG uses the cart and leaves the buy-now item as it was.
            if (bundle.containsKey("TAG")) {

                Utility utility = Utility.getInstance(mContext);

                if (bundle.getString("TAG").equalsIgnoreCase(mContext.getString(R.string.tag_buy_now))) {
                    ShoppingCartItem buyNowItem = (ShoppingCartItem) bundle.getSerializable(mContext.getString(R.string.tag_buy_now_model));
                    this.appDataHandler.setBuyNowItem(buyNowItem);
                    shoppingCartItems = new ArrayList<>();
                    shoppingCartItems.add(buyNowItem);
                    Variant variant = utility.getVariantByVariantId(buyNowItem.getVariant_id(), buyNowItem.getProduct().getVariantList());
                    sendCleverTapBuyNowAnalytics(bundle, buyNowItem, variant);
                } else {
                    this.appDataHandler.setBuyNowItem(null);
                    shoppingCartItems = this.appDataHandler.getCartItems();
                }
            } else {
                shoppingCartItems = this.appDataHandler.getCartItems();
            }
            CartListSender sender = new CartListSender(message.what, message.replyTo, mContext, shoppingCartItems);
            sender.execute();
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    private void _handlePlaceOrderRequest(Message message) {
        Bundle bundle = message.getData();
        ArrayList<String> integrations = null;
        if (bundle != null) {
            String TAG = bundle.getString("TAG");

            // Places the order by TAG: guest_login needs an address model in the bundle, login
            // uses the stored address, webview uses WebViewSender unless SDK keys are missing.
            // Optional integration strings are passed along. A missing bundle or unknown TAG sends
            // nothing.
            if (TAG.equalsIgnoreCase(mContext.getString(R.string.guest_login))) {
                if (bundle.containsKey(mContext.getString(R.string.address_model))) {

                    if (bundle.containsKey(mContext.getString(R.string.integrations))) {
                        integrations = (ArrayList<String>) bundle.getSerializable(mContext.getString(R.string.integrations));
                    }

                    AddressModel addressModel = (AddressModel) bundle.getSerializable(mContext.getResources()
                            .getString(R.string.address_model));

                    if (addressModel != null) {
                        new GuestLoginRequest(message.what, message.replyTo, mContext, addressModel, addressModel.getEmail(), integrations).execute();
                    }
                }

            } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.login))) {
                if (bundle.containsKey(mContext.getString(R.string.integrations))) {
                    integrations = (ArrayList<String>) bundle.getSerializable(mContext.getString(R.string.integrations));
                }
                AddressModel addressModel = this.appDataHandler.getAddressModel();

                // The login path passes the TAG string where the guest path passes the guest
                // email.
                new GuestLoginRequest(message.what, message.replyTo, mContext, addressModel, TAG, integrations).execute();
            } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.webview))) {
                Utility utility = Utility.getInstance(mContext);
                // Without SDK keys the web view request succeeds at once with nothing else to
                // send.
                if (TextUtils.isEmpty(utility.get_Sdk_api_key()) || TextUtils.isEmpty(utility.get_Sdk_App_ID())) {
                    try {
                        Bundle bundleObj = new Bundle();
                        Message msg = Message.obtain(null, message.what);
                        bundleObj.putBoolean("REQUEST_STATUS", true);
                        msg.setData(bundleObj);
                        message.replyTo.send(msg);
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                } else {
                    if (bundle.containsKey(mContext.getString(R.string.integrations))) {
                        integrations = (ArrayList<String>) bundle.getSerializable(mContext.getString(R.string.integrations));
                    }
                    new WebViewSender(message.what, message.replyTo, mContext, integrations).execute();
                }

            }
        }
    }

    /**
     * return webUrl of the tracking view
     */
    private void _handleTrackOrderRequest(Message message) {
        try {
            Message msgToSend = Message.obtain(null, 17);
            String id = message.getData().getString("ID");
            Bundle bundle = new Bundle();
            // Only get_view_type succeeds, with TAG true and the shop account URL under get_url;
            // any other ID replies failure.
            if (id.equalsIgnoreCase(mContext.getString(R.string.get_view_type))) {
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("ID", mContext.getString(R.string.get_view_type));
                bundle.putBoolean("TAG", true);
                String url = "https://" + Utility.getInstance(mContext).getShop_url() + "/account/";
                bundle.putString(mContext.getString(R.string.get_url), url);
            } else {
                bundle.putBoolean("REQUEST_STATUS", false);
            }
            msgToSend.setData(bundle);
            message.replyTo.send(msgToSend);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Return products.
     */
    private void _handleAllProductRequest(Message message) {

        final int messenger_id = message.what;
        Bundle b = message.getData();

        final Messenger mMessenger = message.replyTo;
        if (b != null) {
            try {
                final ProductModel productModel = (ProductModel) b.getSerializable(mContext.getString(R.string.list));
                // Loads one product for the detail screen by id, or by handle when the id is
                // empty, and replies with the product under the list key.
                if (!TextUtils.isEmpty(productModel.getProduct_id())) {
                    ProductByIdRequest productByIdRequest = new ProductByIdRequest(BuyClientExecutors.getExecutor(),
                            SDKUtility.graphClient(), mContext);
                    productByIdRequest.fetchProductById(productModel.getProduct_id(), new BuyCallbacks.ResponseCallback<ProductModel>() {
                        @Override
                        public void onResponse(ProductModel products) {
                            try {
                                boolean showOutOfStock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_pdp));
                                Message msgToSend = Message.obtain(null, messenger_id);
                                Bundle bundle = new Bundle();

                                bundle.putSerializable(mContext.getString(R.string.list), products);
                                bundle.putBoolean("REQUEST_STATUS", true);
                                bundle.putBoolean(mContext.getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                msgToSend.setData(bundle);

                                mMessenger.send(msgToSend);
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            try {

                                Message msgToSend = Message.obtain(null, messenger_id);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", false);
                                msgToSend.setData(bundle);
                                mMessenger.send(msgToSend);
                            } catch (Exception e) {
                                new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                            }
                        }
                    });
                } else
                {
                    new ProductByHandleRequest(BuyClientExecutors.getExecutor(), SDKUtility.graphClient(), mContext)
                            .fetchProductByHandle(productModel.getProductHandle(), new BuyCallbacks.ResponseCallback<ProductModel>() {
                                @Override
                                public void onResponse(ProductModel products) {
                                    try {
                                        boolean showOutOfStock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_pdp));
                                        Message msgToSend = Message.obtain(null, messenger_id);
                                        Bundle bundle = new Bundle();

                                        bundle.putSerializable(mContext.getString(R.string.list), products);
                                        bundle.putBoolean("REQUEST_STATUS", true);
                                        bundle.putBoolean(mContext.getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                        msgToSend.setData(bundle);

                                        mMessenger.send(msgToSend);
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    try {

                                        Message msgToSend = Message.obtain(null, messenger_id);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("REQUEST_STATUS", false);
                                        msgToSend.setData(bundle);
                                        mMessenger.send(msgToSend);
                                    } catch (Exception e) {
                                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                                    }
                                }
                            });
                }
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        } else {
            try {
                Message msgToSend = Message.obtain(null, messenger_id);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                msgToSend.setData(bundle);
                mMessenger.send(msgToSend);
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }

    }

    private void _handleGetSortingListRequest(Message message) {
        try {
            Message msgToSend = Message.obtain(null, 12);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            ArrayList<SortItems> sortTypesList = getSortTypes();
            bundle.putSerializable(mContext.getResources().getString(R.string.avail_soting_type_list), sortTypesList);
            msgToSend.setData(bundle);
            message.replyTo.send(msgToSend);

        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    private ArrayList<SortItems> getSortTypes() {
        ArrayList<SortItems> list = new ArrayList<>();
        // Builds sort options from the sorting preference; each entry needs id and name, and
        // sort_type is optional. A malformed entry stops the loop and keeps the options read so
        // far.
        String sortItemArrJson = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getString("sorting", "");
        if (!TextUtils.isEmpty(sortItemArrJson)) {
            try {
                JSONArray jsonArray = new JSONArray(sortItemArrJson);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SortItems sortItems = new SortItems();
                    String sortItemID = jsonObject.getString("id");
                    String sortItemName = jsonObject.getString("name");
                    if (jsonObject.has("sort_type")) {
                        sortItems.setSort_by(jsonObject.getString("sort_type"));
                    }

                    sortItems.setId(sortItemID);
                    sortItems.setName(sortItemName);
                    list.add(sortItems);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private void _handleSortedListRequest(Message message) {
        try {
            Bundle bundle = message.getData();
            final String category_id = bundle.getString("CATEGORY_ID");
            final String sortOrder = bundle.getString("SORT_ORDER");
            CategoryModel categoryModel = null;
            if (bundle != null) {
                if (bundle.containsKey(mContext.getString(R.string.categorymodel)))
                    categoryModel = (CategoryModel) bundle.getSerializable(mContext.getString(R.string.categorymodel));
            }
            final Messenger messenger = message.replyTo;
            // Reloads the first page of a category in a new sort order and replies under code 13
            // with the list, the TAG token and products_end inverted from the loader's flag.
            new CategoryProductsLoader(BuyClientExecutors.getExecutor(), SDKUtility.graphClient(),
                    mContext,mContext.getString(R.string.source_screen_plp))
                    .loadCategoryProducts(category_id, "", sortOrder, categoryModel != null ? categoryModel.getTagsForCategory() : null,
                            new BuyCallbacks.ListResultCallback<ArrayList<ProductModel>, String, Boolean>() {

                                @Override
                                public void onResponse(ArrayList<ProductModel> models, String tag, Boolean fetchMoreAvailable) {
                                    try {
                                        Message msgToSend = Message.obtain(null, 13);
                                        Bundle bundle = new Bundle();

                                        if (!fetchMoreAvailable) {
                                            bundle.putBoolean("products_end", true);
                                        } else {
                                            bundle.putBoolean("products_end", false);
                                        }

                                        bundle.putSerializable(mContext.getResources().getString(R.string.product_list), models);
                                        bundle.putString("TAG", tag);
                                        bundle.putBoolean("REQUEST_STATUS", true);
                                        msgToSend.setData(bundle);
                                        messenger.send(msgToSend);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    try {
                                        Message msgToSend = Message.obtain(null, 13);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("REQUEST_STATUS", false);
                                        msgToSend.setData(bundle);
                                        messenger.send(msgToSend);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private void _handleProductSearchRequest(Message message) {
        Bundle bundle = message.getData();
        if (bundle != null) {
            final String keywords = bundle.getString(mContext.getString(R.string.keywords));
            final String tags = bundle.getString("TAG");
            bundle.putString(mContext.getString(R.string.tag_analytics_macro_source_screen),mContext.getString(R.string.source_screen_search));
            final Messenger messenger = message.replyTo;
            IntegrationsModel integrationsModel = null;
            // An integration model in the bundle routes the search through ProductSearchLoader,
            // which supplies its own reply bundle; otherwise ProductSearchRequest runs and the
            // reply is built here. Every reply uses code 7.
            if (bundle.containsKey(mContext.getString(R.string.integrations))) {
                integrationsModel = (IntegrationsModel) bundle.getSerializable(mContext.getString(R.string.integrations));
                ProductSearchLoader productSearchLoader = new ProductSearchLoader(
                        mContext, integrationsModel, bundle, keywords, tags,mContext.getString(R.string.source_screen_search)
                );
                productSearchLoader.fetchProducts()
                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                        .subscribe(new Observer<Bundle>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Bundle bundle1) {
                                try {
                                    Message msgToSend = Message.obtain(null, 7);
                                    msgToSend.setData(bundle1);
                                    messenger.send(msgToSend);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    Message msgToSend = Message.obtain(null, 7);
                                    Bundle bundle_ = new Bundle();
                                    // Failure replies echo the keywords so the receiver can tell
                                    // which search failed.
                                    bundle_.putString(mContext.getString(R.string.keywords), keywords);
                                    String message = "no_api_call";
                                    bundle_.putString(mContext.getString(R.string.status), message);
                                    bundle_.putBoolean("REQUEST_STATUS", false);
                                    msgToSend.setData(bundle_);
                                    messenger.send(msgToSend);
                                } catch (Exception e1) {

                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } else {
                ProductSearchRequest productSearchRequest = new ProductSearchRequest(BuyClientExecutors.getExecutor(),
                        SDKUtility.graphClient(), mContext,mContext.getString(R.string.source_screen_search));
                productSearchRequest.searchProducts(keywords, tags, new
                        BuyCallbacks.ListResultCallback<ArrayList<ProductModel>, String, Boolean>() {
                            @Override
                            public void onResponse(ArrayList<ProductModel> productModels, String tag, Boolean fetchMoreAvailable) {
                                try {
                                    Message msgToSend = Message.obtain(null, 7);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(mContext.getString(R.string.keywords), keywords);

                                    if (!fetchMoreAvailable) {
                                        bundle.putBoolean("products_end", true);
                                    } else {
                                        bundle.putBoolean("products_end", false);
                                    }

                                    boolean showOutOfStock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_search));
                                    bundle.putBoolean(mContext.getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                    bundle.putSerializable(mContext.getResources().getString(R.string.product_list), productModels);
                                    bundle.putString("TAG", tag);
                                    bundle.putBoolean("REQUEST_STATUS", true);
                                    msgToSend.setData(bundle);
                                    messenger.send(msgToSend);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                try {
                                    Message msgToSend = Message.obtain(null, 7);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(mContext.getString(R.string.keywords), keywords);
                                    String message = "no_api_call";
                                    bundle.putString(mContext.getString(R.string.status), message);
                                    bundle.putBoolean("REQUEST_STATUS", false);
                                    msgToSend.setData(bundle);
                                    messenger.send(msgToSend);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            }
        } else {
            try {
                Message msgToSend = Message.obtain(null, 7);
                Bundle bundle_ = new Bundle();
                bundle_.putBoolean("REQUEST_STATUS", false);
                msgToSend.setData(bundle_);
                message.replyTo.send(msgToSend);
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Handles Native Login Request
     */
    private void _handleNativeLoginRequest(Message message) {
        try {

            Bundle b = message.getData();
            if (b != null) {
                if (b.containsKey("TAG")) {
                    String tags = b.getString("TAG");
                    // TAG is_user_loged_in returns the login state and account setting, TAG config
                    // returns login and share settings, and no TAG logs in with email and password
                    // when online.
                    if (tags.equalsIgnoreCase(mContext.getResources().getString(R.string.is_user_loged_in))) {
                        Utility utility = Utility.getInstance(mContext);

                        Bundle bundle_ = new Bundle();
                        String customerAccountVisibility = Utility.getInstance(mContext).getCustomerAccountSettings();
                        if (!TextUtils.isEmpty(customerAccountVisibility))
                            bundle_.putString(mContext.getString(R.string.customer_account), customerAccountVisibility);
                        // The login-state reply uses fixed code 8, the login request code.
                        Message msgToSend = Message.obtain(null, 8);
                        bundle_.putString("TAG", mContext.getResources().getString(R.string.is_user_loged_in));
                        bundle_.putBoolean("REQUEST_STATUS", true);
                        bundle_.putBoolean(mContext.getString(R.string.is_user_loged_in), utility.IsUserLoggedIn());
                        msgToSend.setData(bundle_);
                        message.replyTo.send(msgToSend);
                    } else if (tags.equalsIgnoreCase(mContext.getResources().getString(R.string.config))) {
                        try {
                            String share_message = String.format(mContext.getString(R.string.app_share_message1), AppConfig.config.getName());
                            Message msgToSend = Message.obtain(null, message.what);


                            Bundle bundle_ = new Bundle();
                            bundle_.putBoolean("REQUEST_STATUS", true);
                            bundle_.putString("TAG", mContext.getString(R.string.config));

                            JSONObject job = new JSONObject();
                            boolean isUserCustomer = mContext.getSharedPreferences(mContext.getPackageName()
                                    , Context.MODE_PRIVATE).getBoolean(mContext.getString(R.string.tag_isNativeLogin), false);
                            boolean status = false;
                            // The login button is required only when native login is on and the
                            // account setting is present and not disabled.
                            if (isUserCustomer) {
                                String settings = Utility.getInstance(mContext).getCustomerAccountSettings();
                                if (!TextUtils.isEmpty(settings))
                                    status = !settings.equalsIgnoreCase(mContext.getString(R.string.disabled)) ? true : false;
                            }
                            job.put(mContext.getString(R.string.is_login_btn_req), status);
                            // Guest login is offered in every config reply.
                            job.put(mContext.getString(R.string.guest_login), true);
                            job.put(mContext.getString(R.string.share_app), share_message);
                            bundle_.putString(mContext.getString(R.string.config), job.toString());
                            msgToSend.setData(bundle_);
                            message.replyTo.send(msgToSend);
                        } catch (Exception e) {
                            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                        }
                    }

                } else {
                    NetworkStatusChecker networkStatusChecker = NetworkStatusChecker.getInstance(mContext);
                    if (networkStatusChecker.isConnected()) {
                        String email = b.getString(mContext.getResources().getString(R.string.email));
                        String password = b.getString(mContext.getResources().getString(R.string.password));
                        new LoginRequest(message.what, message.replyTo, mContext, email, password).execute();
                    } else {
                        Message msgToSend = Message.obtain(null, message.what);
                        Bundle bundle_ = new Bundle();
                        bundle_.putBoolean("REQUEST_STATUS", false);
                        bundle_.putString(mContext.getResources().getString(R.string.message), mContext.getResources().getString(R.string.check_internet));
                        msgToSend.setData(bundle_);

                        message.replyTo.send(msgToSend);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Clears stored user data, local cart data and all preferences.
     */
    private void _handlePreviewLogoutRequest(Message message) {
        try {
            Bundle b = message.getData();
            boolean isFromPreviewMain = b.getBoolean("isFromPreviewMain", false);
            Message msgToSend = Message.obtain(null, 24);
            Bundle bun = new Bundle();
            bun.putBoolean("REQUEST_STATUS", false);

            // Wipes session, customer, address, order and cache data, the CartManager stores, the
            // package preferences and the caching preferences. The reply under code 24 carries
            // REQUEST_STATUS false even after a full wipe.
            appDataHandler.clearSessionData();
            appDataHandler.clearCustomerData();
            appDataHandler.clearAddressData();
            appDataHandler.clearOrderData();
            appDataHandler.clearCacheData();
            appDataHandler.setUserLoggedIn(false);
            CartManager cartManager = new CartManager(mContext);
            cartManager.clearCart();
            cartManager.clearItems();
            cartManager.clearHistory();
            SharedPreferences shared_pref = mContext.getSharedPreferences(mContext.getPackageName()
                    , Context.MODE_PRIVATE);
            SharedPreferences.Editor shared_pref_editor = shared_pref.edit();
            // commit writes synchronously, so both preference files are empty before the reply is
            // sent.
            shared_pref_editor.clear().commit();
            SharedPreferences shared_pref_cache = mContext.getSharedPreferences("caching"
                    , Context.MODE_PRIVATE);
            SharedPreferences.Editor shared_pref_cache_editor = shared_pref_cache.edit();
            shared_pref_cache_editor.clear().commit();
            msgToSend.setData(bun);
            message.replyTo.send(msgToSend);

        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sort on discount.
     *
     * @param productlist the productlist
     * @return the array list
     */
//sort on discount------------------------------------------------------------------------------

    public ArrayList<ProductModel> sortOnDiscount(ArrayList<ProductModel> productlist) {
        int size = 0;
        // Products with a positive discount go to the front of this new list, ordered from highest
        // to lowest discount by a bubble sort; the rest follow in their original order.
        ArrayList<ProductModel> modifiedlist = new ArrayList<ProductModel>();
        ProductModel tempModel = null;
        ArrayList<ProductModel> zeroDiscountList = new ArrayList<ProductModel>();
        float mrp1 = 0, sellingPrice1 = 0, mrp2 = 0, sellingPrice2 = 0;

        // Only the first variant of each product decides its discount. A product with an original
        // price of 0, or with no variants, gets 0 percent here, so it never divides by zero.
        for (int m = 0; m < productlist.size(); m++) {
            ArrayList<Variant> variant = productlist.get(m).getVariantList();
            boolean hasVariant = variant != null && variant.size() > 0;
            mrp1 = hasVariant ? variant.get(0).getOriginal_price() : 0;
            sellingPrice1 = hasVariant ? variant.get(0).getPrice() : 0;

            float discountPercentage = 0;
            if (mrp1 != 0) {
                // Discount percentage is (original - price) * 100 / original; original 100 and
                // price 80 gives 20.
                discountPercentage = ((mrp1 - sellingPrice1) * 100) / mrp1;
            }

            if (discountPercentage > 0) {
                modifiedlist.add(productlist.get(m));
            } else {
                zeroDiscountList.add(productlist.get(m));
            }
        }
        size = modifiedlist.size();

        // size - 1 passes of adjacent swaps; a pair swaps when the first has the smaller discount,
        // so larger discounts rise to the front.
        for (int i = 1; i < size; i++) {
            for (int j = 0; j < size - 1; j++) {

                ArrayList<Variant> variant1 = modifiedlist.get(j).getVariantList();
                ArrayList<Variant> variant2 = modifiedlist.get(j + 1).getVariantList();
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
                            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
                        }
                    }
                }

            }
        }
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
        try {
            // Sorts the given list in place by first-variant price and returns it. With aToZ true
            // a pair swaps when the first is cheaper, giving highest price first: [5, 9] becomes
            // [9, 5]; with false, lowest first. Products without variants never swap with their
            // neighbours.
            int size = productlist.size();
            ProductModel tempModel = null;

            for (int i = 1; i < size; i++) {
                for (int j = 0; j < size - 1; j++) {
                    ArrayList<Variant> variant1 = productlist.get(j).getVariantList();
                    ArrayList<Variant> variant2 = productlist.get(j + 1).getVariantList();
                    if (variant1 != null && variant1.size() > 0) {
                        if (variant2 != null && variant2.size() > 0) {
                            try {
                                float sellingPrice1 = variant1.get(0).getPrice();
                                float sellingPrice2 = variant2.get(0).getPrice();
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
                                new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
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
        // Sorts in place, newest published_at first. Pairs with an empty or unparseable date stay
        // as they are, and parse failures are reported.
        int size = productlist.size();
        ProductModel tempModel = null;
        for (int i = 1; i < size; i++) {
            for (int j = 0; j < size - 1; j++) {
                TimeZone timeZone = TimeZone.getTimeZone("UTC");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ssZZ");
                simpleDateFormat.setTimeZone(timeZone);
                try {
                    if (!TextUtils.isEmpty(productlist.get(j).getPublished_at())
                            && !TextUtils.isEmpty(productlist.get(j + 1).getPublished_at())) {
                        Date date1 = simpleDateFormat
                                .parse(productlist.get(j).getPublished_at());
                        Date date2 = simpleDateFormat.parse(productlist
                                .get(j + 1).getPublished_at());
                        if (date1.compareTo(date2) < 0) {
                            tempModel = productlist.get(j);
                            productlist.set(j, productlist.get(j + 1));
                            productlist.set(j + 1, tempModel);
                        }
                    }
                } catch (Exception e) {
                    new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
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
        try {

            // Sends a buy-now event for the PDP feature with product, variant and platform values.
            CommonFunctions function = CommonFunctions.getInstance(mContext);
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
            outerObject.put(mContext.getString(AppResources.ResourceIds.tag_analytics_feature_name), value);
            value = mContext.getString(AppResources.ResourceIds.action_buy_now);
            outerObject.put(mContext.getString(AppResources.ResourceIds.tag_analytics_action), value);

            function.sendAnalyticsEvents(prodViewedAction, outerObject);

            com.facebook.FacebookSdk.isInitialized();

        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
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
        try {

            CommonFunctions function = CommonFunctions.getInstance(mContext);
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

            // Feature name comes from the request when given and defaults to the PDP tag.
            String cleverTapfeatureName = null;
            if (request.containsKey(mContext.getString(AppResources.ResourceIds.tag_analytics_feature_name))) {
                cleverTapfeatureName = request.getString(mContext.getString(AppResources.ResourceIds.tag_analytics_feature_name));
            } else {
                cleverTapfeatureName = value;
            }
            outerObject.put(mContext.getString(AppResources.ResourceIds.tag_analytics_feature_name), cleverTapfeatureName);
            value = mContext.getString(AppResources.ResourceIds.action_add_to_cart);
            outerObject.put(mContext.getString(AppResources.ResourceIds.tag_analytics_action), value);

            function.sendAnalyticsEvents(prodViewedAction, outerObject);

            if (com.facebook.FacebookSdk.isInitialized()) {
            }

            // In debug builds the add-to-cart message is reused: its data is replaced by an
            // activity log bundle and passed to _handleIntegrationsRequest, which sends no reply
            // for it. The caller's own bundle reference still holds the original data.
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
            new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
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
        try {
            CommonFunctions function = CommonFunctions.getInstance(mContext);
            ProductModel product = cartItem.getProduct();

            //calculate the variation
            Utility utility = Utility.getInstance(mContext);
            Variant respectiveVariation = utility.getVariantByVariantId(cartItem.getVariant_id(), product.getVariantList());


            HashMap<String, Object> prodViewedAction = new HashMap<>();

            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_id), product.getProduct_id());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_title), product.getTitle());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_price), String.valueOf(respectiveVariation.getPrice()));
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_variant_id), respectiveVariation.getVariants_Id());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_variant_name), respectiveVariation.getTitle());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_previous_quantity), String.valueOf(oldCount));
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_new_quantity), String.valueOf(newCount));
            // Equal quantities are reported as an increase.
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
            new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Send App event clever tap remove from cart analytics.
     *
     * @param request  the request
     * @param cartItem the cart item
     */
    private void sendCleverTapRemoveCartAnalytics(Bundle request, ShoppingCartItem cartItem) {
        try {
            CommonFunctions function = CommonFunctions.getInstance(mContext);
            ProductModel product = cartItem.getProduct();

            //calculate the variation
            Utility utility = Utility.getInstance(mContext);
            Variant respectiveVariation = utility.getVariantByVariantId(cartItem.getVariant_id(), product.getVariantList());


            HashMap<String, Object> prodViewedAction = new HashMap<>();

            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_id), product.getProduct_id());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_title), product.getTitle());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_price), String.valueOf(respectiveVariation.getPrice()));
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_variant_id), respectiveVariation.getVariants_Id());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_variant_name), respectiveVariation.getTitle());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_quantity), "" + cartItem.getQuantity());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_platform), mContext.getString(AppResources.ResourceIds.tag_analytics_macro_value_platform));
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_ecom_platform), mContext.getString(AppResources.ResourceIds.tag_analytics_macro_value_ecom_platform));


            JSONObject outerObject = new JSONObject();
            String value = mContext.getString(AppResources.ResourceIds.tag_analytics_cart);
            outerObject.put(mContext.getString(AppResources.ResourceIds.tag_analytics_feature_name), value);

            value = mContext.getString(AppResources.ResourceIds.action_remove_from_cart);

            // An outOfStock key in the request switches the action to the out-of-stock removal.
            if (request.containsKey(mContext.getString(AppResources.ResourceIds.outOfStock))) {
                value = mContext.getString(AppResources.ResourceIds.action_remove_from_cart_out_of_stock);
            }

            outerObject.put(mContext.getString(AppResources.ResourceIds.tag_analytics_action), value);

            function.sendAnalyticsEvents(prodViewedAction, outerObject);

        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Send App event clever tap add to wishlist analytics.
     *
     * @param request        the request
     * @param product        the product
     * @param respectiveVariation the respective variation
     * @param action         the action
     * @param message        the message reused for the integrations request
     */
    private void sendCleverTapWishlistAddAnalytics(Bundle request, ProductModel product, Variant respectiveVariation, String action, Message message) {
        try {
            CommonFunctions function = CommonFunctions.getInstance(mContext);

            HashMap<String, Object> prodViewedAction = new HashMap<>();

            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_action), action);
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_id), product.getProduct_id());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_title), product.getTitle());
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_product_price), String.valueOf(respectiveVariation.getPrice()));
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_platform), mContext.getString(AppResources.ResourceIds.tag_analytics_macro_value_platform));
            prodViewedAction.put(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_ecom_platform), mContext.getString(AppResources.ResourceIds.tag_analytics_macro_value_ecom_platform));

            // GA forwarding is flagged true only for the added action.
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
            value = mContext.getString(AppResources.ResourceIds.action_add_to_favorite);
            outerObject.put(mContext.getString(AppResources.ResourceIds.tag_analytics_action), value);

            function.sendAnalyticsEvents(prodViewedAction, outerObject);

            if (com.facebook.FacebookSdk.isInitialized()) {
            }

            // Debug builds also log ItemLike or ItemUnlike through _handleIntegrationsRequest,
            // replacing the data of the wish list request message.
            if (AppConfig.Debug.enabled) {
                Bundle resultBundle = new Bundle();
                resultBundle.putString("TAG", "LIMESPOT");
                resultBundle.putString(mContext.getString(AppResources.ResourceIds.type), "ACTIVTY_LOG");
                resultBundle.putString("ID", respectiveVariation.getVariants_Id());
                if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.tag_clever_tap_favourite_added))) {
                    resultBundle.putString("ACTIVTY_LOG", "ItemLike");
                } else {
                    resultBundle.putString("ACTIVTY_LOG", "ItemUnlike");
                }
                message.setData(resultBundle);
                _handleIntegrationsRequest(message);
            }

        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Handle get country list.
     *
     * @param message the request
     */
//method to handle the country list request
    private void _handleGetCountryList(Message message) {
        // Every reply goes to message.replyTo with the same what code as the request, so the
        // caller can match the response to its request.
        try {
            Bundle requestData = message.getData();
            if (requestData != null) {

                // Online requests go to CountryListRequest with the request bundle; offline ones
                // get a failure carrying the no-internet TAG and message.
                if (NetworkStatusChecker.getInstance(mContext).isConnected()) {
                    CountryListRequest request = new CountryListRequest(message.what,
                            message.replyTo, mContext, requestData);
                    request.fetchCountryList();
                } else {
                    try {
                        String tag_no_internet = mContext.getResources().getString(AppResources.ResourceIds.tag_no_internet);
                        Message internetUnavail = Message.obtain(null, message.what);
                        Bundle responseBundle = new Bundle();
                        responseBundle.putBoolean("REQUEST_STATUS", false);
                        responseBundle.putString("TAG", tag_no_internet);
                        responseBundle.putString(mContext.getResources().getString(AppResources.ResourceIds.message), mContext.getResources().getString(AppResources.ResourceIds.internet_unavailble));
                        internetUnavail.setData(responseBundle);
                        message.replyTo.send(internetUnavail);
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }
            } else {
                try {
                    Message statusMessage = Message.obtain(null, message.what);
                    Bundle responseBundle = new Bundle();
                    responseBundle.putBoolean("REQUEST_STATUS", false);
                    statusMessage.setData(responseBundle);
                    message.replyTo.send(statusMessage);
                } catch (Exception e) {
                    new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Handle forget password request.
     *
     * @param message the request
     */
    private void _handleForgetPasswordRequest(Message message) {
        try {

            // PasswordResetTask receives the email from the bundle; a missing bundle is reported
            // without a reply.
            String email = message.getData().getString(mContext.getString(AppResources.ResourceIds.email));
            PasswordResetTask resetTask = new PasswordResetTask(message.what, message.replyTo, mContext, email);
            resetTask.requestPasswordReset();
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handle renew session request.
     *
     * @param message the request
     */
    //method to handle the renew session request
    private void _handleRenewSessionRequest(Message message) {
        Bundle requestData = message.getData();
        // A missing bundle means no renewal and no reply.
        if (requestData != null) {
            RenewSessionRequest renewSessionRequest = new RenewSessionRequest(message.what,
                    message.replyTo, mContext);
            renewSessionRequest.renewSession();
        }
    }

}
