package ecommerce.plobalapps.shopify.buy3.requests;

import android.content.Context;
import android.net.Uri;

import java.util.concurrent.Executor;

import ecommerce.plobalapps.shopify.buy3.GraphClient;
import ecommerce.plobalapps.shopify.buy3.callbacks.BuyCallbacks;

import privaza.android.baselib.model.ProductModel;

/**
 * One product by its handle; an error when the shop has no such (published) product.
 */
public class ProductByHandleRequest extends ProductByIdRequest {

    /**
     * No source screen: the parser is given null.
     */
    public ProductByHandleRequest(Executor executor, GraphClient client, Context context) {
        super(executor, client, context);
    }

    public void fetchProductByHandle(String handle, BuyCallbacks.ResponseCallback<ProductModel> callback) {
        // Shares fetchProduct, so a missing product is an error, never a null answer.
        fetchProduct("handle=" + Uri.encode(handle), callback);
    }
}
