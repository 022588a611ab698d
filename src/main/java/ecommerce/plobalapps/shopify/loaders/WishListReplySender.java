package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.Utility;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.WishListItem;

/**
 * Sends the wish list, each entry marked available or not as the shop has its product now
 * (a product gone, unpublished or hidden as out of stock on the account screens is not). When
 * the shop can't be read the list goes as it is. Replies with the entries under "list" and the
 * out-of-stock display setting, as the empty-list reply does.
 */
public class WishListReplySender extends CheckoutTask {

    private final ArrayList<WishListItem> items;

    public WishListReplySender(int what, Messenger replyTo, Context context, ArrayList<WishListItem> items) {
        super(what, replyTo, context);
        this.items = items;
    }

    public void send() {
        run(R.string.unexpected_error, new Work() {
            @Override
            public void run(Bundle reply) throws Exception {
                ArrayList<String> ids = new ArrayList<>();
                for (WishListItem item : items) {
                    ids.add(item.getProduct().getProduct_id());
                }
                try {
                    HashMap<String, ProductModel> found = readProducts(TextUtils.join(",", ids),
                            context.getString(R.string.source_screen_account));
                    for (WishListItem item : items) {
                        ProductModel product = found.get(item.getProduct().getProduct_id());
                        item.setIsAvailable_onStore(product != null);
                        if (product != null) {
                            item.setProduct(product);
                        }
                    }
                } catch (Exception e) {
                    // the list as kept on the device
                }
                reply.putSerializable(context.getString(R.string.list), items);
                reply.putBoolean(context.getString(R.string.json_key_show_out_of_stock_products),
                        Utility.getInstance(context).showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_account)));
            }
        });
    }
}
