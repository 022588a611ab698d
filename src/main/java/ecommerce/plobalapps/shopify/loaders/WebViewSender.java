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

/**
 * Hands over the checkout in progress to the shop's web checkout: the chosen integrations (notes
 * such as a delivery slot) are put on the checkout first, then its web address is answered as
 * request 16's get_url does (ID get_url, the address as TAG).
 */
public class WebViewSender extends CheckoutTask {

    private final ArrayList<String> integrations;

    public WebViewSender(int what, Messenger replyTo, Context context, ArrayList<String> integrations) {
        super(what, replyTo, context);
        this.integrations = integrations;
    }

    public void execute() {
        run(R.string.unexpected_error, new Work() {
            @Override
            public void run(Bundle reply) throws Exception {
                Checkout checkout = SDKUtility.getInstance(context).getCheckoutNew();
                if (integrations != null && !integrations.isEmpty()) {
                    JSONObject body = new JSONObject().put("checkout",
                            new JSONObject().put("note_attributes", new JSONArray(integrations)));
                    checkout = storeCheckout(SDKUtility.graphClient().send("PUT", checkoutPath(".json"), body));
                }
                reply.putString("ID", context.getString(R.string.get_url));
                reply.putString("TAG", checkout.checkoutUrl);
            }
        });
    }
}
