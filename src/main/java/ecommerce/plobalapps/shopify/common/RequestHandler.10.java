package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.callbacks.BuyCallbacks;
import ecommerce.plobalapps.shopify.buy3.requests.ProductByHandleRequest;
import ecommerce.plobalapps.shopify.buy3.requests.ProductByIdRequest;
import ecommerce.plobalapps.shopify.buy3.requests.CategoryProductsLoader;
import ecommerce.plobalapps.shopify.buy3.requests.ProductSearchRequest;
import ecommerce.plobalapps.shopify.buy3.util.BuyClientExecutors;
import ecommerce.plobalapps.shopify.loaders.LoginRequest;
import ecommerce.plobalapps.shopify.network.ProductSearchLoader;
import ecommerce.plobalapps.shopify.query.CartManager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.network.NetworkStatusChecker;

public class RequestHandler implements Config {

    private Context mContext = null;

    private AppDataHandler appDataHandler;

    /**
     * return webUrl of the tracking view
     */
    private void _handleTrackOrderRequest(Message message) {
        try {
            // Replies to this request always use what = 17, whatever the incoming message's what
            // was.
            Message msgToSend = Message.obtain(null, 17);
            String id = message.getData().getString("ID");
            Bundle bundle = new Bundle();
            // The request ID is matched to the get_view_type string without regard to case. Any
            // other ID gets a reply with REQUEST_STATUS false and no URL. A message with no "ID"
            // entry throws here and is reported, and then no reply is sent.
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
            new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Return products.
     */
    private void _handleAllProductRequest(Message message) {

        // The incoming what and replyTo are captured before the asynchronous fetch starts. The
        // callbacks then reply with the same what to the same Messenger after this method has
        // returned.
        final int messenger_id = message.what;
        Bundle b = message.getData();

        final Messenger mMessenger = message.replyTo;
        if (b != null) {
            try {
                final ProductModel productModel = (ProductModel) b.getSerializable(mContext.getString(R.string.list));
                // A non-empty product ID takes priority. Only when the ID is null or empty is the
                // product looked up by its handle instead.
                if (!TextUtils.isEmpty(productModel.getProduct_id())) {
                    ProductByIdRequest productByIdRequest = new ProductByIdRequest(BuyClientExecutors.getExecutor(),
                            SDKUtility.graphClient(), mContext);
                    productByIdRequest.fetchProductById(productModel.getProduct_id(), new BuyCallbacks.ResponseCallback<ProductModel>() {
                        @Override
                        public void onResponse(ProductModel products) {
                            try {
                                // The out-of-stock flag is read with the product-detail setting at
                                // reply time and is sent along with the product. The receiver can
                                // then decide whether to show or hide stock, independently of the
                                // fetch.
                                boolean showOutOfStock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_pdp));
                                Message msgToSend = Message.obtain(null, messenger_id);
                                Bundle bundle = new Bundle();

                                bundle.putSerializable(mContext.getString(R.string.list), products);
                                bundle.putBoolean("REQUEST_STATUS", true);
                                bundle.putBoolean(mContext.getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                msgToSend.setData(bundle);

                                // If building or sending the reply fails here, the failure is
                                // swallowed and the requester gets no reply at all.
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
                                new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "", getClass().getSimpleName()).execute();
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
                                        new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "", getClass().getSimpleName()).execute();
                                    }
                                }
                            });
                }
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        } else {
            // If the message has no data bundle, the requester still gets a failure reply, so it
            // is not left waiting.
            try {
                Message msgToSend = Message.obtain(null, messenger_id);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                msgToSend.setData(bundle);
                mMessenger.send(msgToSend);
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }

    }

    /**
     * Replies with what = 12 and always reports success. The list may be empty when no sorting
     * options are stored.
     */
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
            new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    private ArrayList<SortItems> getSortTypes() {
        ArrayList<SortItems> list = new ArrayList<>();
        // Sort options come from the "sorting" entry in the app's private preferences, stored as a
        // JSON array of objects. Each object has "id" and "name" and may have "sort_type". If the
        // entry is missing or empty, the list is empty.
        String sortItemArrJson = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getString("sorting", "");
        if (!TextUtils.isEmpty(sortItemArrJson)) {
            try {
                // A malformed entry stops parsing at that point, and the items parsed so far are
                // still returned. For example, if the third object has no "name", the first two
                // sort options are kept.
                JSONArray jsonArray = new JSONArray(sortItemArrJson);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SortItems sortItems = new SortItems();
                    String sortItemID = jsonObject.getString("id");
                    String sortItemName = jsonObject.getString("name");
                    // "sort_type" is optional. When it is absent, sort_by stays at whatever the
                    // SortItems default is.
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
            // CATEGORY_ID and SORT_ORDER are passed straight to the loader, along with the tags
            // from the category model sent under the categorymodel key.
            final String category_id = bundle.getString("CATEGORY_ID");
            final String sortOrder = bundle.getString("SORT_ORDER");
            CategoryModel categoryModel = null;
            if (bundle != null) {
                if (bundle.containsKey(mContext.getString(R.string.categorymodel)))
                    categoryModel = (CategoryModel) bundle.getSerializable(mContext.getString(R.string.categorymodel));
            }
            final Messenger messenger = message.replyTo;
            new CategoryProductsLoader(BuyClientExecutors.getExecutor(), SDKUtility.graphClient(),
                    mContext,mContext.getString(R.string.source_screen_plp))
                    .fetchProducts(category_id, "", sortOrder, categoryModel.getTagsForCategory(),
                            new BuyCallbacks.ListResultCallback<ArrayList<ProductModel>, String, Boolean>() {

                                @Override
                                public void onResponse(ArrayList<ProductModel> models, String tag, Boolean fetchMoreAvailable) {
                                    try {
                                        // Sorted-list replies use what = 13. "products_end" is
                                        // true when the loader says no further page is available,
                                        // so the receiver can stop paging.
                                        Message msgToSend = Message.obtain(null, 13);
                                        Bundle bundle = new Bundle();

                                        // fetchMoreAvailable is unboxed here. A null value throws,
                                        // which is caught below and leaves the requester without a
                                        // reply.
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
            new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * All search replies use what = 7, whether they succeed or fail.
     */
    private void _handleProductSearchRequest(Message message) {
        Bundle bundle = message.getData();
        if (bundle != null) {
            final String keywords = bundle.getString(mContext.getString(R.string.keywords));
            final String tags = bundle.getString("TAG");
            // The source-screen tag is written into the incoming bundle. That bundle is then given
            // to ProductSearchLoader, so the loader sees the search screen as the source.
            bundle.putString(mContext.getString(R.string.tag_analytics_macro_source_screen),mContext.getString(R.string.source_screen_search));
            final Messenger messenger = message.replyTo;
            IntegrationsModel integrationsModel = null;
            // When integration settings are present, the search goes through ProductSearchLoader.
            // Otherwise it goes through the standard product search request. Both paths reply with
            // what = 7.
            if (bundle.containsKey(mContext.getString(R.string.integrations))) {
                integrationsModel = (IntegrationsModel) bundle.getSerializable(mContext.getString(R.string.integrations));
                ProductSearchLoader productSearchLoader = new ProductSearchLoader(
                        mContext, integrationsModel, bundle, keywords, tags,mContext.getString(R.string.source_screen_search)
                );
                productSearchLoader.fetchProducts()
                        .a(AndroidSchedulers.mainThread()).b(io.b.h.a_2.b())
                        .a(new Observer<Bundle>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Bundle bundle1) {
                                try {
                                    Message msgToSend = Message.obtain(null, 7);
                                    // The loader's bundle is forwarded to the requester unchanged,
                                    // so its keys must already match what the receiver expects.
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
                                    bundle_.putString(mContext.getString(R.string.keywords), keywords);
                                    // Failures are marked with the status "no_api_call" and echo
                                    // the keywords back, so the receiver can tell which search
                                    // failed.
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

                                    // The search path uses its own out-of-stock setting, separate
                                    // from the one used on the product page.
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
                new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "", getClass().getSimpleName()).execute();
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
                    // The tag is compared without regard to case. A known tag selects either the
                    // login-state query or the config query. Any other tag gets no reply.
                    if (tags.equalsIgnoreCase(mContext.getResources().getString(R.string.is_user_loged_in))) {
                        Utility utility = Utility.getInstance(mContext);

                        Bundle bundle_ = new Bundle();
                        String customerAccountVisibility = Utility.getInstance(mContext).getCustomerAccountSettings();
                        // The customer-account setting is included only when it is non-empty. The
                        // receiver must treat a missing key as "not configured".
                        if (!TextUtils.isEmpty(customerAccountVisibility))
                            bundle_.putString(mContext.getString(R.string.customer_account), customerAccountVisibility);
                        // Login-state replies use what = 8. Config and login replies, by contrast,
                        // reuse the incoming what.
                        Message msgToSend = Message.obtain(null, 8);
                        bundle_.putString("TAG", mContext.getResources().getString(R.string.is_user_loged_in));
                        bundle_.putBoolean("REQUEST_STATUS", true);
                        bundle_.putBoolean(mContext.getString(R.string.is_user_loged_in), utility.IsUserLoggedIn());
                        msgToSend.setData(bundle_);
                        message.replyTo.send(msgToSend);
                    } else if (tags.equalsIgnoreCase(mContext.getResources().getString(R.string.config))) {
                        try {
                            // The share text fills the app name from AppConfig into the
                            // app_share_message1 format string.
                            String share_message = String.format(mContext.getString(R.string.app_share_message1), AppConfig.instance.getName());
                            Message msgToSend = Message.obtain(null, message.what);


                            Bundle bundle_ = new Bundle();
                            bundle_.putBoolean("REQUEST_STATUS", true);
                            bundle_.putString("TAG", mContext.getString(R.string.config));

                            JSONObject job = new JSONObject();
                            // The login button is requested only when native login is enabled in
                            // preferences and the customer-account setting is present and is not
                            // "disabled". Otherwise the button is not requested.
                            boolean isUserCustomer = mContext.getSharedPreferences(mContext.getPackageName()
                                    , Context.MODE_PRIVATE).getBoolean(mContext.getString(R.string.tag_isNativeLogin), false);
                            boolean status = false;
                            if (isUserCustomer) {
                                String settings = Utility.getInstance(mContext).getCustomerAccountSettings();
                                if (!TextUtils.isEmpty(settings))
                                    status = !settings.equalsIgnoreCase(mContext.getString(R.string.disabled)) ? true : false;
                            }
                            job.put(mContext.getString(R.string.is_login_btn_req), status);
                            // Guest login is always allowed in the config reply.
                            job.put(mContext.getString(R.string.guest_login), true);
                            job.put(mContext.getString(R.string.share_app), share_message);
                            bundle_.putString(mContext.getString(R.string.config), job.toString());
                            msgToSend.setData(bundle_);
                            message.replyTo.send(msgToSend);
                        } catch (Exception e) {
                            new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "", getClass().getSimpleName()).execute();
                        }
                    }

                } else {
                    // A message with no "TAG" entry is treated as an email/password login. It is
                    // attempted only when the network is available, and otherwise fails at once
                    // with the check_internet message.
                    NetworkStatusChecker networkStatusChecker = NetworkStatusChecker.getInstance(mContext);
                    if (networkStatusChecker.isNetworkAvailable()) {
                        String email = b.getString(mContext.getResources().getString(R.string.email));
                        String password = b.getString(mContext.getResources().getString(R.string.password));
                        // LoginRequest receives the incoming what and replyTo, and it sends the
                        // reply itself when it finishes.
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
            new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Clears stored user data, local cart data and all preferences.
     */
    private void _handlePreviewLogoutRequest(Message message) {
        // Reply with what = 24. REQUEST_STATUS is false even when every clear step succeeds.
        try {
            Bundle b = message.getData();
            // isFromPreviewMain is read but does not change what gets cleared.
            boolean isFromPreviewMain = b.getBoolean("isFromPreviewMain", false);
            Message msgToSend = Message.obtain(null, 24);
            Bundle bun = new Bundle();
            bun.putBoolean("REQUEST_STATUS", false);

            // Stored session, customer, address, order and cache data are cleared, and the
            // logged-in flag is reset, before the preference files are wiped.
            appDataHandler.clearSessionData();
            appDataHandler.clearCustomerData();
            appDataHandler.clearAddressData();
            appDataHandler.clearOrderData();
            appDataHandler.clearCacheData();
            appDataHandler.setUserLoggedIn(false);
            // The local cart, favorites and history are cleared through CartManager, separately
            // from the preferences.
            CartManager cartManager = new CartManager(mContext);
            cartManager.clearCart();
            cartManager.clearFavorites();
            cartManager.clearHistory();
            SharedPreferences shared_pref = mContext.getSharedPreferences(mContext.getPackageName()
                    , Context.MODE_PRIVATE);
            SharedPreferences.Editor shared_pref_editor = shared_pref.edit();
            // commit() writes synchronously. The main preference file, including the "sorting"
            // options and the native-login flag, is empty before the reply is sent.
            shared_pref_editor.clear().commit();
            SharedPreferences shared_pref_cache = mContext.getSharedPreferences("caching"
                    , Context.MODE_PRIVATE);
            SharedPreferences.Editor shared_pref_cache_editor = shared_pref_cache.edit();
            // The "caching" preference file is wiped as well. If any step throws, later steps are
            // skipped and no reply is sent.
            shared_pref_cache_editor.clear().commit();
            msgToSend.setData(bun);
            message.replyTo.send(msgToSend);

        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.instance.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

}
