/*
 * Searches products by title on the executor, one page of PAGE_SIZE (20) at a time. It answers
 * with the page's products, the next token and whether more follow.
 */
package ecommerce.plobalapps.shopify.buy3.requests;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import ecommerce.plobalapps.shopify.buy3.GraphClient;
import ecommerce.plobalapps.shopify.buy3.ShopRequest;
import ecommerce.plobalapps.shopify.buy3.callbacks.BuyCallbacks;

import privaza.android.baselib.model.ProductModel;

/**
 * The products whose title holds the keywords, page by page from the page token.
 */
public class ProductSearchRequest extends ShopRequest {

    public ProductSearchRequest(Executor executor, GraphClient client, Context context, String sourceScreen) {
        super(executor, client, context, sourceScreen);
    }

    public void searchProducts(final String keywords, final String pageToken,
                               final BuyCallbacks.ListResultCallback<ArrayList<ProductModel>, String, Boolean> callback) {
        // Encoding the keywords keeps spaces and "&" from breaking the query. Passing back the
        // previous answer's token continues the search, and an empty token starts it over.
        readInBackground(() -> readPage("title=" + Uri.encode(keywords), pageToken, PAGE_SIZE, null),
                page -> callback.onResponse(page.products, page.next, page.hasMore), callback::onError);
    }
}
