package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources.ResourceIds;
import ecommerce.plobalapps.shopify.loaders.CustomCollectionLoader;
import ecommerce.plobalapps.shopify.loaders.HomeProductLoader;
import ecommerce.plobalapps.shopify.loaders.PageLoader;
import ecommerce.plobalapps.shopify.loaders.PolicyLoader;
import ecommerce.plobalapps.shopify.loaders.ShopInfoLoader;
import ecommerce.plobalapps.shopify.loaders.SmartCollectionLoader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.network.NetworkStatusChecker;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.helper.Logger;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class RequestHandler implements Config {

    private static final String TAG = RequestHandler.class.getSimpleName();

    private Context mContext = null;

    private AppDataHandler appDataHandler;

    private void _handleProductTitleRequest(Message message) {
        try {
            boolean isFeaturedProduct = message.getData().getBoolean(mContext.getString(ResourceIds.get_featured_title), false);
            int what = message.what;
            Messenger messenger = message.replyTo;
            Message m = Message.obtain(null, what);
            Bundle data = new Bundle();
            data.putBoolean("REQUEST_STATUS", true);
            data.putString("TAG", mContext.getString(ResourceIds.config));
            JSONObject config = new JSONObject();
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

            // The featured-products flag is read but its value is not used; the choice depends
            // only on the request's own flag.
            sharedPreferences.getBoolean(mContext.getString(ResourceIds.tag_featured_products), true);

            // Featured and all-products requests differ only in which stored label is returned; a
            // missing label is sent as an empty string.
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
            new ErrorReportTask(mContext, ex, AppConfig.appConfig.getApp_id(), "",
                    this.getClass().getSimpleName()).execute();
        }

    }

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

                                // This lookup by index throws when the index is out of range,
                                // which sends the item to the catch below even though the price
                                // comes from the id-based lookup.
                                variant = item.getProduct().getVariantList().get(item.getVariantIndex());
                                Variant currentVariant = utility.getVariantByVariantId(
                                        item.getVariant_id(), item.getProduct().getVariantList());

                                float price = currentVariant.getPrice();
                                totalAmt = totalAmt + (item.getQuantity() * price);

                                float compare_price = currentVariant
                                        .getOriginal_price();

                                // A compare-at price counts only when it is positive and above the
                                // selling price; otherwise the selling price is used so the line
                                // adds no discount.
                                if (compare_price > 0 && compare_price > price) {
                                    totalCompareAtPrice = totalCompareAtPrice + (item.getQuantity() * compare_price);
                                } else {
                                    totalCompareAtPrice = totalCompareAtPrice + (item.getQuantity() * price);
                                }

                            } catch (Exception ex) {
                                data.putBoolean("REQUEST_STATUS", false);
                                ex.printStackTrace();
                                new ErrorReportTask(mContext, ex, AppConfig.appConfig
                                        .getApp_id(), "", this.getClass().getSimpleName()).execute();
                            }
                        }

                        // The discount is the gap between the summed compare-at prices and the
                        // summed selling prices, floored at zero. Example: 2 items at 8 with
                        // compare-at 10 give 20 - 16 = 4.
                        if (totalCompareAtPrice > totalAmt) {
                            totalDiscountAmt = totalCompareAtPrice - totalAmt;
                        } else {
                            totalDiscountAmt = 0;
                        }
                        // The subtotal shows the pre-discount figure (compare-at total when
                        // larger), so subtotal minus discount equals the amount actually charged.
                        if (totalCompareAtPrice > totalAmt) {
                            subTotal.setAmount(totalCompareAtPrice);
                        } else {
                            subTotal.setAmount(totalAmt);
                        }

                        discount.setAmount(totalDiscountAmt);
                        itemList.add(subTotal);
                        itemList.add(discount);
                    } else {
                        subTotal.setAmount(0);
                        discount.setAmount(0);
                        itemList.add(subTotal);
                        itemList.add(discount);
                    }
                    data.putSerializable(mContext.getString(ResourceIds.list), itemList);
                    data.putString("TAG", mContext.getString(ResourceIds.list));
                    data.putBoolean("REQUEST_STATUS", true);
                    m.setData(data);
                    message.replyTo.send(m);


                } catch (Exception ex) {
                    new ErrorReportTask(mContext, ex, AppConfig.appConfig.getApp_id(), "",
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
                    new ErrorReportTask(mContext, ex, AppConfig.appConfig.getApp_id(), "",
                            this.getClass().getSimpleName()).execute();
                }

            }
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.appConfig.getApp_id(), "",
                    this.getClass().getSimpleName()).execute();
        }
    }

    private void handleContactUsRequest(Message message) {
        try {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            // The cached shop JSON is used when present; when absent the shop is fetched, and that
            // path replies only with a status flag, not with contact details.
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

                    // Address parts are joined with HTML line breaks, and the zip follows the city
                    // on the same line separated by a space.
                    if (!shopObject.isNull("city")) {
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
                    // Address and phone keys are added only when non-empty, so the receiver must
                    // handle either key being absent.
                    if (!TextUtils.isEmpty(address)) {
                        object.put(mContext.getResources().getString(ResourceIds.contact_address), address);
                    }
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        object.put(mContext.getResources().getString(ResourceIds.contact_number), phoneNumber);
                    }
                    data.putBoolean("REQUEST_STATUS", true);
                    // The contact JSON travels under the key "TAG", not under the config key used
                    // by the title request.
                    data.putString("TAG", object.toString());

                } catch (Exception e) {
                    data.putBoolean("REQUEST_STATUS", false);
                    new ErrorReportTask(mContext, e, AppConfig.appConfig.getApp_id(), "",
                            this.getClass().getSimpleName()).execute();
                }
                m.setData(data);
                messenger.send(m);

            } else {

                _handleShopRequest(message);

            }

        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.appConfig.getApp_id(), "",
                    this.getClass().getSimpleName()).execute();
        }
    }

    public void _handleCustomCollectionWithCategoryRequest(final Message message) {
        Logger.log(TAG, "CUSTOM_COLLECTION_REQUEST");
        final int what = message.what;
        final Messenger messenger = message.replyTo;

        CustomCollectionLoader customCollectionLoader = new CustomCollectionLoader(what, messenger, mContext);
        customCollectionLoader.load();
    }

    public void _handleSmartCollectionWithCategoryRequest(final Message message) {

        Logger.log(TAG, "SMART_COLLECTION_REQUEST");
        final int what = message.what;
        final Messenger messenger = message.replyTo;

        SmartCollectionLoader smartCollectionLoader = new SmartCollectionLoader(what, messenger, mContext);
        smartCollectionLoader.load();
    }

    private void _handleShopRequest(Message message) {

        NetworkStatusChecker networkStatusChecker = NetworkStatusChecker.getInstance(mContext);

        if (networkStatusChecker.isConnected()) {
            final int what = message.what;
            final Messenger messenger = message.replyTo;
            ShopInfoLoader shopInfoLoader = new ShopInfoLoader(mContext);
            // Replies are posted from the main-thread scheduler; send failures in the callbacks
            // are swallowed, so the caller may never hear back.
            shopInfoLoader.load().b(io.b.h.a_2.b()).a(AndroidSchedulers.mainThread()).a(new Observer<Bundle>() {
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
                new ErrorReportTask(mContext, ex, AppConfig.appConfig.getApp_id(), "",
                        this.getClass().getSimpleName()).execute();
            }

        }
    }

    private void _handlePolicyRequest(Message message) {

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        String policiesJsonStr = sharedPreferences.getString("POLICIES_RESPONSE", "");

        try {
            // With cached policies the caller gets an immediate reply from the cache, and the
            // loader then runs anyway so fresher data can follow as a second message.
            if (!TextUtils.isEmpty(policiesJsonStr)) {
                // Validates the cached policies JSON; throws if it is malformed
                new JSONArray(policiesJsonStr);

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
                    policyBundle.putBoolean("REQUEST_STATUS", false);
                    new ErrorReportTask(mContext, e, AppConfig.appConfig.getApp_id(),
                            "", this.getClass().getSimpleName()).execute();

                    policyMsg.setData(policyBundle);
                    message.replyTo.send(policyMsg);
                }

            } else {

                PolicyLoader policyLoader = new PolicyLoader(message.replyTo, mContext);
                policyLoader.load();

            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appConfig.getApp_id(),
                    "", this.getClass().getSimpleName()).execute();
        }
    }

    private void _handlePagesRequest(final Message message) {

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        String pageJsonStr = sharedPreferences.getString("PAGE_RESPONSE", "");

        try {

            // Cached pages are sent first; an empty cached array yields a failure reply. The
            // network fetch below always runs, so the caller can receive two messages with code
            // 11.
            if (!TextUtils.isEmpty(pageJsonStr)) {
                JSONArray pageArray = new JSONArray(pageJsonStr);

                int pageWhat = 11;
                Message msg = Message.obtain(null, pageWhat);
                Bundle pageBundle = new Bundle();
                if (pageArray.length() > 0) {
                    try {
                        pageBundle.putString(mContext.getResources().getString(ResourceIds.bundle_page_container), "pages");
                        pageBundle.putBoolean("REQUEST_STATUS", true);
                        pageBundle.putString("TAG", pageArray.toString());
                        msg.setData(pageBundle);
                        message.replyTo.send(msg);
                    } catch (Exception e) {
                        pageBundle.putBoolean("REQUEST_STATUS", false);
                        new ErrorReportTask(mContext, e, AppConfig.appConfig.getApp_id(),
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

            PageLoader pageLoader = new PageLoader(mContext);
            pageLoader.fetch()
                    .a(AndroidSchedulers.mainThread())
                    .b(io.b.h.a_2.c())
                    .a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onNext(Bundle bundle) {
                            try {
                                // The loader's Bundle is forwarded as is, so its contents define
                                // the reply format.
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
            new ErrorReportTask(mContext, e, AppConfig.appConfig.getApp_id(), "",
                    this.getClass().getSimpleName()).execute();
        }

    }

    private void _handleHomeProductRequest(Message message) {
        try {
            Bundle data = message.getData();
            if (data != null) {
                data.getBoolean(mContext.getString(ResourceIds.tag_featured_products), true);
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                String collectionId = sharedPreferences.getString(mContext.getString(ResourceIds.tag_feature_collection_id), "");
                String sortType = sharedPreferences.getString(mContext.getString(ResourceIds.tag_feature_collection_sort_type), "");
                String tag = data.getString("TAG");
                // "TAG" carries the last loaded page number; a missing value means page 0, so the
                // first request loads page 1. A non-numeric value throws and only gets reported.
                int page_no = 0;
                if (!TextUtils.isEmpty(tag)) {
                    page_no = Integer.parseInt(tag);
                }
                page_no = page_no + 1;
                String cursor = "";

                // From page 2 on, paging continues after the cursor of the last product the caller
                // already holds; page 1 always starts with an empty cursor.
                if (data.containsKey(mContext.getString(ResourceIds.list)) && page_no > 1) {
                    ArrayList<ProductModel> productsList = (ArrayList<ProductModel>) data.getSerializable(mContext.getString(ResourceIds.list));

                    if (productsList != null && productsList.size() > 0) {
                        ProductModel item = productsList.get(productsList.size() - 1);
                        cursor = item.getCursor();
                    }
                }

                // The source screen is written into the caller's Bundle, which is handed to the
                // loader with everything else it carries.
                data.putString(mContext.getString(ResourceIds.tag_analytics_macro_source_screen),
                        mContext.getString(ResourceIds.source_screen_home));

                HomeProductLoader loader = new HomeProductLoader(message.what, message.replyTo, mContext, collectionId, cursor,
                        String.valueOf(page_no), data, sortType);
                loader.load();
            }
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.appConfig.getApp_id(), "",
                    this.getClass().getSimpleName()).execute();
        }
    }

    private void _handleCategoryTopBannerRequest(Message message) {

        // Both branches reply with failure; no banner data is ever produced here.
        if (message.getData() != null) {
            try {

                int what = message.what;
                Message msg = Message.obtain(null, what);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", false);
                msg.setData(b);
                message.replyTo.send(msg);

            } catch (Exception ex) {
                new ErrorReportTask(mContext, ex, AppConfig.appConfig.getApp_id(), "",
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
                new ErrorReportTask(mContext, ex, AppConfig.appConfig.getApp_id(), "",
                        this.getClass().getSimpleName()).execute();
            }
        }
    }

}
