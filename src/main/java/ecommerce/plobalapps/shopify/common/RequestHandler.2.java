package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.buy3.callbacks.BuyCallbacks;
import ecommerce.plobalapps.shopify.buy3.queries.ProductListLoader;
import ecommerce.plobalapps.shopify.buy3.util.BuyClientExecutors;
import ecommerce.plobalapps.shopify.data.CartManager;
import ecommerce.plobalapps.shopify.loaders.FilterFetcher;
import ecommerce.plobalapps.shopify.loaders.QRCodeHandler;
import ecommerce.plobalapps.shopify.api.ActivityLogRequest;
import ecommerce.plobalapps.shopify.api.AuthRequest;
import ecommerce.plobalapps.shopify.api.CollectionRequest;
import ecommerce.plobalapps.shopify.api.ProductRequest;
import ecommerce.plobalapps.shopify.loaders.api.YouMayLikeRequest;
import ecommerce.plobalapps.shopify.network.DeliveryTimeSlotLoader;
import ecommerce.plobalapps.shopify.product.ProductParser;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import org.json.JSONObject;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.network.NetworkStatusChecker;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Dispatches messenger requests to loaders and answers each one on the sender's replyTo Messenger.
 * The reply keeps the request's what code, except filter replies (33) and the QR failure reply
 * (7). Every handler swallows its own exceptions, so a bad request produces no reply at all rather
 * than a crash.
 */
public class RequestHandler implements Config {

    private Context mContext = null;

