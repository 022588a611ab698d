package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.google.gson.Gson;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.AddressModel;

/**
 * Puts who is ordering on the checkout in progress: the e-mail (a guest's, or the logged-in
 * customer's when given the login TAG instead), the shipping address and the chosen integrations.
 * Replies with REQUEST_STATUS and the TAG (guest_login or login).
 */
public class GuestLoginRequest extends CheckoutTask {

    private final AddressModel address;
    private final String emailOrTag;
    private final ArrayList<String> integrations;

    public GuestLoginRequest(int what, Messenger replyTo, Context context, AddressModel address, String emailOrTag,
                             ArrayList<String> integrations) {
        super(what, replyTo, context);
        this.address = address;
        this.emailOrTag = emailOrTag;
        this.integrations = integrations;
    }

    public void execute() {
        run(R.string.unexpected_error, new Work() {
            @Override
            public void run(Bundle reply) throws Exception {
                // The match ignores case. Any other value is taken as the guest's e-mail.
                boolean login = emailOrTag.equalsIgnoreCase(context.getString(R.string.login));
                reply.putString("TAG", context.getString(login ? R.string.login : R.string.guest_login));
                JSONObject changes = new JSONObject()
                        .put("email", login ? SDKUtility.getCustomer().email : emailOrTag)
                        .put("shipping_address", new JSONObject(new Gson().toJson(address)));
                // Null leaves note_attributes out. An empty list sends an empty array.
                if (integrations != null) {
                    changes.put("note_attributes", new JSONArray(integrations));
                }
                // The checkout the shop answers with replaces the stored one.
                storeCheckout(SDKUtility.graphClient().send("PUT", checkoutPath(".json"), new JSONObject().put("checkout", changes)));
            }
        });
    }
}
