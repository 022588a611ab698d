/*
 * Fetches a single product by reading the product list with a query and a limit of one. The
 * subclass reuses fetchProduct with a handle query.
 */
package ecommerce.plobalapps.shopify.buy3.requests;

import android.content.Context;
import android.net.Uri;

import java.util.concurrent.Executor;

import ecommerce.plobalapps.shopify.buy3.GraphClient;
import ecommerce.plobalapps.shopify.buy3.ShopRequest;
import ecommerce.plobalapps.shopify.buy3.callbacks.BuyCallbacks;

import privaza.android.baselib.model.ProductModel;

/**
 * One product by its id; an error when the shop has no such (published) product.
 */
public class ProductByIdRequest extends ShopRequest {

    public ProductByIdRequest(Executor executor, GraphClient client, Context context) {
        // No source screen is passed, so the parser gets null for it.
        super(executor, client, context, null);
    }

    public void fetchProductById(String productId, BuyCallbacks.ResponseCallback<ProductModel> callback) {
        fetchProduct("ids=" + Uri.encode(productId), callback);
    }

    /** Answers with the first product matching query. */
    protected void fetchProduct(final String query, final BuyCallbacks.ResponseCallback<ProductModel> callback) {
        readInBackground(() -> {
            // Limit 1 asks the shop for a single product, and the empty token starts at the first
            // page.
            Page page = readPage(query, "", 1, null);
            if (page.products.isEmpty()) {
                // A page with no products, from no match or from the parser dropping it, becomes
                // an error through onError rather than a null product.
                throw new Exception("no product for " + query);
            }
            return page;
        }, page -> callback.onResponse(page.products.get(0)), callback::onError);
    }
}
