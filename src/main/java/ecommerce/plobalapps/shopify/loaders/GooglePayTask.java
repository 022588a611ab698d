package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.R;

import org.json.JSONObject;

/**
 * Pays the checkout in progress with the Google Pay token the request carries (google_pay_token);
 * answers as CardDetailsTask does.
 */
public class GooglePayTask extends CheckoutTask {

    private final Bundle request;

    public GooglePayTask(int what, Messenger replyTo, Context context, Bundle request) {
        super(what, replyTo, context);
        this.request = request;
    }

    public void execute() {
        run(R.string.unexpected_error, new Work() {
            @Override
            public void run(Bundle reply) throws Exception {
                // With no google_pay_token in the request, the value is null and JSONObject.put
                // drops the "token" key from the body.
                pay(reply, new JSONObject().put("type", "google_pay")
                        .put("token", request.getString(context.getString(R.string.google_pay_token))));
            }
        });
    }
}
