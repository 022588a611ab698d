/*
 * Fetches the logged-in customer's record inside runAndReply's Work and copies the email and names
 * into the reply under resource-string keys. The optional default_address JSON is mapped onto an
 * AddressModel with Gson. That one object goes both to AppDataHandler and into the reply.
 */
package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.R;

import org.json.JSONObject;

import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.model.AddressModel;

/**
 * The logged-in customer's details: replies with email, first_name, last_name and the default
 * address (address_model, also kept in AppDataHandler), or the shop's message.
 */
public class CustomerDetailsTask extends AccountTask {

    public CustomerDetailsTask(int what, Messenger messenger, Context context) {
        super(what, messenger, context);
    }

    public void fetchData() {
        runAndReply(null, new Work() {
            @Override
            public Bundle run() throws Exception {
                // getJSONObject and getString throw when "customer" or "email" is missing, and
                // that failure is left to runAndReply. The names use optString, so a missing name
                // arrives as "".
                JSONObject customer = call("GET", "/account/customer?" + token(), null).getJSONObject("customer");
                Bundle bundle = success();
                bundle.putString(context.getString(R.string.email), customer.getString("email"));
                bundle.putString(context.getString(R.string.first_name), customer.optString("first_name"));
                bundle.putString(context.getString(R.string.last_name), customer.optString("last_name"));
                JSONObject address = customer.optJSONObject("default_address");
                // optJSONObject gives null when default_address is absent or not an object. That
                // null is still handed to AppDataHandler and put in the reply.
                AddressModel defaultAddress = address == null ? null : new Gson().fromJson(address.toString(), AddressModel.class);
                AppDataHandler.getInstance(context).setDefaultAddress(defaultAddress);
                bundle.putSerializable(context.getString(R.string.address_model), defaultAddress);
                return bundle;
            }
        });
    }
}
