package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.R;

/**
 * The logged-in customer's orders, newest first: replies with the shop's orders JSON array under
 * "list", or the shop's message.
 */
public class MyOrderTask extends AccountTask {

    public MyOrderTask(int what, Messenger messenger, Context context) {
        super(what, messenger, context);
    }

    public void fetchData() {
        runAndReply(null, new Work() {
            @Override
            public Bundle run() throws Exception {
                // Orders are passed on as JSON text without parsing. An answer without "orders"
                // throws.
                String orders = call("GET", "/account/orders?" + token(), null).getJSONArray("orders").toString();
                Bundle bundle = success();
                bundle.putString(context.getString(R.string.list), orders);
                return bundle;
            }
        });
    }
}
