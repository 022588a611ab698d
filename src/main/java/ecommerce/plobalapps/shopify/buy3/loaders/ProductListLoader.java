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
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Page page;
                try {
                    page = readPage("ids=" + productIds, "", MAX_PAGE_SIZE, null);
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                callback.onResponse(page.products);
            }
        });
    }
}