    /**
     * Routes a request by its "TAG" string, then by its type string. A missing "TAG" or type makes
     * equals or switch throw NullPointerException, which the outer catch swallows, so the caller
     * gets no reply.
     */
    private void _handleIntegrationsRequest(Message message) {
        try {
            final Bundle requestBundle = message.getData();
            if (requestBundle != null) {
                final Messenger replyMessenger = message.replyTo;
                // Captured as finals because the Observers run later on another thread, after the
                // Message may have been recycled, so they must not read it again.
                final int requestId = message.what;

                String tag = requestBundle.getString("TAG");
                if (tag.equals(mContext.getString(AppResources.ResourceIds.cart))) {
                    String type = requestBundle.getString(mContext.getString(AppResources.ResourceIds.type));
                    // Only the "local_delivery" type is handled under the cart tag; any other type
                    // gets no reply.
                    if (type.equals("local_delivery")) {
                        IntegrationsModel integrationsModel = (IntegrationsModel) requestBundle.getSerializable("local_delivery");
                        DeliveryTimeSlotLoader deliveryTimeSlotLoader = new DeliveryTimeSlotLoader(mContext, integrationsModel, requestBundle);
                        // The chain is built with the same a/b/a calls as the other requests, and
                        // the result comes back through the Observer below.
                        deliveryTimeSlotLoader.fetchTimeSlots().a(AndroidSchedulers.mainThread()).b(Schedulers.c())
                                .a(new Observer<Bundle>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        //do nothing
                                    }

                                    @Override
                                    public void onNext(Bundle timeSlotsBundle) {
                                        // A failed send, for example because the receiver's
                                        // process has died, is ignored, so the delivery reply is
                                        // lost without any trace.
                                        try {
                                            Message deliveryMessageReply = Message.obtain(null, requestId);
                                            deliveryMessageReply.setData(timeSlotsBundle);
                                            replyMessenger.send(deliveryMessageReply);
                                        } catch (Exception e) {

                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // On failure the original request bundle is echoed back
                                        // with REQUEST_STATUS false, so the caller still has its
                                        // own parameters to tell which request failed.
                                        try {
                                            Message deliverMessageReply = Message.obtain(null, requestId);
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
                    switch (type) {
                        // The results of authentication, user update and activity log are all
                        // discarded. These three types send no reply, so callers must not wait for
                        // one.
                        case "AUTHENTICATION":
                            final AuthRequest authRequest = new AuthRequest(mContext);
                            authRequest.authenticate().a(AndroidSchedulers.mainThread()).b(Schedulers.c())
                                    .a(new Observer<Bundle>() {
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
                            userRequest.updateUser().a(AndroidSchedulers.mainThread()).b(Schedulers.c())
                                    .a(new Observer<Bundle>() {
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
                            final ActivityLogRequest activityLogRequest = new ActivityLogRequest(mContext, requestBundle);
                            activityLogRequest.sendActivityLog().a(AndroidSchedulers.mainThread()).b(Schedulers.c())
                                    .a(new Observer<Bundle>() {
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

                        // These four recommendation types share one loader, which uses the type
                        // string to tell them apart. Any success bundle is forwarded unchanged.
                        case "Upsell":
                        case "CrossSell":
                        case "BoughtTogether":
                        case "Related":
                            final ProductRequest productRequest = new ProductRequest(mContext, requestBundle, type);
                            productRequest.fetchProducts().a(AndroidSchedulers.mainThread()).b(Schedulers.c())
                                    .a(new Observer<Bundle>() {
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
                                                // This writes into requestBundle, which the Observer
                                                // shares with its caller, so the status flag stays
                                                // on that bundle after the reply.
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

                        // Same reply contract as the recommendation types above, but through a
                        // separate loader.
                        case "YouMayLike":
                            final YouMayLikeRequest youMayLikeRequest = new YouMayLikeRequest(mContext, requestBundle, type);
                            youMayLikeRequest.fetchProducts()
                                    .a(AndroidSchedulers.mainThread())
                                    .b(Schedulers.c()).
                                    a(new Observer<Bundle>() {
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

                        // This is a two-stage fetch. The collection request returns a list of
                        // product handles, and the products are then loaded by those handles
                        // before one combined reply is sent.
                        case "Popular":
                            final CollectionRequest collectionRequest = new CollectionRequest(mContext, requestBundle, type);
                            collectionRequest.fetchCollectionItems().a(AndroidSchedulers.mainThread()).b(Schedulers.c())
                                    .a(new Observer<Bundle>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(final Bundle bundle) {
                                            try {
                                                // The handle list and source screen are read from
                                                // the collection response, not from the request. If
                                                // either is missing, the loader receives null.
                                                final String handleList = bundle.getString(mContext.getString(AppResources.ResourceIds.id_list));
                                                final ProductListLoader productListLoader = new ProductListLoader(BuyClientExecutors.getInstance(), SDKUtility.graphClient(), mContext, bundle.getString(mContext.getString(AppResources.ResourceIds.tag_analytics_macro_source_screen)));
                                                productListLoader.fetchProducts(handleList, new BuyCallbacks.ResponseCallback<ArrayList<ProductModel>>() {
                                                    @Override
                                                    public void onResponse(ArrayList<ProductModel> models) {
                                                        // When a layout is present, the products are cached
                                                        // per layout, and its display limit is clamped to
                                                        // the number of products returned.
                                                        if (bundle.containsKey("layout_model")) {
                                                            LayoutModel model = (LayoutModel) bundle.getSerializable("layout_model");
                                                            final CartManager cartManager = new CartManager(mContext);
                                                            final Gson gson = new Gson();

                                                            String itemID = "";
                                                            String id = model.getId();
                                                            // An empty id falls back to the generic object's
                                                            // string form, so the cache key stays unique per
                                                            // layout entry. For example, type "grid" with id ""
                                                            // and generic object 12 gives the key "grid12".
                                                            if (TextUtils.isEmpty(id))
                                                                itemID = String.valueOf(model.getGeneric_object());
                                                            else itemID = id;

                                                            // cache the fetched products under the layout's key
                                                            final String layoutKey = model.getType() + itemID;
                                                            // This overwrites any earlier cache entry for the
                                                            // layout, even with an empty or null list. The
                                                            // onError branches below read this entry back when
                                                            // offline.
                                                            cartManager.saveString(layoutKey, gson.toJson(models));

                                                            int productSize = 0;
                                                            if (models != null && models.size() != 0) {
                                                                productSize = models.size();
                                                                // The limit is reset from the original limit each
                                                                // time, so a limit lowered by an earlier, smaller
                                                                // result does not stick. For example, an original
                                                                // limit of 10 with 4 products gives 4, and a later
                                                                // result of 20 products gives 10.
                                                                if (model.getOriginalLimit() > productSize)
                                                                    model.setLimit(productSize);
                                                                else model.setLimit(model.getOriginalLimit());
                                                            } else {
                                                                // A null or empty list makes the layout show
                                                                // nothing.
                                                                model.setLimit(0);
                                                            }
                                                            model.setProductModel(models);

                                                        }

                                                        final String source = mContext.getString(AppResources.ResourceIds.tag_analytics_macro_source_screen);
                                                        final boolean isAlwaysShowOOSProductsEnabled = Utility.getInstance(mContext).showOutOfStockProducts(source);
                                                        bundle.putBoolean(mContext.getResources().getString(AppResources.ResourceIds.json_key_show_out_of_stock_products), isAlwaysShowOOSProductsEnabled);


                                                        // The list is sent complete in one reply, so the
                                                        // receiver is told there are no more pages to load.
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
                                                        // When the product load fails, the outcome depends
                                                        // on the layout and on connectivity. Offline, the
                                                        // cached list is used if one exists. Online, the
                                                        // cache entry is cleared and a failure is reported.
                                                        // With no layout, a failure is sent with a message
                                                        // chosen by connectivity.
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
                                                                    final String productListJson = cartManager.getString(layoutKey);

                                                                    if (!TextUtils.isEmpty(productListJson)) {
                                                                        // The cached JSON is parsed with the home source
                                                                        // screen whatever screen made the request.
                                                                        final ArrayList<ProductModel> productModels = productParser.parseProductList(productListJson, mContext.getString(AppResources.ResourceIds.source_screen_home));
                                                                        layoutModel.setProductModel(productModels);

                                                                        if (productModels == null) {
                                                                            layoutModel.setLimit(0);
                                                                        } else {
                                                                            final int productSize = productModels.size();
                                                                            // Unlike on success, this only lowers the current
                                                                            // limit and never restores the original. A cached
                                                                            // list of 3 products turns a limit of 10 into 3.
                                                                            if (layoutModel.getLimit() > productSize)
                                                                                layoutModel.setLimit(productSize);
                                                                        }

                                                                        // Success here means stale cached data was served.
                                                                        // The layout model is changed in place inside the
                                                                        // bundle.
                                                                        bundle.putBoolean("REQUEST_STATUS", true);
                                                                    } else {
                                                                        bundle.putBoolean("REQUEST_STATUS", false);
                                                                    }
                                                                } else {
                                                                    final String layoutKey = layoutModel.getType() + itemID;
                                                                    // Online failure clears the cache entry. A later
                                                                    // offline attempt then finds it empty and reports
                                                                    // failure instead of showing old products.
                                                                    cartManager.saveString(layoutKey, "");
                                                                    bundle.putBoolean("REQUEST_STATUS", false);
                                                                }
                                                            } else {
                                                                // With no layout model, the user message tells "no
                                                                // products" apart from "no connection".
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
                                            // The collection request itself failed. This applies
                                            // the same cache fallback as the product-stage
                                            // failure, but to the original request bundle, because
                                            // no response bundle exists.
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
                                                        final String productListJson = cartManager.getString(layoutKey);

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
                                                        cartManager.saveString(layoutKey, "");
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
     * Loads the filter options for a category and always replies with what code 33 and TAG set to
     * the list key. The caller must provide valid "app_details" JSON, otherwise the JSONObject
     * constructor throws and no reply is sent.
     */
    private void _handleFilterRequest(Message message) {
        try {
            final Bundle bundle = message.getData();
            final Messenger replyMessenger = message.replyTo;
            final String app_details = bundle.getString("app_details");
            final JSONObject jsonObject = new JSONObject(app_details);

            CategoryModel categoryModel = null;
            if (bundle.containsKey(mContext.getString(AppResources.ResourceIds.categorymodel)))
                categoryModel = (CategoryModel) bundle.getSerializable(mContext.getString(AppResources.ResourceIds.categorymodel));

            String filter = "";
            FilterModel filterModel = null;

            if (bundle.containsKey(mContext.getString(AppResources.ResourceIds.filter))) {
                filter = bundle.getString(mContext.getString(AppResources.ResourceIds.filter));

                // A selected filter model is read only when the filter string is present and not
                // empty. Otherwise filterModel stays null.
                if (!TextUtils.isEmpty(filter)) {
                    filterModel = (FilterModel) bundle.getSerializable(mContext.getString(AppResources.ResourceIds.filter_selected));
                }
            }

            // The replyTo Messenger is also handed to the fetcher, so it may send messages itself
            // besides the reply built here.
            final FilterFetcher filterFetcher = new FilterFetcher(message.replyTo, mContext, jsonObject, categoryModel, filter, filterModel);
            // This runs on Schedulers.b(), unlike the other handlers, which use Schedulers.c().
            filterFetcher.fetchFilters().a(AndroidSchedulers.mainThread()).b(Schedulers.b())
                    .a(new Observer<ArrayList<FilterModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ArrayList<FilterModel> filterModels) {
                            try {
                                Message messageReply = Message.obtain(null, 33);
                                // This is a new bundle that hides the request bundle, so nothing
                                // from the request is echoed back. The reply carries only the
                                // status, the tag and the list.
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", true);

                                bundle.putString("TAG", mContext.getString(AppResources.ResourceIds.list));
                                bundle.putSerializable(mContext.getResources().getString(AppResources.ResourceIds.list), filterModels);
                                messageReply.setData(bundle);

                                replyMessenger.send(messageReply);
                            } catch (Exception e) {
                                // This discards the send failure, so the caller gets no reply.
                                e.getMessage();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                            try {
                                // The failure reply has the same code and tag as success but no
                                // list, so receivers must check REQUEST_STATUS before reading the
                                // list.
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
     * Hands QR keyword lookups to QRCodeHandler, which takes the reply Messenger and the what
     * code. Only a missing bundle is answered here.
     */
    private void _handleQRCodeRequest(Message message) {
        try {
            Bundle qrCodeRequestBundle = message.getData();
            if (qrCodeRequestBundle != null) {
                String keywords = qrCodeRequestBundle.getString(mContext.getString(AppResources.ResourceIds.keywords));

                final Messenger requestReplyMessenger = message.replyTo;

                // The handler is started and not tracked. A null keywords value, when the key is
                // absent, is passed through as is.
                final QRCodeHandler qrCodeHandler = new QRCodeHandler(message.what, message.replyTo, mContext, keywords, qrCodeRequestBundle);
                qrCodeHandler.start();
            } else {
                try {
                    // The failure reply uses the fixed code 7, not the request's what, so callers
                    // must listen for 7.
                    Message qrMessageReply = Message.obtain(null, 7);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", false);
                    qrMessageReply.setData(data);
                    message.replyTo.send(qrMessageReply);
                } catch (Exception e) {
                    // If the failure reply cannot be sent, the error is reported through
                    // ErrorReportTask instead of being dropped silently.
                    new ErrorReportTask(mContext, e, AppConfig.currentApp.getApp_id(), "", this.getClass().getSimpleName()).execute(new String[0]);
                }
            }
        } catch (Exception e) {

        }
    }

}
