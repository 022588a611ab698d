package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * Starts the checkout for the cart's lines (or the buy-now item): the shop makes a checkout of
 * them, which becomes the checkout in progress, with no discount code yet. Replies with the lines
 * under "list" and the amount due under total_price.
 */
public class CartListSender extends CheckoutTask {

    private final ArrayList<ShoppingCartItem> items;

    public CartListSender(int what, Messenger replyTo, Context context, ArrayList<ShoppingCartItem> items) {
        super(what, replyTo, context);
        this.items = items;
    }

    public void execute() {
        run(R.string.unexpected_error, new Work() {
            @Override
            public void run(Bundle reply) throws Exception {
                JSONArray lines = new JSONArray();
                for (ShoppingCartItem item : items) {
                    // Only variant and quantity are sent. Prices come back from the shop.
                    lines.put(new JSONObject().put("variant_id", item.getVariant_id()).put("quantity", item.getQuantity()));
                }
                JSONObject body = new JSONObject().put("checkout", new JSONObject().put("line_items", lines));
                SDKUtility.getInstance(context).clearCheckOut();
                // Posted to the collection path: there is no token yet for checkoutPath.
                Checkout checkout = storeCheckout(SDKUtility.graphClient().post("/admin/checkouts.json", body));
                // the service hands the cart's own list for the cart, a new one for a buy-now item
                checkout.fromCart = items == AppDataHandler.getInstance(context).getCartItems();
                reply.putSerializable(context.getString(R.string.list), items);
                reply.putString(context.getString(R.string.total_price), checkout.totalPrice);
            }
        });
    }
}
