/*
 * Wraps CategoryProductsLoader for the home screen. load() starts an asynchronous read of one
 * collection page, and the callback answers on the stored Messenger with the stored what through
 * Reply. A successful page is written into the caller's own data Bundle, so keys already there
 * travel back with it. A failure sends a fresh Bundle instead.
 */
package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.callbacks.BuyCallbacks;
import ecommerce.plobalapps.shopify.buy3.loaders.CategoryProductsLoader;
import ecommerce.plobalapps.shopify.buy3.util.BuyClientExecutors;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import privaza.android.baselib.model.ProductModel;

/**
 * One page of the home screen's featured collection, continuing after cursor. The request's data
 * is answered with the request's what, with product_list (the page), TAG (this page's number),
 * products_end and REQUEST_STATUS; REQUEST_STATUS alone, false, when the page can't be read.
 */
public class HomeProductLoader {

    private final int what;
    private final Messenger messenger;
    private final Context context;
    private final String collectionId;
    /**
     * Position the page continues from, passed to the shop request as is.
     */
    private final String cursor;
    /**
     * Only echoed back as TAG; it is not sent in the shop request.
     */
    private final String pageNo;
    /**
     * Mutated in place on success and then sent as the reply.
     */
    private final Bundle data;
    private final String sortType;

    public HomeProductLoader(int what, Messenger messenger, Context context, String collectionId, String cursor,
                             String pageNo, Bundle data, String sortType) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        this.collectionId = collectionId;
        this.cursor = cursor;
        this.pageNo = pageNo;
        this.data = data;
        this.sortType = sortType;
    }

    public void load() {
        // A new CategoryProductsLoader is built on each load, running on the shared
        // BuyClientExecutors executor with the graph client and the home source screen.
        new CategoryProductsLoader(BuyClientExecutors.getExecutor(), SDKUtility.graphClient(), context,
                context.getString(R.string.source_screen_home)).loadCategoryProducts(collectionId, cursor, sortType, null,
                new BuyCallbacks.ListResultCallback<ArrayList<ProductModel>, String, Boolean>() {
                    @Override
                    public void onResponse(ArrayList<ProductModel> products, String token, Boolean hasMore) {
                        data.putSerializable(context.getString(R.string.product_list), products);
                        // TAG carries the caller's pageNo, not the token the callback receives.
                        data.putString("TAG", pageNo);
                        // products_end is the negation of hasMore; for example, hasMore false
                        // gives products_end true.
                        data.putBoolean("products_end", !hasMore);
                        // The out-of-stock setting is read with the home-screen key, while other
                        // lists use their own keys.
                        data.putBoolean(context.getString(R.string.json_key_show_out_of_stock_products),
                                Utility.getInstance(context).showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_home)));
                        data.putBoolean("REQUEST_STATUS", true);
                        Reply.send(context, messenger, what, data, HomeProductLoader.this);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // The failure reply carries only REQUEST_STATUS false: neither the
                        // caller's data nor the error is passed on.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", false);
                        Reply.send(context, messenger, what, bundle, HomeProductLoader.this);
                    }
                });
    }
}
