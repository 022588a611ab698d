package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;

import com.google.gson.Gson;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.model.AddressModel;

/**
 * Lists, adds, updates (tag_update) or deletes (by id) an address of a guest, whose addresses the
 * shop keeps under the model's e-mail; the TAG says which. Replies with the TAG and the addresses
 * after the change under "list" (ArrayList of AddressModel), or the shop's message.
 */
public class AddressRequest extends AccountTask {

    final AddressModel address;
    private final String tag;

    /**
     * tag picks the operation. address is read for add, update and delete, and for the guest's
     * e-mail.
     */
    public AddressRequest(int what, Messenger messenger, Context context, AddressModel address, String tag) {
        super(what, messenger, context);
        this.address = address;
        this.tag = tag;
    }

    /** Whose addresses, as query parameters: here the guest's e-mail. */
    String owner() {
        return "email=" + Uri.encode(address.getEmail());
    }

    /** Whether the addresses are the logged-in customer's, whose default address is kept. */
    boolean isCustomer() {
        return false;
    }

    public void start() {
        runAndReply(tag, new Work() {
            @Override
            public Bundle run() throws Exception {
                Gson gson = new Gson();
                // Any tag other than add, update and delete only reads the list.
                String method = "GET";
                String path = "/account/addresses";
                JSONObject body = null;
                // Tags are compared case-insensitively with the text of the string resources.
                if (tag.equalsIgnoreCase(context.getString(R.string.add))) {
                    method = "POST";
                    // The model is sent as Gson JSON, so its field names become the body's keys.
                    body = new JSONObject(gson.toJson(address));
                } else if (tag.equalsIgnoreCase(context.getString(R.string.tag_update))) {
                    method = "PUT";
                    path += "/" + address.getId();
                    body = new JSONObject(gson.toJson(address));
                } else if (tag.equalsIgnoreCase(context.getString(R.string.delete))) {
                    method = "DELETE";
                    // DELETE sends no body.
                    path += "/" + address.getId();
                }
                // The owner query goes on every method.
                JSONObject answer = call(method, path + "?" + owner(), body);

                // Every method's answer carries the whole list after the change, and that list is
                // what is replied.
                JSONArray json = answer.getJSONArray("addresses");
                // optString gives "" when the key is missing, so no address matches and the
                // default stays null.
                String defaultId = answer.optString("default_address_id");
                ArrayList<AddressModel> addresses = new ArrayList<>();
                AddressModel defaultAddress = null;
                for (int i = 0; i < json.length(); i++) {
                    AddressModel model = gson.fromJson(json.getJSONObject(i).toString(), AddressModel.class);
                    addresses.add(model);
                    if (model.getId().equals(defaultId)) {
                        defaultAddress = model;
                    }
                }
                if (isCustomer()) {
                    // Passed even when null, that is when no address matched the default id.
                    AppDataHandler.getInstance(context).setDefaultAddress(defaultAddress);
                }
                Bundle bundle = success();
                bundle.putSerializable(context.getString(R.string.list), addresses);
                return bundle;
            }
        });
    }
}
