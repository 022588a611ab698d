/*
 * Looks up a collection by its handle, first among the custom collections and then among the smart
 * ones, and reads one page of its products through readPage with the default page size and no tag
 * filter. The lookup and the page read run together in one task on the executor, so the callback
 * gets either the page along with the collection's title, or a single error.
 */
package ecommerce.plobalapps.shopify.buy3.loaders;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import ecommerce.plobalapps.shopify.buy3.GraphClient;
import ecommerce.plobalapps.shopify.buy3.ShopRequest;
import ecommerce.plobalapps.shopify.buy3.callbacks.BuyCallbacks;
import ecommerce.plobalapps.shopify.common.LibConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.ProductModel;

/**
 * The products of a collection known by its handle (a custom or a smart collection), page by page
 * in the collection's own order, with the collection's title.
 */
public class CollectionProductsLoader extends ShopRequest {

    public CollectionProductsLoader(Executor executor, GraphClient client, Context context, String sourceScreen) {
        super(executor, client, context, sourceScreen);
    }

    public void loadByHandle(final String handle, final String token,
                             final BuyCallbacks.ProductsWithStatusCallback<ArrayList<ProductModel>, String, Boolean, String> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Page page;
                String title;
                try {
                    // Custom collections are checked first, so if both kinds somehow matched the
                    // handle, the custom one would win.
                    JSONObject collection = findCollection(LibConstants.URL.CUSTOM_COLLECTION_URL, "custom_collections", handle);
                    if (collection == null) {
                        collection = findCollection(LibConstants.URL.SMART_COLLECTION_URL, "smart_collections", handle);
                    }
                    // Neither path had the handle, so this reports an error instead of a null
                    // title.
                    if (collection == null) {
                        throw new Exception("no collection with the handle " + handle);
                    }
                    title = collection.getString("title");
                    // A null or empty token reads the first page; the token answered with a page
                    // continues after it.
                    page = readPage("collection_id=" + collection.getString("id"), token, PAGE_SIZE, null);
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                // This call sits outside the try, so an exception thrown inside onResponse is not
                // turned into an onError call.
                callback.onResponse(page.products, page.next, page.hasMore, title);
            }
        });
    }

    /** The collection with the handle among those at path (answered under key), or null. */
    private JSONObject findCollection(String path, String key, String handle) throws Exception {
        JSONArray collections = client.get(path + "?handle=" + Uri.encode(handle)).getJSONArray(key);
        // Only the first match is used, and an empty array gives null so the caller can try the
        // next collection kind.
        return collections.length() == 0 ? null : collections.getJSONObject(0);
    }
}
