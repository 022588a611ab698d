package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.product.ProductParser;

import privaza.android.baselib.model.ProductModel;

/**
 * Looks up what a scanned code names: a product link (".../products/<handle>") gives that product,
 * other text the products whose title holds it. The request's bundle is answered with the
 * request's what, as a search is: keywords, product_list, products_end and REQUEST_STATUS (false
 * when nothing matches), or status "no_api_call" and REQUEST_STATUS false when the shop can't be
 * read.
 */
public class QRCodeHandler extends Thread {

    private final int what;
    private final Messenger messenger;
    private final Context context;
    private final String keywords;
    private final Bundle request;

    public QRCodeHandler(int what, Messenger messenger, Context context, String keywords, Bundle request) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        this.keywords = keywords;
        this.request = request;
    }

    @Override
    public void run() {
        // Keywords are put before the lookup so a failed reply still carries them.
        request.putString(context.getString(R.string.keywords), keywords);
        try {
            String query;
            int products = keywords.indexOf("/products/");
            if (products >= 0) {
                // The handle ends at the next "/", "?" or "#". For example
                // ".../products/red-shirt?variant=1" gives "red-shirt". Text ending in
                // "/products/" gives an empty handle.
                String handle = keywords.substring(products + "/products/".length()).split("[/?#]")[0];
                query = "handle=" + Uri.encode(handle);
            } else {
                // Surrounding spaces are trimmed from the title.
                query = "title=" + Uri.encode(keywords.trim());
            }
            String answer = SDKUtility.graphClient().get(LibConstants.URL.PRODUCT_ALL_URL + "?" + query).toString();
            ArrayList<ProductModel> found = new ProductParser(context)
                    .parseFilteredProducts(context.getString(R.string.source_screen_search), null, answer);
            request.putSerializable(context.getString(R.string.product_list), found == null ? new ArrayList<ProductModel>() : found);
            // The lookup returns a single page, so the list always ends here.
            request.putBoolean("products_end", true);
            request.putBoolean(context.getString(R.string.json_key_show_out_of_stock_products),
                    Utility.getInstance(context).showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_search)));
            // Null or empty results give false, while product_list is still an empty list.
            request.putBoolean("REQUEST_STATUS", found != null && !found.isEmpty());
        } catch (Exception e) {
            // Any failure, whether in the lookup or in parsing, is replied with the no_api_call
            // status.
            request.putString(context.getString(R.string.status), "no_api_call");
            request.putBoolean("REQUEST_STATUS", false);
        }
        Reply.send(context, messenger, what, request, this);
    }
}
