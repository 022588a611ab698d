package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import privaza.android.baselib.currency.CurrencyRateFetcher;
import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.ConfigLoader;
import privaza.android.baselib.model.CurrencyModel;

// Dispatches incoming request messages to the handler for their request type.
public class RequestHandler implements Config {

    private static final String TAG = RequestHandler.class.getSimpleName();

    private Context mContext = null;
    private AppDataHandler appDataHandler;

    public RequestHandler(Context context) {
        mContext = context;

        appDataHandler = AppDataHandler.getInstance(
                mContext);
    }

    /**
     * The return value tells the caller whether the message's arguments count as used. It stays
     * true unless a case clears it: the default branch, type 36, and every case that sets it to
     * false before or after handing off.
     */
    public boolean sendRequest(Message msg) {
        boolean argsUsed = true;
        // Feature switches are read from the app-private preferences file named after the package.
        // A key that is absent reads as true, so a feature stays on until the flag is written as
        // false.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        switch (msg.what) {

            case 2:
                _handleBannerDataRequest(msg);
                break;

            case 3:
                break;

            case 4:
                ConfigLoader.log(TAG, "ALL_CATEGORY_REQUEST");
                // When the category feature is off, the sender gets an immediate reply with
                // REQUEST_STATUS false and no handler runs. The same gated reply pattern is used
                // for wishlist, pages, my account, contact us and policy.
                if (sharedPreferences.getBoolean(mContext.getString(AppResources.string.tag_is_category), true)) {
                    _handleCategoryResponse(msg);
                } else {
                    Message message = Message.obtain(null,
                            msg.what);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", false);
                    message.setData(data);
                    try {
                        // A reply needs msg.replyTo to be set by the sender. A RemoteException
                        // means the sender's process is gone, and it is only reported, never
                        // rethrown.
                        msg.replyTo.send(message);
                    } catch (RemoteException e) {
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                    }
                }
                break;
            case 5:
                _handleProductRequest(msg);
                break;
            case 6:
                _handleAllProductRequest(msg);
                break;
            case 7:
                _handleProductSearchRequest(msg);
                break;
            case 8:
                _handleNativeLoginRequest(msg);
                break;
            case 9:
                _handleCartRequest(msg);
                break;
            case 10:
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
                _handleGetSortingListRequest(msg);
                break;
            case 13:
                _handleSortedListRequest(msg);
                break;
            case 14:
                initLibData(msg);
                break;
            case 15:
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
                _handleCheckoutRequest(msg);
                break;
            case 17:
                _handleTrackOrderRequest(msg);
                break;
            case 18:
                // The featured collection id counts only while the featured-products flag is on.
                // Otherwise it is treated as empty, so turning the flag off always takes the
                // no_api_call branch below.
                String featured_products_id = sharedPreferences.getBoolean(mContext.getString(AppResources.string.tag_featured_products), true) ?
                        sharedPreferences.getString(mContext.getString(AppResources.string.tag_feature_collection_id), "") : "";
                // This value is read but not used in this method.
                boolean is_product_list = sharedPreferences.getBoolean(mContext.getString(AppResources.string.tag_all_products), true);

                // With no collection id, the sender gets an immediate successful reply instead of
                // a request. It carries an empty product list and products_end set to true, so a
                // paging caller stops asking for more.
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
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                    }
                    argsUsed = false;
                } else {
                    // The current featured flag is written into the request bundle before
                    // hand-off, so the home product handler sees the value from the moment of
                    // dispatch.
                    Bundle bundle = msg.getData();
                    bundle.putBoolean(mContext.getString(AppResources.string.tag_featured_products), sharedPreferences.getBoolean(mContext.getString(AppResources.string.tag_featured_products), true));
                    msg.setData(bundle);
                    _handleHomeProductRequest(msg);
                    argsUsed = false;
                }
                break;
            case 19:
                // Type 19 is always answered with REQUEST_STATUS false. Any exception while
                // replying, including a missing replyTo, is caught and reported.
                try {
                    Message message = Message.obtain(null,
                            msg.what);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", false);
                    message.setData(data);
                    msg.replyTo.send(message);
                } catch (Exception e1) {
                    new ErrorReportTask(mContext, e1, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                }
                break;
            case 20:
                argsUsed = false;
                _handleNativeRegisterRequest(msg);
                break;
            case 21:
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
                _handleAddressRequest(msg);
                break;
            case 23:
                _handleNativeLogoutRequest(msg);
                break;
            case 24:
                _handlePreviewLogoutRequest(msg);
                break;
            case 26:
                _handlePaymentOperationRequest(msg);
                break;
            case 27:
                handleOrderDetailRequest(msg);
                break;

            case 28:
                argsUsed = false;
                _handlePaymentSuccessRequest(msg);
                break;
            case 29:
                argsUsed = false;
                _handleProductTitleRequest(msg);
                break;
            case 31:
                argsUsed = false;
                _handleValidateRequest(msg);
                break;
            case 32:
                argsUsed = false;
                _handleConfigShippingChargeRequest(msg);
                break;
            case 33:
                _handleFilterRequest(msg);
                break;
            case 34:
                _handleConfigRequest(msg);
                break;
            case 35:
                handleCouponRequest(msg);
                break;
            case 36:
                argsUsed = false;
                break;
            case 37:
                _handleGuestLoginRequest(msg);
                break;
            case 38:
                if (sharedPreferences.getBoolean(mContext.getString(AppResources.string.tag_more), true)) {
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
                _handleCustomCollectionWithCategoryRequest(msg);
                break;
            case 40:
                argsUsed = false;
                _handleSmartCollectionWithCategoryRequest(msg);
                break;
            case 42:
                _handleCustomerAccountRequest(msg);
                break;
            case 43:
                argsUsed = false;
                _handlePlaceOrderRequest(msg);
                break;
            case 44:
                _handleShippingChargeRequest(msg);
                argsUsed = false;
                break;
            case 45:
                handleGiftCardRequest(msg);
                break;
            case 46:
                _handleCardDetailsRequest(msg);
                break;
            case 47:
                _handleCompleteCheckoutRequest(msg);
                break;
            case 48:
                _handleMyOrderRequest(msg);
                break;
            case 49:
                _handleCustomerDetailsRequest(msg);
                break;
            case 50:
                _handlePDPDescriptionRequest(msg);
                break;
            case 51:
                _handleGetCountryList(msg);
                break;
            case 52:
                _handleForgetPasswordRequest(msg);
                break;
            case 53:
                argsUsed = false;
                _handleRenewSessionRequest(msg);
                break;
            case 55:
                _handleCategoryProductRequest(msg);
                break;
            case 56:
                _handleProductIdsRequest(msg);
                break;
            case 57:
                _handleQRCodeRequest(msg);
                break;
            case 58:
                _handleGooglePayRequest(msg);
                break;
            case 59:
                _handleIntegrationsRequest(msg);
                break;
            case 60:
                // Currency rates are fetched asynchronously. The reply arrives later through the
                // sender's Messenger, not through this method's return value.
                _handleCurrencyRequest(msg);

                break;
            case 61:
                _handleShopRequest(msg);
                break;
            default:
                argsUsed = false;
        }
        return argsUsed;
    }

    /**
     * This method answers a currency request with the fetched rates under the same request type.
     * If a currency is already selected, the global money format is refreshed first, so formatting
     * is current even while the fetch is pending.
     */
    private void _handleCurrencyRequest(final Message msg) {
        try {
            final Bundle data = msg.getData();
            if (AppConfig.config.getSelectedCurrency() != null) {
                // The stored format may contain HTML entities. It is decoded and trimmed before
                // checkMoneyFormat sees it.
                String currency_format = Utility.getInstance(mContext).checkMoneyFormat(Html.fromHtml(AppConfig.config.getSelectedCurrency().getCurrency_format()).toString().trim());
                AppConfig.config.setCurrency_format(currency_format);
            }

            // The reply target and request type are copied into locals before the asynchronous
            // call. The callbacks then do not depend on the Message, which may be recycled once
            // handling returns.
            final Messenger replyMessenger = msg.replyTo;
            final int request_type = msg.what;
            new CurrencyRateFetcher(mContext, data)
                    .fetchRates()
                    .b(Schedulers.b())
                    .a(AndroidSchedulers.mainThread())
                    .a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle data_replay) {
                            try {
                                Message message = Message.obtain(null, request_type);
                                // REQUEST_STATUS true is added to the fetcher's own result bundle,
                                // which is sent back as is.
                                data_replay.putBoolean("REQUEST_STATUS", true);
                                // When the result names a currency under "ID", the global money
                                // format is switched to that currency's format before the reply is
                                // sent. Receivers that format prices on arrival then already see
                                // the new format.
                                if (data_replay.containsKey("ID")) {
                                    CurrencyModel currencyModel = ( CurrencyModel ) data_replay.getSerializable("ID");
                                    String currency_format = Utility.getInstance(mContext).checkMoneyFormat(Html.fromHtml(currencyModel.getCurrency_format()).toString().trim());
                                    AppConfig.config.setCurrency_format(currency_format);
                                }
                                message.setData(data_replay);
                                replyMessenger.send(message);
                            } catch (Exception ignored) {

                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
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

}
