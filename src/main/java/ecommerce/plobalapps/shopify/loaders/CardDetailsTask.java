package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.R;

import org.json.JSONObject;

/**
 * Pays the checkout in progress with the card the request carries (card_number, card_name,
 * card_expiry_month, card_expiry_year, card_cvv). Paid: the checkout becomes an order, whose id is
 * answered under order_id; declined: REQUEST_STATUS false with the reason under
 * tag_payment_failure.
 */
public class CardDetailsTask extends CheckoutTask {

    private final Bundle request;

    public CardDetailsTask(int what, Messenger replyTo, Context context, Bundle request) {
        super(what, replyTo, context);
        this.request = request;
    }

    public void execute() {
        // Only thrown errors become unexpected_error. A declined payment is answered by pay
        // itself.
        run(R.string.unexpected_error, new Work() {
            @Override
            public void run(Bundle reply) throws Exception {
                // A field missing from the request gives null, and org.json's put with null leaves
                // that name out of the card.
                JSONObject card = new JSONObject().put("type", "card")
                        .put("number", request.getString(context.getString(R.string.card_number)))
                        .put("name", request.getString(context.getString(R.string.card_name)))
                        .put("month", request.getString(context.getString(R.string.card_expiry_month)))
                        .put("year", request.getString(context.getString(R.string.card_expiry_year)))
                        .put("cvv", request.getString(context.getString(R.string.card_cvv)));
                // The card goes to the checkout's payment service, not to the shop's admin paths.
                pay(reply, card);
            }
        });
    }
}
