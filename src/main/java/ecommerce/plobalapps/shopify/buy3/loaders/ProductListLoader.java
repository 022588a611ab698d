/*
 * Reads the products with the given comma-separated ids in a single request on the executor. It
 * answers with the list alone and drops the next-page token and the more flag.
 */
package ecommerce.plobalapps.shopify.buy3.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import ecommerce.plobalapps.shopify.buy3.GraphClient;
import ecommerce.plobalapps.shopify.buy3.ShopRequest;
import ecommerce.plobalapps.shopify.buy3.callbacks.BuyCallbacks;

import privaza.android.baselib.model.ProductModel;

/**
 * The products with the given ids (comma separated), as one list.
 */
public class ProductListLoader extends ShopRequest {

    public ProductListLoader(Executor executor, GraphClient client, Context context, String sourceScreen) {
        super(executor, client, context, sourceScreen);
    }

    public void loadProducts(final String productIds, final BuyCallbacks.ResponseCallback<ArrayList<ProductModel>> callback) {
        // MAX_PAGE_SIZE (250) is the largest page one answer holds, and no further page is
        // requested, so products beyond that page are never returned.
        readInBackground(() -> readPage("ids=" + productIds, "", MAX_PAGE_SIZE, null),
                page -> callback.onResponse(page.products), callback::onError);
    }
}
