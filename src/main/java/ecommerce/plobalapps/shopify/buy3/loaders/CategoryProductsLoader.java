package ecommerce.plobalapps.shopify.buy3.loaders;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import ecommerce.plobalapps.shopify.buy3.GraphClient;
import ecommerce.plobalapps.shopify.buy3.ShopRequest;
import ecommerce.plobalapps.shopify.buy3.callbacks.BuyCallbacks;

import privaza.android.baselib.model.ProductModel;

/**
 * The products of a collection (category), page by page, in a sort order, optionally only those
 * carrying every given tag.
 */
public class CategoryProductsLoader extends ShopRequest {

    public CategoryProductsLoader(Executor executor, GraphClient client, Context context, String sourceScreen) {
        super(executor, client, context, sourceScreen);
    }

    public void loadCategoryProducts(String categoryId, String cursor, String sortOrder, ArrayList<String> tags,
                                     BuyCallbacks.ListResultCallback<ArrayList<ProductModel>, String, Boolean> callback) {
        // Uses PAGE_SIZE, 20 products per page.
        loadCategoryProducts(categoryId, cursor, sortOrder, tags, PAGE_SIZE, callback);
    }

    /**
     * Answers with a page of at most limit products, the token of the next page and whether more
     * follow. An empty sort order keeps the collection's own order.
     */
    public void loadCategoryProducts(final String categoryId, final String cursor, final String sortOrder,
                                     final ArrayList<String> tags, final int limit,
                                     final BuyCallbacks.ListResultCallback<ArrayList<ProductModel>, String, Boolean> callback) {
        // Both values are URI-encoded. Example: id "42" and order "best-selling" give
        // "collection_id=42&sort_order=best-selling".
        String query = "collection_id=" + Uri.encode(categoryId)
                + (TextUtils.isEmpty(sortOrder) ? "" : "&sort_order=" + Uri.encode(sortOrder));
        // cursor is the previous answer's token; null or "" reads the first page. With tags, a
        // page can be shorter than limit while more pages still follow.
        readInBackground(() -> readPage(query, cursor, limit, tags),
                page -> callback.onResponse(page.products, page.next, page.hasMore), callback::onError);
    }
}
