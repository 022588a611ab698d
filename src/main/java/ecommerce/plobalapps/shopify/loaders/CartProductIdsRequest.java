package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import ecommerce.plobalapps.shopify.R;

import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * Lists the cart with its products as the shop has them now: the products of the given ids are
 * read again and put on the cart's lines. Replies TAG list with the lines under "list".
 */
public class CartProductIdsRequest extends CheckoutTask {

    private final String productIds;

    public CartProductIdsRequest(int what, Messenger replyTo, Context context, String productIds) {
        super(what, replyTo, context);
        this.productIds = productIds;
    }

    public void execute() {
        run(R.string.unexpected_error, new Work() {
            @Override
            public void run(Bundle reply) throws Exception {
                ArrayList<ShoppingCartItem> cart = AppDataHandler.getInstance(context).getCartItems();
                // Empty ids send the cart as it is, with no request.
                if (!TextUtils.isEmpty(productIds)) {
                    HashMap<String, ProductModel> found = readProducts(productIds, "");
                    for (ShoppingCartItem item : cart) {
                        // A product the shop does not return leaves that line's product unchanged.
                        ProductModel product = found.get(item.getProduct().getProduct_id());
                        if (product != null) {
                            // Replaced on the shared cart lines, so the app's held cart changes
                            // too.
                            item.setProduct(product);
                        }
                    }
                }
                reply.putString("TAG", context.getString(R.string.list));
                // A new list, but the line objects are the held ones.
                reply.putSerializable(context.getString(R.string.list), new ArrayList<>(cart));
            }
        });
    }
}
